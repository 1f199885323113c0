/*
 * Robolectric tests that drive the agent's main screen against a local server whose store each
 * test reads and edits. The helpers accept the refresh prompt and wait until no OkHttp call is
 * left and the main looper is idle. They also read views and local SQLite tables, and queue
 * payment and order rows in the same form the app writes them. The tests cover the refresh filling
 * tables and setting the agent's rights, and the offline retry box. They also cover a payment
 * recorded after the shop's debt is reloaded, refusal of incomplete payments, upload of queued
 * rows, and the back-twice exit.
 */
package com.valmera.krember_optom.Asosiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.krember_optom.ApiClient;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Splash;
import com.valmera.krember_optom.StandInTest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Jobs 6, 12, 13 and 19: the main screen's refresh, payment, send and leaving. */
public class AsosiyOynaTest extends StandInTest {

    /** Says yes to the refresh prompt on top and waits until the whole chain has come back. */
    private static void yes() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refresh chain's requests go through the OkHttp client behind ApiClient, so its
        // dispatcher can report when none is running or queued.
        Dispatcher calls = ((OkHttpClient) ApiClient.getApiclient().callFactory()).dispatcher();
        // Both conditions are needed: the last response can arrive while its callback still waits
        // on the main looper to update tables and views.
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Moves to the first row so single-value checks can read column 0 at once; getCount works the
     * same on an empty result.
     */
    private static Cursor query(String sql) {
        Cursor c = Splash.Mal_ulanish(app()).getData(sql);
        c.moveToFirst();
        return c;
    }

    private static String dialogSnackbar(Dialog d) {
        // The snackbar is posted to the main looper, so pending messages are drained before its
        // text view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) d.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /** Queues a payment row as Insert_tolov writes it. */
    private static void queuePayment(String shop, String naqd, String perech) {
        // Binds six values in the INSERT's column order: region 1, the shop, the cash sum, the
        // current time as dd.MM.yyyy HH:mm:ss, a fixed note and the transfer sum.
        Splash.Mal_ulanish(app()).m_q_sh_6_t_k("1", shop, naqd, new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), "izox", perech,
                "INSERT INTO " + Splash.tb_tolov + " (region_id, kontr_id, summa, vaqti, izox, summa_perech) VALUES (?, ?, ?, ?, ?, ?)");
    }

    /** Queues a finished order of one line as the cart and Korzina_oyna's finish write it. */
    private static void queueOrder(String nr, String shop, String tovar, String soni, String narxi) {
        // Writes the finished line for agent 7 with saqlandi already 1. This time format puts the
        // clock before the date.
        Splash.Mal_ulanish(app()).m_q_sh_7_t_k(shop, tovar, soni, narxi, new SimpleDateFormat("HH:mm:ss dd.MM.yyyy").format(new Date()), nr, "7",
                "INSERT INTO " + Splash.tb_zakaz + " (kontr_id, tovar_id, soni, narxi, vaqti, zakaz_raqam, agent_id, saqlandi) VALUES (?, ?, ?, ?, ?, ?, ?, 1)");
        // The packed record is number^7^shop^1 followed by ~good^qty^price@. For nr 5_W, shop 201,
        // good 1001, 3 at 62000 it reads 5_W^7^201^1~1001^3^62000@.
        Splash.databaseHelper.m_q_sh_3_t_k(nr, nr + "^7^" + shop + "^1~" + tovar + "^" + soni + "^" + narxi + "@", shop,
                "INSERT INTO " + Splash.tb_zakaz_yangi + "(zakaz_raqam,malumot,kontr_id) VALUES (?,?,?)");
    }

