/*
 * Robolectric tests of taking an order, from the main screen through the shop choice, groups,
 * brands and goods, the item dialog, search, stock refresh and the cart, to finishing into the
 * upload queue. Helpers click through each screen, use follow to pick up the activity just
 * started, and use waitFor to let background loads and server replies finish. Results are read
 * from the zakaz and tovar tables or from SharedPreferences. Orders by other agents are added
 * directly to the server's store so that a stock refresh has something new to fetch. Most tests
 * start from mainScreen.
 */
package com.valmera.krember_optom.Buyurtma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.krember_optom.Asosiy.Asosiy_oyna;
import com.valmera.krember_optom.Korzina.Korzina_list;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.p_r_l_o_c;
import com.valmera.krember_optom.Splash;
import com.valmera.krember_optom.StandInTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Jobs 7 to 11: new order, browse and add, search, stock refresh in the item dialog, cart and finish. */
public class OrderTest extends StandInTest {

    // ---- how the app is driven ----

    /** Logs in as agent 7, PIN 0000, accepts the refresh offered at start; the main screen once it is done. */
    private static Asosiy_oyna mainScreen() throws Exception {
        p_r_l_o_c pin = logIn("998901234567", "12345");
        // The fourth digit completes the code, and the app starts the main screen, which follow
        // picks up.
        for (int i = 0; i < 4; i++) pin.findViewById(R.id.btn_nol).performClick();
        Asosiy_oyna main = follow(Asosiy_oyna.class);
        yes();
        // The refresh shows a progress dialog. The helper returns only after it closes, by which
        // time the local tables are filled.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        return main;
    }

    /** btn_buyurtma: the shop found by query in the searchable list, the payment radio, save. */
    private static Tab_layout newOrder(Asosiy_oyna main, String query, int radio) throws Exception {
        // The order dialog needs a shop from the searchable list and a payment radio before save
        // opens the tabs.
        main.findViewById(R.id.btn_buyurtma).performClick();
        Dialog order = ShadowDialog.getLatestDialog();
        order.findViewById(R.id.combo_dokon).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        ((EditText) list.findViewById(R.id.edt_search)).setText(query);
        ListView shops = list.findViewById(R.id.listView);
        // Waits until the filter narrows the list to a single shop, so row 0 is the wanted one;
        // query must match exactly one name.
        waitFor(() -> shops.getAdapter().getCount() == 1);
        shops.performItemClick(null, 0, 0);
        order.findViewById(radio).performClick();
        order.findViewById(R.id.btn_saqlash).performClick();
        return follow(Tab_layout.class);
    }

    /** Groups grid -> brands grid -> goods list of the brand. */
    private static Tovarlar_royhat goods(Tab_layout tabs, int group, int brand) throws Exception {
        AdapterView<?> groups = tabs.findViewById(R.id.grid_view);
        // The grids fill in the background, so each click waits until the clicked position exists.
        waitFor(() -> groups.getAdapter().getCount() > group);
        groups.performItemClick(null, group, group);
        AdapterView<?> brands = follow(Brend_oyna.class).findViewById(R.id.grid_view);
        waitFor(() -> brands.getAdapter().getCount() > brand);
        brands.performItemClick(null, brand, brand);
        Tovarlar_royhat goods = follow(Tovarlar_royhat.class);
        RecyclerView list = goods.findViewById(R.id.listView);
        // Returns only once the brand's goods are in the list.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return goods;
    }

    /** Clicks row i of a goods list; returns the item dialog it opens. */
    private static Dialog item(RecyclerView list, int i) throws Exception {
        // A RecyclerView binds rows after layout, so the holder for position i can be null at
        // first.
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String rowText(RecyclerView list, int i, int id) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    /** The Yes button of the alert on top. */
    private static void yes() {
        // This yes only drains the main looper. Unlike the main-screen test's yes, it does not
        // wait for network calls.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The snackbar shown inside a dialog, or null. */
    private static String snackbar(Dialog d) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView t = d.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Null when the dialog has shown no snackbar, which lets callers wait for one.
        return t == null ? null : t.getText().toString();
    }

    /** Rows of the table zakaz (the cart and finished orders): tovar_id|soni|narxi|summa|qaysi|kontr_id|saqlandi|zakaz_raqam. */
    private static List<String> lines() {
        // ORDER BY Id keeps the row order the same on every call, so list comparisons are stable.
        Cursor c = Splash.Mal_ulanish(app()).getData("SELECT tovar_id, soni, narxi, summa, qaysi, kontr_id, saqlandi, zakaz_raqam FROM "
                + Splash.tb_zakaz + " ORDER BY Id");
        List<String> l = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder b = new StringBuilder(c.getString(0));
            // Joins the eight columns with |. Two of good 1001 at 62000 for shop 101, unsaved,
            // reads 1001|2.0|62000.0|124000|1|101|0|0.
            for (int i = 1; i < 8; i++) b.append('|').append(c.getString(i));
            l.add(b.toString());
        }
        c.close();
        return l;
    }

