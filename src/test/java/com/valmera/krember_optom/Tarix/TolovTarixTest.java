/*
 * Checks the payment-history screen opened from the main screen, which lists the payments queued
 * on the phone in tb_tolov. Each row shows the shop name and its cash and transfer sums, and the
 * screen shows the total of both. Payments are added through queuePayment or inserted directly,
 * including rows whose sum is null. The last test holds AsyncTask background work so that a resume
 * reload overlaps the first load.
 */
package com.valmera.krember_optom.Tarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.krember_optom.Asosiy.Asosiy_oyna;
import com.valmera.krember_optom.Decimal_formatter;
import com.valmera.krember_optom.MainScreenTest;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Splash;

import java.util.List;

import org.junit.Test;

/** Job 15: the payments queued on the phone, with cash and transfer, and their total. */
public class TolovTarixTest extends MainScreenTest {

    @Test
    public void queuedPaymentsWithCashTransferAndTotal() throws Exception {
        Asosiy_oyna main = mainScreen();
        queuePayment(main, 0, "50000", "", "naqd");
        // One cash payment of 50000 and one transfer of 20000 give a total of 70000, and the side
        // that is left empty in each reads "0".
        queuePayment(main, 2, "", "20000", "otkazma");

        main.findViewById(R.id.btn_tolov_tarix).performClick();
        Tolov_tarix_oyna history = follow(Tolov_tarix_oyna.class);
        ListView list = history.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 2 && !dialog().isShowing());
        assertEquals(Decimal_formatter.getDecimalFormattedString("70000"), ((TextView) history.findViewById(R.id.txt_summa)).getText().toString());
        // Items are read back in list order, with the cash payment first.
        Tolov_tarix_list cash = (Tolov_tarix_list) list.getItemAtPosition(0), transfer = (Tolov_tarix_list) list.getItemAtPosition(1);
        assertEquals("Baraka savdo", cash.getDokon_nomi());
        assertEquals(Decimal_formatter.getDecimalFormattedString("50000"), cash.getSumma());
        assertEquals("0", cash.getSumma_perech());
        assertEquals("Anvar ota", transfer.getDokon_nomi());
        assertEquals("0", transfer.getSumma());
        assertEquals(Decimal_formatter.getDecimalFormattedString("20000"), transfer.getSumma_perech());
    }

    @Test
    public void paymentsWithAMissingSumAreListedAndCounted() throws Exception {
        Asosiy_oyna main = mainScreen();
        String insert = "INSERT INTO " + Splash.tb_tolov + " (region_id, kontr_id, summa, vaqti, izox, summa_perech) VALUES (?, ?, ?, ?, ?, ?)";
        // Null sums are stored as SQL NULL. The screen must show them as "0" and still count the
        // other side: 30000 + 40000 + 50000 = 120000.
        Splash.Mal_ulanish(app()).m_q_sh_6_t_k("1", "102", null, TODAY + " 09:00:00", "", "30000", insert);
        Splash.Mal_ulanish(app()).m_q_sh_6_t_k("2", "202", "40000", TODAY + " 09:30:00", "", null, insert);
        queuePayment(main, 0, "50000", "", "naqd");

        main.findViewById(R.id.btn_tolov_tarix).performClick();
        Tolov_tarix_oyna history = follow(Tolov_tarix_oyna.class);
        ListView list = history.findViewById(R.id.listView);
        waitFor(() -> !dialog().isShowing());
        assertEquals(3, list.getCount());
        assertEquals(Decimal_formatter.getDecimalFormattedString("120000"), ((TextView) history.findViewById(R.id.txt_summa)).getText().toString());
        // The directly inserted rows come before the queued one, so position 0 is the
        // transfer-only row and position 1 the cash-only row.
        Tolov_tarix_list transfer = (Tolov_tarix_list) list.getItemAtPosition(0), cash = (Tolov_tarix_list) list.getItemAtPosition(1);
        assertEquals("0", transfer.getSumma());
        assertEquals("0", cash.getSumma_perech());
    }

    @Test
    public void leavingAndComingBackDuringALoadShowsEachPaymentOnce() throws Exception {
        Asosiy_oyna main = mainScreen();
        queuePayment(main, 0, "50000", "", "naqd");
        queuePayment(main, 2, "", "20000", "otkazma");

        // Background work is held before the click, so the first load and the resume reload are
        // both pending when runHeld starts them.
        List<Runnable> held = holdBackground();
        main.findViewById(R.id.btn_tolov_tarix).performClick();
        Tolov_tarix_oyna history = follow(Tolov_tarix_oyna.class);
        leaveAndReturn(history);
        runHeld(held);
        ListView list = history.findViewById(R.id.listView);
        // Until the looper delivers the results, the view's count must match its adapter's;
        // afterwards each payment appears once and the total stays 70000.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        assertEquals(Decimal_formatter.getDecimalFormattedString("70000"), ((TextView) history.findViewById(R.id.txt_summa)).getText().toString());
    }
}
