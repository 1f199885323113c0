/*
 * Drives the order-history screens from the main screen. Orders are written into the zakaz and
 * zakaz_yangi tables as the cart writes them, and some are also put into the server's store. The
 * tests then exercise the history list, its lines screen, the date picker and the long-press edit
 * and delete menu. history opens the list and waits for both the expected row count and a closed
 * dialog, finished and held build the local and server state, and longPress drives the menu. The
 * last test holds AsyncTask background work so that two loads overlap, then checks that no rows
 * are doubled.
 */
package com.valmera.krember_optom.Tarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.krember_optom.Asosiy.Asosiy_oyna;
import com.valmera.krember_optom.Decimal_formatter;
import com.valmera.krember_optom.MainScreenTest;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Splash;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the day's finished orders, another date, an order's lines, edit (15) and delete (16). */
public class BuyurtmaTarixTest extends MainScreenTest {

    private Buyurtma_tarix_royh history(Asosiy_oyna main, int rows) throws InterruptedException {
        main.get_kor_soni(main);
        main.findViewById(R.id.btn_buyurtma_tarix).performClick();
        Buyurtma_tarix_royh history = follow(Buyurtma_tarix_royh.class);
        ListView list = history.findViewById(R.id.listView);
        // Requiring the closed dialog as well as the row count means the load has ended, not
        // merely that rows have appeared.
        waitFor(() -> list.getCount() == rows && !dialog().isShowing());
        return history;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finished order of shop 101 written as the cart writes it (Korzina_oyna, btn_tugatish). */
    private static void finished(String nr, String summa) {
        // The cart line is stored with zakaz_raqam 0. The UPDATE then stamps the number and
        // saqlandi 1 on every row still numbered 0, so each call finishes exactly one cart.
        cartLine("1001", "Doktorskaya kolbasa 1 kg", "1.0", summa, summa);
        Splash.Mal_ulanish(app()).m_q_sh_2_t_k(nr, "1", "UPDATE " + Splash.tb_zakaz + " SET zakaz_raqam = ?, saqlandi = ? WHERE zakaz_raqam = 0");
        // A zakaz_yangi row with the same number and shop 101 pairs with the zakaz rows, and the
        // edit and delete checks look in both tables by that number.
        Splash.Mal_ulanish(app()).m_q_sh_3_t_k(nr, nr + "^7^101^1~1001^1^" + summa + "@", "101",
                "INSERT INTO " + Splash.tb_zakaz_yangi + "(zakaz_raqam,malumot,kontr_id) VALUES (?,?,?)");
    }

    /** The stand-in holds the order, as after a send that the phone did not hear back from. */
    private void held(String nr) {
        Map<String, String> f = new HashMap<>();
        f.put("agent_id", "7");
        f.put("kontr_id", "101");
        f.put("zakaz_raqam", nr);
        f.put("malumot", nr + "^7^101^1~1001^1^62000@");
        // Asserting "ok" makes a refused insert fail here instead of surfacing later as a wrong
        // edit or delete result.
        assertEquals("ok", server.store.addOrder(f));
    }

    /** Long press on row n, then the menu item (0 edit, 1 delete). */
    private static void longPress(Buyurtma_tarix_royh history, int n, int item) {
        ListView list = history.findViewById(R.id.listView);
        // The listener is called directly with a null view, and position and id are both n.
        list.getOnItemLongClickListener().onItemLongClick(list, null, n, n);
        // The latest alert dialog is the menu that the long press opened: item 0 edits and item 1
        // deletes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void dayOrdersWithTotalOtherDateAndLines() throws Exception {
        Asosiy_oyna main = mainScreen();
        // Two lines, 2 × 62000 = 124000 and 48000, make one order totalling 172000, shown
        // formatted on both the list and the lines screen.
        cartLine("1001", "Doktorskaya kolbasa 1 kg", "2.0", "62000.0", "124000");
        cartLine("1002", "Salyami 0.5 kg", "1.0", "48000.0", "48000");
        finishCart(main);
        Buyurtma_tarix_royh history = history(main, 1);
        assertEquals(TODAY, text(history, R.id.txt_sana));
        assertEquals(Decimal_formatter.getDecimalFormattedString("172000"), text(history, R.id.txt_jami_summa));

        ListView list = history.findViewById(R.id.listView);
        shadowOf(list).performItemClick(0);
        Buyurtma_tarixlari lines = follow(Buyurtma_tarixlari.class);
        waitFor(() -> ((ListView) lines.findViewById(R.id.listView)).getCount() == 2);
        assertEquals("Baraka savdo (Chilonzor)", text(lines, R.id.txt_oyna_nomi));
        assertEquals(Decimal_formatter.getDecimalFormattedString("172000"), text(lines, R.id.txt_summa));

        history.findViewById(R.id.txt_sana).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months are zero-based, so month 0 is January and the label reads 05.01.2020.
        picker.updateDate(2020, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05.01.2020", text(history, R.id.txt_sana));
        history.findViewById(R.id.btn_search).performClick();
        // No orders exist for that date, so after the search the list is empty and the total shows
        // a plain "0" without formatting.
        waitFor(() -> list.getCount() == 0 && !dialog().isShowing());
        assertEquals("0", text(history, R.id.txt_jami_summa));
    }

    @Test
    public void editReopensHeldOrderRefusesPrintedAndWhileCartOpen() throws Exception {
        Asosiy_oyna main = mainScreen();
        finished("1_W", "62000");
        finished("2_W", "48000");
        finished("3_W", "39000");
        // The server holds 1_W and 2_W, while 3_W exists only on the phone; 1_W is then marked as
        // printed.
        held("1_W");
        held("2_W");
        server.store.markPrinted("7", "1_W");
        Buyurtma_tarix_royh history = history(main, 3); // newest first: 3_W, 2_W, 1_W

        // Row 2 is 1_W. Editing a printed order is refused with the pechat_bolgan snackbar, and
        // the order stays saved locally.
        longPress(history, 2, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> app().getString(R.string.pechat_bolgan).equals(snackbar(history)));
        assertEquals(1, count("SELECT * FROM zakaz WHERE saqlandi = '1' AND zakaz_raqam = '1_W'"));

        // Row 1 is 2_W, which is held but not printed. It reopens as the open cart (number 0,
        // saqlandi 0), leaves zakaz_yangi, the server records it as reopened, and the history
        // screen finishes.
        longPress(history, 1, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(history::isFinishing);
        assertEquals(1, count("SELECT * FROM zakaz WHERE saqlandi = '0' AND zakaz_raqam = '0'"));
        assertEquals(0, count("SELECT * FROM zakaz_yangi WHERE zakaz_raqam = '2_W'"));
        assertEquals("reopened", server.store.removedOrders().get(0).state);

        // With 2_W back in the cart, only two orders are listed. Editing while a cart is open
        // shows the yopilmagan_zakaz_mavjud toast and leaves 3_W saved.
        Buyurtma_tarix_royh again = history(main, 2);
        ShadowToast.reset();
        longPress(again, 0, 0);
        assertEquals(app().getString(R.string.yopilmagan_zakaz_mavjud), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT * FROM zakaz WHERE saqlandi = '1' AND zakaz_raqam = '3_W'"));
    }

    @Test
    public void deleteRemovesTheOrderHeldOrNot() throws Exception {
        Asosiy_oyna main = mainScreen();
        finished("1_W", "62000");
        finished("2_W", "48000");
        held("1_W");
        Buyurtma_tarix_royh history = history(main, 2);

        // Row 1 is 1_W, the order the server holds. Deleting it empties both local tables, and the
        // server keeps it only among its removed orders with the state "deleted".
        longPress(history, 1, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> app().getString(R.string.ochirildi).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count("SELECT * FROM zakaz WHERE zakaz_raqam = '1_W'"));
        assertEquals(0, count("SELECT * FROM zakaz_yangi WHERE zakaz_raqam = '1_W'"));
        assertEquals("deleted", server.store.removedOrders().get(0).state);
        assertTrue(server.store.orders().isEmpty());

        Buyurtma_tarix_royh again = history(main, 1);
        // 2_W was never sent to the server, so its delete touches only the phone's tables.
        longPress(again, 0, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The task deletes from zakaz, then from zakaz_yangi: both must end empty.
        waitFor(() -> count("SELECT * FROM zakaz") + count("SELECT * FROM zakaz_yangi") == 0);
    }

    @Test
    public void loadsThatOverlapShowEachOrderAndLineOnce() throws Exception {
        Asosiy_oyna main = mainScreen();
        finished("1_W", "62000");
        Buyurtma_tarix_royh history = history(main, 1);
        ListView list = history.findViewById(R.id.listView);

        // Holding the background parts lets the resume reload and the search both start before
        // either of them finishes.
        List<Runnable> held = holdBackground();
        leaveAndReturn(history);
        history.findViewById(R.id.btn_search).performClick();
        runHeld(held);
        // Before the results reach the main looper, the list view and its adapter must report the
        // same count.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Once both results have run, the single order appears once and its total is not added
        // twice.
        assertEquals(1, list.getCount());
        assertEquals(Decimal_formatter.getDecimalFormattedString("62000"), text(history, R.id.txt_jami_summa));

        shadowOf(list).performItemClick(0);
        Buyurtma_tarixlari lines = follow(Buyurtma_tarixlari.class);
        ListView rows = lines.findViewById(R.id.listView);
        waitFor(() -> rows.getCount() == 1 && !dialog().isShowing());
        // The same check is repeated on the lines screen, where two resumes queue two loads of its
        // one line.
        held = holdBackground();
        leaveAndReturn(lines);
        leaveAndReturn(lines);
        runHeld(held);
        assertEquals(rows.getCount(), rows.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getCount());
    }
}