    private static String tovarQoldiq(String id) {
        // The id goes into the SQL as a quoted literal, and only the first matching row's stock is
        // read.
        Cursor c = Splash.Mal_ulanish(app()).getData("SELECT qoldiq FROM " + Splash.tb_tovar + " WHERE tovar_id = '" + id + "'");
        c.moveToFirst();
        String q = c.getString(0);
        c.close();
        return q;
    }

    private static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Another agent's order taken by the stand-in: its stock of the good goes down. */
    private void sellElsewhere(String tovarId, int soni) {
        // The order number 9_X followed by the count gives sales of different sizes different
        // numbers. The packed record sells soni of the good to shop 201 at 1000 each.
        String nr = "9_X" + soni;
        // The server answers ok when it has taken the order.
        assertEquals("ok", server.store.addOrder(Map.of("agent_id", "9", "kontr_id", "201", "zakaz_raqam", nr,
                "malumot", nr + "^9^201^1~" + tovarId + "^" + soni + "^1000@")));
    }

    // ---- job 7 ----

    @Test
    public void newOrderForShopAndPaymentTypeThenUnfinishedCartReopens() throws Exception {
        Asosiy_oyna main = mainScreen();
        // The search nod finds shop 102 of region 1, and radio_per stores payment type 2 in prefs
        // byrtm.
        Tab_layout tabs = newOrder(main, "nod", R.id.radio_per);
        SharedPreferences byrtm = prefs("byrtm");
        assertEquals("102", byrtm.getString("dok_id", ""));
        assertEquals("1", byrtm.getString("reg_id", ""));
        assertEquals("2", byrtm.getString("tolov", ""));
        assertEquals("Nodira market (Chilonzor)", ((TextView) tabs.findViewById(R.id.txt_oyna_nomi)).getText().toString());

        Tovarlar_royhat goods = goods(tabs, 0, 0);
        // Saving the first good at the dialog's default quantity puts one unsaved line in zakaz.
        item(goods.findViewById(R.id.listView), 0).findViewById(R.id.btn_saqlash).performClick();
        waitFor(() -> lines().size() == 1);
        // Clears byrtm, so the shop and payment type seen after reopening can only come from the
        // unfinished cart line.
        prefs("byrtm").edit().clear().commit();
        // With a cart line present, btn_buyurtma skips the order dialog and goes straight to the
        // tabs.
        main.findViewById(R.id.btn_buyurtma).performClick();
        tabs = follow(Tab_layout.class);
        assertEquals("102", prefs("byrtm").getString("dok_id", ""));
        assertEquals("2", prefs("byrtm").getString("tolov", ""));
        assertEquals("1", ((TextView) tabs.findViewById(R.id.txt_korzina_soni)).getText().toString());
    }

