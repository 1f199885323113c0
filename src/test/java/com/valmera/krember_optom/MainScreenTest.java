package com.valmera.krember_optom;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.valmera.krember_optom.Asosiy.Asosiy_oyna;
import com.valmera.krember_optom.Buyurtma.Tab_layout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The seeded agent 7 logged in, past the PIN and on the main screen with the data refreshed. */
public abstract class MainScreenTest extends StandInTest {
    protected static final String TODAY = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

    protected Asosiy_oyna mainScreen() throws InterruptedException {
        Asosiy_oyna main = mainScreen("998901234567", "12345");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    /** Presses a button of the alert dialog on top. */
    protected static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Row n of the list in the dialog on top (the shop picker). */
    protected static void pick(int n) {
        ListView list = dialog().findViewById(R.id.listView);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(n), n, n);
    }

    protected static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    protected static int count(String sql) {
        Cursor c = Splash.Mal_ulanish(app()).getData(sql);
        return c.getCount();
    }

    /** A cart line of shop 101 as the item dialog writes it (Tovarlar_royhat.Add_data). */
    protected static void cartLine(String tovarId, String nomi, String soni, String narxi, String summa) {
        Splash.Mal_ulanish(app()).m_q_sh_13_t_k("1", "101", "Baraka savdo (Chilonzor)", tovarId, nomi, soni, narxi, "1",
                new SimpleDateFormat("HH:mm:ss dd.MM.yyyy").format(new Date()), summa, "7", "11",
                "INSERT INTO " + Splash.tb_zakaz + " (region_id, kontr_id, kontr_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, summa, agent_id, brend_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    /** Reopens the cart from the main screen and finishes it there (Korzina_oyna, btn_tugatish, Yes). */
    protected static void finishCart(Asosiy_oyna main) throws InterruptedException {
        main.findViewById(R.id.btn_buyurtma).performClick();
        Tab_layout tabs = follow(Tab_layout.class);
        waitFor(() -> ((ListView) tabs.findViewById(R.id.listView)).getCount() > 0);
        tabs.findViewById(R.id.btn_tugatish).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        main.get_kor_soni(main); // as its onResume does on coming back
    }

    /** The payment dialog of the main screen: shop row n, cash, transfer and a note, saved to the queue. */
    protected static void queuePayment(Asosiy_oyna main, int shop, String cash, String transfer, String note) throws InterruptedException {
        main.findViewById(R.id.btn_tolov).performClick();
        Dialog payment = dialog();
        payment.findViewById(R.id.combo_dokon).performClick();
        pick(shop);
        type(payment, R.id.edt_summa, cash);
        type(payment, R.id.edt_summa_perech, transfer);
        type(payment, R.id.edt_izox, note);
        payment.findViewById(R.id.btn_saqlash).performClick();
        waitFor(() -> !payment.isShowing());
    }

    /** btn_jonatish, Yes: the queued payments and orders go to the stand-in. */
    protected static void send(Asosiy_oyna main) throws InterruptedException {
        main.findViewById(R.id.btn_jonatish).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !dialog().isShowing());
    }
}
