package com.valmera.krember_optom.Tarix;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.valmera.krember_optom.Asosiy.Asosiy_oyna;
import com.valmera.krember_optom.Decimal_formatter;
import com.valmera.krember_optom.MainScreenTest;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Splash;

import org.junit.Test;

/** Job 15: the payments queued on the phone, with cash and transfer, and their total. */
public class TolovTarixTest extends MainScreenTest {

    @Test
    public void queuedPaymentsWithCashTransferAndTotal() throws Exception {
        Asosiy_oyna main = mainScreen();
        queuePayment(main, 0, "50000", "", "naqd");
        queuePayment(main, 2, "", "20000", "otkazma");

        main.findViewById(R.id.btn_tolov_tarix).performClick();
        Tolov_tarix_oyna history = follow(Tolov_tarix_oyna.class);
        ListView list = history.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 2 && !dialog().isShowing());
        assertEquals(Decimal_formatter.getDecimalFormattedString("70000"), ((TextView) history.findViewById(R.id.txt_summa)).getText().toString());
        Tolov_tarix_list cash = (Tolov_tarix_list) list.getItemAtPosition(0), transfer = (Tolov_tarix_list) list.getItemAtPosition(1);
        assertEquals("Baraka savdo", cash.getDokon_nomi());
        assertEquals(Decimal_formatter.getDecimalFormattedString("50000"), cash.getSumma());
        assertEquals("0", cash.getSumma_perech());
        assertEquals("Anvar ota", transfer.getDokon_nomi());
        assertEquals("0", transfer.getSumma());
        assertEquals(Decimal_formatter.getDecimalFormattedString("20000"), transfer.getSumma_perech());
    }
}