    @Test
    public void orderDialogShowsThePaymentTypesOstTovAllowsAndWantsAShop() throws Exception {
        logIn("998901234567", "12345");
        // Expected radios for each OstTov code 1 to 7, with * marking the checked one; index 0 is
        // unused. For example, 5 shows naqd and optom with naqd checked, and 6 shows per and optom
        // with optom checked. nasiya is shown for none of these codes.
        String[] shown = {"", "naqd*", "per*", "optom*", "naqd* per", "naqd* optom", "per optom*", "naqd* per optom"};
        int[] radios = {R.id.radio_naqd, R.id.radio_per, R.id.radio_optom, R.id.radio_nasiya};
        String[] names = {"naqd", "per", "optom", "nasiya"};
        for (int code = 1; code <= 7; code++) {
            // Rewrites agent 7's OstTov and builds a new main screen each round, so the order
            // dialog reads the new code.
            Splash.Mal_ulanish(app()).m_q_sh_2_t_k(String.valueOf(code), "7", "UPDATE " + Splash.tb_agent + " SET OstTov = ? WHERE agent_id = ?");
            Asosiy_oyna main = Robolectric.buildActivity(Asosiy_oyna.class).setup().get();
            main.findViewById(R.id.btn_buyurtma).performClick();
            Dialog order = ShadowDialog.getLatestDialog();
            StringBuilder b = new StringBuilder();
            for (int r = 0; r < 4; r++) {
                android.widget.RadioButton radio = order.findViewById(radios[r]);
                if (radio.getVisibility() == View.VISIBLE) b.append(b.length() > 0 ? " " : "").append(names[r]).append(radio.isChecked() ? "*" : "");
            }
            assertEquals("OstTov " + code, shown[code], b.toString());
        }
        // Save with no shop is refused with a snackbar, and no activity is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_saqlash).performClick();
        assertEquals(app().getString(R.string.region_dokon_nomini_tanlang), snackbar(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ---- job 8 ----

    @Test
    public void browseGroupBrandGoodsAndAddToCart() throws Exception {
        Tab_layout tabs = newOrder(mainScreen(), "bar", R.id.radio_naqd);
        Tovarlar_royhat goods = goods(tabs, 0, 0);
        // The title names the brand, and the summary fields show its summa_1 as 1 000 000 and its
        // foiz_2 as 5%.
        assertEquals(app().getString(R.string.bolim, "Bahor"), ((TextView) goods.findViewById(R.id.txt_oyna_nomi)).getText().toString());
        assertEquals("1 000 000", ((TextView) goods.findViewById(R.id.txt_summa_1)).getText().toString());
        assertEquals("5%", ((TextView) goods.findViewById(R.id.txt_foiz_2)).getText().toString());
        RecyclerView list = goods.findViewById(R.id.listView);
        assertEquals("Doktorskaya kolbasa 1 kg", rowText(list, 0, R.id.txt_nomi));
        assertEquals("62 000", rowText(list, 0, R.id.txt_narxi));
        assertNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_skidka).getBackground());
        assertNotNull(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_skidka).getBackground());

        Dialog d = item(list, 0);
        assertEquals("120", text(d, R.id.txt_qoldiq));
        // One plus press takes the quantity from 1 to 2, so the sum is 2 × 62000 = 124 000.
        d.findViewById(R.id.btn_plus_soni).performClick();
        assertEquals("124 000", text(d, R.id.txt_summa));
        d.findViewById(R.id.btn_saqlash).performClick();
        waitFor(() -> lines().size() == 1);
        // soni and narxi are stored with a decimal point, summa as a whole number. qaysi is 1, the
        // shop 101, saqlandi 0 and zakaz_raqam 0 until the order is finished.
        assertEquals("1001|2.0|62000.0|124000|1|101|0|0", lines().get(0));
        // The saved row then shows its quantity in the cart mark.
        assertEquals("2.0", rowText(list, 0, R.id.image_korzina));
    }

    /** A list that a screen shows changes only on the UI thread, when its load is done and the view is told. */
    @Test
    public void groupsBrandsAndGoodsAreShownOnlyWhenTheirLoadIsDone() throws Exception {
        Asosiy_oyna main = mainScreen();
        // Each step holds the background load, runs it and sees the list still empty, then drains
        // the main looper and gets 3 groups, 2 brands and 2 goods.
        List<Runnable> held = holdBackground();
        AdapterView<?> groups = newOrder(main, "bar", R.id.radio_naqd).findViewById(R.id.grid_view);
        runHeld(held);
        assertEquals(0, groups.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, groups.getAdapter().getCount());

        held = holdBackground();
        groups.performItemClick(null, 0, 0);
        AdapterView<?> brands = follow(Brend_oyna.class).findViewById(R.id.grid_view);
        runHeld(held);
        assertEquals(0, brands.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, brands.getAdapter().getCount());

        held = holdBackground();
        brands.performItemClick(null, 0, 0);
        RecyclerView goods = follow(Tovarlar_royhat.class).findViewById(R.id.listView);
        runHeld(held);
        assertEquals(0, goods.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, goods.getAdapter().getItemCount());
    }