    /**
     * Presses send, confirms, waits for the main screen's snackbar and expects the uploaded
     * message. refusedUploadsStayQueued shows the same message appears even when the server
     * refuses every row.
     */
    private static void send(Asosiy_oyna a) throws Exception {
        a.findViewById(R.id.btn_jonatish).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> snackbar(a) != null);
        assertEquals(a.getString(R.string.yuklandi), snackbar(a));
    }

    @Test
    public void refreshFillsTablesAndTheAgentsRightsFollowGtUsr() throws Exception {
        // Before any refresh, both the payment card and the report card are hidden.
        Asosiy_oyna a = mainScreen("998903334455", "33333");
        assertEquals(View.GONE, a.findViewById(R.id.card_tolov).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.card_otchot).getVisibility());
        // Edits the server's seed JSON on disk before refreshing. The new name and tolov right 1
        // can then only reach the phone through this refresh.
        String seedText = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
        Files.write(seed, seedText.replace("\"fio\": \"Nazarova Dilnoza\"", "\"fio\": \"Nazarova D.\"")
                .replace("\"OstTov\": \"1\", \"zakaz\": \"1\", \"tolov\": \"0\"", "\"OstTov\": \"1\", \"zakaz\": \"1\", \"tolov\": \"1\"").getBytes(StandardCharsets.UTF_8));
        yes();

        assertEquals(3, query("SELECT * FROM " + Splash.tb_gruppa).getCount());
        assertEquals(8, query("SELECT * FROM " + Splash.tb_tovar).getCount());
        assertEquals(4, query("SELECT * FROM " + Splash.tb_brend).getCount());
        assertEquals(3, query("SELECT * FROM " + Splash.tb_region).getCount());
        Cursor shop = query("SELECT qarzi_naqd, qarzi_perech FROM " + Splash.tb_kontr + " WHERE kontr_id = '101'");
        assertEquals("1500000", shop.getString(0));
        assertEquals("250000", shop.getString(1));
        // tolov 1 makes the payment card and its history button visible while the report card
        // stays hidden. No payment is queued yet, so the counter reads 0.
        assertEquals("1", query("SELECT tolov FROM " + Splash.tb_agent).getString(0));
        // The title shows the refreshed name in brackets.
        assertEquals("(Nazarova D.)", text(a.getWindow().getDecorView(), R.id.txt_oyna_nomi));
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_tolov).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_tolov_tarix).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.card_otchot).getVisibility());
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.txt_tolov_soni));
    }

    @Test
    public void noNetworkShowsTheRetryBoxAndRetryRefreshesOnceOnline() throws Exception {
        Asosiy_oyna a = mainScreen("998901234567", "12345");
        // Keeps the current network info so the same connection can be restored after the offline
        // part.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, accepting the start prompt shows the check-the-connection box
        // instead of downloading anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.internet_bn_aloqani_tekshiring), shadowOf(box).getMessage().toString());

        // Retrying while still offline raises a new alert, and kontr stays empty because nothing
        // was fetched.
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != box);
        assertEquals(0, query("SELECT * FROM " + Splash.tb_kontr).getCount());

        // Once the network is back, the prompt on top is accepted and the refresh brings five
        // shops.
        shadowOf(cm).setActiveNetworkInfo(online);
        yes();
        assertEquals(5, query("SELECT * FROM " + Splash.tb_kontr).getCount());
    }

    @Test
    public void paymentOfCashAndTransferIsQueuedAfterTheShopsDebtIsRefreshed() throws Exception {
        Asosiy_oyna a = mainScreen("998901234567", "12345");
        yes();
        a.findViewById(R.id.btn_tolov).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Opens the searchable shop list over the payment dialog. Typing filters it
        // asynchronously, hence the wait for a single match.
        d.findViewById(R.id.combo_dokon).performClick();
        Dialog shops = ShadowDialog.getLatestDialog();
        ListView list = shops.findViewById(R.id.listView);
        ((EditText) shops.findViewById(R.id.edt_search)).setText("Baraka");
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        View v = d.getWindow().getDecorView();
        assertEquals("Baraka savdo", text(v, R.id.combo_dokon));
        // Debts are shown with spaces between thousands: 1500000 reads 1 500 000.
        assertEquals("1 500 000", text(v, R.id.txt_qarzi_naqd));
        assertEquals("250 000", text(v, R.id.txt_qarzi_perech));

        // A payment by another agent, us_id 8, for shop 101: 200000 cash and 50000 transfer. The
        // server subtracts it from that shop's debts.
        Map<String, String> other = new HashMap<>();
        other.put("us_id", "8");
        other.put("dok_id", "101");
        other.put("summa", "200000");
        other.put("summa_perech", "50000");
        server.store.addPayment(other);
        server.store.firstPoll = "no_c"; // the refresh waits through this not-ready answer too
        // The dialog's update button asks for confirmation, then reloads the shop's debt: 1 500
        // 000 − 200 000 gives 1 300 000 and 250 000 − 50 000 gives 200 000.
        d.findViewById(R.id.btn_update).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(v, R.id.txt_qarzi_naqd).equals("1 300 000"));
        assertEquals("200 000", text(v, R.id.txt_qarzi_perech));
        // The new debt is also written to the local kontr row, not only shown.
        assertEquals("1300000", query("SELECT qarzi_naqd FROM " + Splash.tb_kontr + " WHERE kontr_id = '101'").getString(0));

        ((EditText) d.findViewById(R.id.edt_summa)).setText("100000");
        ((EditText) d.findViewById(R.id.edt_summa_perech)).setText("40000");
        ((EditText) d.findViewById(R.id.edt_izox)).setText("naqd va o'tkazma");
        // Save closes the dialog once the row is written, and the main screen's queued-payment
        // counter goes from 0 to 1.
        d.findViewById(R.id.btn_saqlash).performClick();
        waitFor(() -> !d.isShowing());
        Cursor row = query("SELECT region_id, kontr_id, summa, summa_perech, izox FROM " + Splash.tb_tolov);
        assertEquals(1, row.getCount());
        // The row keeps the shop's region 1, both sums as typed, and the note.
        assertEquals("1|101|100000|40000|naqd va o'tkazma",
                String.join("|", row.getString(0), row.getString(1), row.getString(2), row.getString(3), row.getString(4)));
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.txt_tolov_soni));
    }

    @Test
    public void paymentWithoutShopOrAmountIsRefused() throws Exception {
        Asosiy_oyna a = mainScreen("998901234567", "12345");
        yes();
        a.findViewById(R.id.btn_tolov).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_summa)).setText("100000");
        d.findViewById(R.id.btn_saqlash).performClick();
        assertEquals(a.getString(R.string.region_dokon_nomini_tanlang), dialogSnackbar(d));

        ((EditText) d.findViewById(R.id.edt_summa)).setText("");
        d.findViewById(R.id.combo_dokon).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        d.findViewById(R.id.btn_saqlash).performClick();
        assertEquals(a.getString(R.string.iltimos_summa_kiriting), dialogSnackbar(d));
        assertTrue(d.isShowing());
        assertEquals(0, query("SELECT * FROM " + Splash.tb_tolov).getCount());
    }

    @Test
    public void sendPostsQueuedPaymentsAndOrdersAndTheAcceptedLeaveThePhone() throws Exception {
        Asosiy_oyna a = mainScreen("998901234567", "12345");
        yes();
        // One payment and one order, both for shop 201, are queued before send.
        queuePayment("201", "100000", "20000");
        queueOrder("5_W", "201", "1001", "3", "62000");
        send(a);

        assertEquals(1, server.store.payments().size());
        assertEquals(100000, server.store.payments().get(0).naqd, 0);
        assertEquals(20000, server.store.payments().get(0).perech, 0);
        assertEquals(1, server.store.orders().size());
        assertEquals("5_W", server.store.orders().get(0).zakazRaqam);
        // Shop 201's cash debt on the server starts at 820000. It drops by the 100000 paid and
        // grows by the order's 3 × 62000, ending at 906000. The 20000 transfer leaves the transfer
        // debt at −20000, and the stock of good 1001 falls from 120 to 117.
        assertEquals(820000 - 100000 + 3 * 62000, server.store.debtNaqd("201"), 0);
        assertEquals(-20000, server.store.debtPerech("201"), 0);
        assertEquals(117, server.store.stock("1001"), 0);
        // Accepted rows leave all three local queues, and the payment counter returns to 0.
        assertEquals(0, query("SELECT * FROM " + Splash.tb_tolov).getCount());
        assertEquals(0, query("SELECT * FROM " + Splash.tb_zakaz_yangi).getCount());
        assertEquals(0, query("SELECT * FROM " + Splash.tb_zakaz).getCount());
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.txt_tolov_soni));
    }

    @Test
    public void refusedUploadsStayQueued() throws Exception {
        Asosiy_oyna a = mainScreen("998901234567", "12345");
        yes();
        // Shop 999 and good 9999 make the server refuse both uploads.
        queuePayment("999", "100000", "0");
        queueOrder("6_W", "201", "9999", "1", "1000");
        send(a);

        assertTrue(server.store.payments().isEmpty());
        assertTrue(server.store.orders().isEmpty());
        // Refused rows stay on the phone for a later send, and the order counter still shows 1.
        assertEquals(1, query("SELECT * FROM " + Splash.tb_tolov).getCount());
        assertEquals(1, query("SELECT * FROM " + Splash.tb_zakaz_yangi).getCount());
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.txt_buyurtma_soni));
    }

    @Test
    public void backTwiceWithinTheTimeLeaves() throws Exception {
        Asosiy_oyna a = mainScreen("998901234567", "12345");
        // Dismisses the refresh prompt shown at start, so back presses reach the activity.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        a.onBackPressed();
        assertEquals(a.getString(R.string.chiqish_un_ortga_tugmasini_bosing), snackbar(a));
        // After two seconds the first press no longer counts, so the next press starts over and
        // only the press after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