    @Test
    public void itemDialogRefusesNoQuantityAndTheSameGoodTwiceAndTakesAnEditedPrice() throws Exception {
        RecyclerView list = goods(newOrder(mainScreen(), "bar", R.id.radio_naqd), 0, 0).findViewById(R.id.listView);
        String enter = app().getString(R.string.tovar_miqdorini_kiriting);
        Dialog d = item(list, 1);
        // Minus from 1 reaches 0.0. Save refuses it, as it does an empty field, and the dialog
        // stays open.
        d.findViewById(R.id.btn_minus_soni).performClick();
        assertEquals("0.0", text(d, R.id.edt_miqdor_soni));
        d.findViewById(R.id.btn_saqlash).performClick();
        assertEquals(enter, snackbar(d));
        type(d, R.id.edt_miqdor_soni, "");
        d.findViewById(R.id.btn_saqlash).performClick();
        assertEquals(enter, snackbar(d));
        assertTrue(d.isShowing());

        type(d, R.id.edt_miqdor_soni, "3");
        // btn_edit_price makes the price editable: 3 × 47000 gives 141 000, and the edited price
        // is what gets stored.
        d.findViewById(R.id.btn_edit_price).performClick();
        type(d, R.id.edt_narxi, "47000");
        assertEquals("141 000", text(d, R.id.txt_summa));
        d.findViewById(R.id.btn_saqlash).performClick();
        waitFor(() -> lines().size() == 1);
        assertEquals("1002|3.0|47000.0|141000|1|101|0|0", lines().get(0));

        // Opening the same good again and saving is refused with a toast, and the cart keeps one
        // line.
        item(list, 1).findViewById(R.id.btn_saqlash).performClick();
        assertEquals(app().getString(R.string.ushbu_tovardan_buy_bergansiz), ShadowToast.getTextOfLatestToast());
        assertEquals(1, lines().size());
    }

    @Test
    public void anItemWithNoPriceIsNotPricedAsTheItemOpenedBefore() throws Exception {
        Asosiy_oyna main = mainScreen();
        // Blanks good 1002's cash price in the local table before the goods load.
        Splash.Mal_ulanish(app()).m_q_sh_2_t_k("", "1002", "UPDATE " + Splash.tb_tovar + " SET narxi_naqd = ? WHERE tovar_id = ?");
        RecyclerView list = goods(newOrder(main, "bar", R.id.radio_naqd), 0, 0).findViewById(R.id.listView);
        // Opening and closing item 0 first shows that its 62000 does not carry over: the blank
        // price gives sum 0 and stored price 0.0.
        item(list, 0).findViewById(R.id.btn_chiqish).performClick();
        Dialog d = item(list, 1);
        assertEquals("0", text(d, R.id.txt_summa));
        d.findViewById(R.id.btn_saqlash).performClick();
        waitFor(() -> lines().size() == 1);
        assertEquals("1002|1.0|0.0|0|1|101|0|0", lines().get(0));
    }

    @Test
    public void anItemTheCartTableRefusesIsNotShownAsSaved() throws Exception {
        Tovarlar_royhat goods = goods(newOrder(mainScreen(), "bar", R.id.radio_naqd), 0, 0);
        // The trigger makes every insert into zakaz fail. Save must then report the error, keep
        // the cart mark hidden and add no line.
        Splash.Mal_ulanish(app()).queryData("CREATE TRIGGER full BEFORE INSERT ON " + Splash.tb_zakaz + " BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        RecyclerView list = goods.findViewById(R.id.listView);
        item(list, 0).findViewById(R.id.btn_saqlash).performClick();
        waitFor(() -> snackbar(goods) != null);
        assertEquals(app().getString(R.string.malumot_yuklanishda_hatolik_qayta_xarakat), snackbar(goods));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_korzina).getVisibility());
        assertEquals(0, lines().size());
    }

    @Test
    public void goodsArePricedByThePaymentType() throws Exception {
        Tovarlar_royhat goods = goods(newOrder(mainScreen(), "bar", R.id.radio_per), 0, 0);
        // radio_per prices the first good at 65 000. Each tolov 1 to 4 is then written to byrtm
        // and new goods and search screens are built, which price it 62 000, 65 000, 60 000 and 68
        // 000.
        assertEquals("65 000", rowText(goods.findViewById(R.id.listView), 0, R.id.txt_narxi));
        String[] price = {"", "62 000", "65 000", "60 000", "68 000"};
        for (int t = 1; t <= 4; t++) {
            prefs("byrtm").edit().putString("tolov", String.valueOf(t)).commit();
            RecyclerView list = Robolectric.buildActivity(Tovarlar_royhat.class).setup().get().findViewById(R.id.listView);
            waitFor(() -> list.getAdapter().getItemCount() == 2);
            assertEquals("tolov " + t, price[t], rowText(list, 0, R.id.txt_narxi));
            RecyclerView all = Robolectric.buildActivity(Barcha_tovarlar.class).setup().get().findViewById(R.id.listView);
            waitFor(() -> all.getAdapter().getItemCount() == 8);
            assertEquals("tolov " + t, price[t], rowText(all, 0, R.id.txt_narxi));
        }
    }

    // ---- job 9 ----

    @Test
    public void searchAllGoodsByNameAndAdd() throws Exception {
        Tab_layout tabs = newOrder(mainScreen(), "bar", R.id.radio_naqd);
        // Clicking the field on the tabs opens the all-goods screen, which lists all 8 goods
        // before any filter.
        tabs.findViewById(R.id.edt_qidirish).performClick();
        Barcha_tovarlar search = follow(Barcha_tovarlar.class);
        RecyclerView list = search.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        ((EditText) search.findViewById(R.id.edt_qidirish)).setText("KOLBASA");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Sutli kolbasa 1 kg", rowText(list, 1, R.id.txt_nomi));
        Dialog d = item(list, 1);
        type(d, R.id.edt_miqdor_soni, "4");
        // 4 × 55000 = 220 000.
        assertEquals("220 000", text(d, R.id.txt_summa));
        d.findViewById(R.id.btn_saqlash).performClick();
        waitFor(() -> lines().size() == 1);
        assertEquals("1004|4.0|55000.0|220000|1|101|0|0", lines().get(0));
    }

    @Test
    public void searchListIsShownOnlyWhenItsLoadIsDone() throws Exception {
        Tab_layout tabs = newOrder(mainScreen(), "bar", R.id.radio_naqd);
        // The same hold, run, check-empty and drain sequence, here for the search screen's 8
        // goods.
        List<Runnable> held = holdBackground();
        tabs.findViewById(R.id.edt_qidirish).performClick();
        Barcha_tovarlar search = follow(Barcha_tovarlar.class);
        RecyclerView list = search.findViewById(R.id.listView);
        runHeld(held);
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, list.getAdapter().getItemCount());
    }

    // ---- job 10 ----

    @Test
    public void stockRefreshInTheItemDialog() throws Exception {
        RecyclerView list = goods(newOrder(mainScreen(), "bar", R.id.radio_naqd), 0, 0).findViewById(R.id.listView);
        Dialog d = item(list, 0);
        assertEquals("120", text(d, R.id.txt_qoldiq));
        // Another agent's order of 5 takes the server's stock of 1001 from 120 to 115.
        sellElsewhere("1001", 5);
        // The dialog's update button asks for confirmation, then fetches the stock and shows it
        // with the time of the check. It also writes the stock to the local tovar row, which the
        // next dialog for the good reads.
        d.findViewById(R.id.btn_update).performClick();
        assertEquals(app().getString(R.string.tov_qoldigini_yangilash), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        waitFor(() -> text(d, R.id.txt_qoldiq).equals("115"));
        // Store.DAY formats today's date, and the first 10 characters of the shown time must equal
        // it.
        assertEquals(Store.DAY.format(java.time.LocalDate.now()), text(d, R.id.txt_qoldiq_vaqti).substring(0, 10));
        assertEquals("115", tovarQoldiq("1001"));
        d.findViewById(R.id.btn_chiqish).performClick();
        assertEquals("115", text(item(list, 0), R.id.txt_qoldiq));
    }

    @Test
    public void stockRefreshAlsoFromTheSearchAndCartDialogs() throws Exception {
        Tab_layout tabs = newOrder(mainScreen(), "bar", R.id.radio_naqd);
        tabs.findViewById(R.id.edt_qidirish).performClick();
        Barcha_tovarlar search = follow(Barcha_tovarlar.class);
        RecyclerView list = search.findViewById(R.id.listView);
        ((EditText) search.findViewById(R.id.edt_qidirish)).setText("qazi");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        Dialog d = item(list, 0);
        // After a sale of 4 elsewhere the server reports 11 for good 3002, and after 2 more it
        // reports 9.
        sellElsewhere("3002", 4);
        d.findViewById(R.id.btn_update).performClick();
        yes();
        waitFor(() -> text(d, R.id.txt_qoldiq).equals("11"));
        assertEquals("11", tovarQoldiq("3002"));
        d.findViewById(R.id.btn_saqlash).performClick();
        waitFor(() -> lines().size() == 1);

        // Reopening gives tabs with the one cart line. Menu option 0 opens the edit dialog, whose
        // update button refreshes stock the same way.
        ListView cart = cart(reopen(), 1);
        cart.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        sellElsewhere("3002", 2);
        edit.findViewById(R.id.btn_update).performClick();
        yes();
        waitFor(() -> text(edit, R.id.txt_qoldiq).equals("9"));
        assertEquals("9", tovarQoldiq("3002"));
    }

    // ---- job 11 ----

    /** Back on the main screen, btn_buyurtma reopens the unfinished cart in new tabs. */
    private static Tab_layout reopen() throws Exception {
        Asosiy_oyna.asosiy_oyna.findViewById(R.id.btn_buyurtma).performClick();
        return follow(Tab_layout.class);
    }

    /** The cart page of the tabs once it holds n lines. */
    private static ListView cart(Tab_layout tabs, int n) throws Exception {
        ListView cart = tabs.findViewById(R.id.listView);
        waitFor(() -> cart.getAdapter() != null && cart.getAdapter().getCount() == n);
        return cart;
    }

    private static int row(ListView cart, String nomi) {
        for (int i = 0; i < cart.getAdapter().getCount(); i++) if (((Korzina_list) cart.getAdapter().getItem(i)).getNomi().equals(nomi)) return i;
        throw new AssertionError(nomi);
    }

    private static String total(Tab_layout tabs) {
        return ((TextView) tabs.findViewById(R.id.txt_summa)).getText().toString();
    }

    @Test
    public void cartEditDeleteFinishAndSend() throws Exception {
        Asosiy_oyna main = mainScreen();
        Tab_layout tabs = newOrder(main, "bar", R.id.radio_naqd);
        // Reads the next order number and letter before anything is finished. The finished order
        // is numbered number_letter, and the counter then goes up by one.
        int number = prefs(Splash.zakaz_raqam_cons).getInt("zakaz", 0);
        String nl = number + "_" + prefs(Splash.letter_cons).getString("let", "");
        RecyclerView list = goods(tabs, 0, 0).findViewById(R.id.listView);
        Dialog d = item(list, 0);
        // Line one is good 1001 at 2 × 62000 = 124000, line two good 1002 at 1 × 48000, for a
        // total of 172 000.
        d.findViewById(R.id.btn_plus_soni).performClick();
        d.findViewById(R.id.btn_saqlash).performClick();
        waitFor(() -> lines().size() == 1);
        item(list, 1).findViewById(R.id.btn_saqlash).performClick();
        waitFor(() -> lines().size() == 2);

        tabs = reopen();
        ListView cart = cart(tabs, 2);
        assertEquals("172 000", total(tabs));
        cart.performItemClick(null, row(cart, "Salyami 0.5 kg"), 0);
        // In the cart's item menu, option 0 edits the line and option 1 deletes it.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("1.0", text(edit, R.id.edt_miqdor_soni));
        type(edit, R.id.edt_miqdor_soni, "0.5");
        // Minus from 0.5 gives 0.0 rather than a negative amount, and save refuses it.
        edit.findViewById(R.id.btn_minus_soni).performClick();
        assertEquals("0.0", text(edit, R.id.edt_miqdor_soni));
        edit.findViewById(R.id.btn_saqlash).performClick();
        assertEquals(app().getString(R.string.tovar_miqdor_kiriting), snackbar(edit));
        type(edit, R.id.edt_miqdor_soni, "3");
        // Kept to show that the shown rows are not replaced before the main looper runs.
        Object shown = cart.getAdapter().getItem(0);
        edit.findViewById(R.id.btn_saqlash).performClick();
        Thread.sleep(500); // the reload's background part ends meanwhile; the shown rows change only on the main looper
        assertSame(shown, cart.getAdapter().getItem(0));
        Tab_layout t = tabs;
        // 3 × 48000 + 124000 = 268 000.
        waitFor(() -> total(t).equals("268 000"));

        cart.performItemClick(null, row(cart, "Salyami 0.5 kg"), 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // Opening the edit dialog and closing it with btn_chiqish changes nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_chiqish).performClick();
        cart.performItemClick(null, row(cart, "Doktorskaya kolbasa 1 kg"), 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals(app().getString(R.string.tanlangan_malni_ochirmoqchimisiz), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming removes the 1001 line: 268 000 − 124 000 = 144 000, and the badge shows 1.
        yes();
        assertEquals(1, cart.getAdapter().getCount());
        assertEquals("144 000", total(tabs));
        assertEquals("1", ((TextView) tabs.findViewById(R.id.txt_korzina_soni)).getText().toString());

        // unsaved lines of another shop and of another agent are not part of this order
        String other = "INSERT INTO " + Splash.tb_zakaz + " (tovar_id, soni, narxi, summa, qaysi, kontr_id, agent_id) VALUES ('1003', '1.0', '1000.0', '1000', '1', ?, ?)";
        Splash.Mal_ulanish(app()).m_q_sh_2_t_k("102", "7", other);
        Splash.Mal_ulanish(app()).m_q_sh_2_t_k("101", "9", other);
        // Finishing marks only the lines of this shop and agent as saqlandi 1 with number nl,
        // closes the tabs, raises the counter and queues one zakaz_yangi record.
        tabs.findViewById(R.id.btn_tugatish).performClick();
        yes();
        assertTrue(tabs.isFinishing());
        assertEquals(List.of("1002|3.0|48000.0|144000|1|101|1|" + nl, "1003|1.0|1000.0|1000|1|102|0|0", "1003|1.0|1000.0|1000|1|101|0|0"), lines());
        assertEquals(number + 1, prefs(Splash.zakaz_raqam_cons).getInt("zakaz", 0));
        Cursor q = Splash.Mal_ulanish(app()).getData("SELECT zakaz_raqam, malumot, kontr_id FROM " + Splash.tb_zakaz_yangi);
        assertTrue(q.moveToFirst());
        assertEquals(nl, q.getString(0));
        // The queued record packs nl, agent 7, shop 101 and one line of good 1002, 3 at 48000.
        assertEquals(nl + "^7^101^1~1002^3.0^48000.0@", q.getString(1));
        assertEquals("101", q.getString(2));
        assertEquals(1, q.getCount());
        q.close();

        // Sending from the main screen uploads the order, and the server's stock of 1002 ends at
        // 77.
        main.findViewById(R.id.btn_jonatish).performClick();
        yes();
        waitFor(() -> server.store.order("7", nl) != null);
        Store.Order sent = server.store.order("7", nl);
        assertEquals("101", sent.shopId);
        assertEquals(1, sent.lines.size());
        assertEquals("1002", sent.lines.get(0).tovarId);
        assertEquals(3.0, sent.lines.get(0).soni, 0);
        assertEquals(48000.0, sent.lines.get(0).narxi, 0);
        assertEquals(77.0, server.store.stock("1002"), 0);
    }

    @Test
    public void finishingAnEmptyCartSaysSoAndQueuesNothing() throws Exception {
        Tab_layout tabs = newOrder(mainScreen(), "bar", R.id.radio_naqd);
        cart(tabs, 0);
        int number = prefs(Splash.zakaz_raqam_cons).getInt("zakaz", 0);
        // With an empty cart, finishing shows the no-goods message, keeps the tabs open, leaves
        // the counter unchanged and queues nothing.
        tabs.findViewById(R.id.btn_tugatish).performClick();
        yes();
        assertEquals("Хозирда буюртма товарлар йўқ!", snackbar(tabs));
        assertFalse(tabs.isFinishing());
        assertEquals(number, prefs(Splash.zakaz_raqam_cons).getInt("zakaz", 0));
        assertEquals(0, Splash.Mal_ulanish(app()).getData("SELECT * FROM " + Splash.tb_zakaz_yangi).getCount());
    }
}
