/*
 * Checks the reconciliation table screen. open writes the date range, region and shop into the
 * akt_sverka preferences and starts Xisob_akt_sverka with the flags its caller uses. The first
 * test puts one order and one payment for shop 101 into the server's store and checks the opening,
 * turnover and closing figures and the two rows. It then pauses and resumes the screen twice so
 * reloads overlap. The second test opens a shop with no rows.
 */
package com.valmera.krember_optom.Xisobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.krember_optom.MainScreenTest;
import com.valmera.krember_optom.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: the reconciliation table (sorov_turi 8), started as Asosiy_oyna_keraksiz starts it. */
public class XisobAktSverkaTest extends MainScreenTest {

    /** Asosiy_oyna_keraksiz's save: the filter in prefs akt_sverka, then the screen. */
    private static ActivityController<Xisob_akt_sverka> open(String shop, String name) {
        SharedPreferences.Editor e = app().getSharedPreferences("akt_sverka", 0).edit();
        // Both dates are TODAY, so only today's order and payment fall into the turnover.
        e.putString("sana1", TODAY).putString("sana2", TODAY).putString("reg_id", "1").putString("reg_nomi", "Chilonzor");
        e.putString("dok_id", shop).putString("dok_nomi", name).commit();
        return Robolectric.buildActivity(Xisob_akt_sverka.class, new Intent(app(), Xisob_akt_sverka.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup();
    }

    private static String text(Xisob_akt_sverka s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void openingTurnoverClosingAndRowsOfTheShop() throws Exception {
        logIn("998901234567", "12345");
        Map<String, String> f = new HashMap<>();
        f.put("agent_id", "7");
        f.put("kontr_id", "101");
        f.put("zakaz_raqam", "1_W");
        f.put("malumot", "1_W^7^101^1~1001^2^62000@");
        // The order and payment go straight into the server's store instead of being sent from the
        // phone.
        server.store.addOrder(f);
        f.clear();
        f.put("us_id", "7");
        f.put("dok_id", "101");
        f.put("summa", "50000");
        server.store.addPayment(f);

        ActivityController<Xisob_akt_sverka> screen = open("101", "Baraka savdo");
        Xisob_akt_sverka table = screen.get();
        ListView rows = table.findViewById(R.id.listView);
        // The dialog is still showing right after setup because the server's first poll has no
        // answer yet.
        assertTrue(dialog().isShowing()); // the answer is not ready on the first poll
        waitFor(() -> !dialog().isShowing());
        assertEquals("1750000", text(table, R.id.txt_bosh_debit));
        assertEquals("0", text(table, R.id.txt_bosh_kredit));
        // The turnover debit of 124000 is the order, and the credit of 50000 is the payment.
        assertEquals("124000", text(table, R.id.txt_oborot_debit));
        assertEquals("50000", text(table, R.id.txt_oborot_kredit));
        // The closing debit is 1750000 + 124000 − 50000 = 1824000.
        assertEquals("1824000", text(table, R.id.txt_oxirgi_debit));
        assertEquals("0", text(table, R.id.txt_oxirgi_kredit));
        assertEquals(2, rows.getCount());
        Xisob_akt_list order = (Xisob_akt_list) rows.getItemAtPosition(0);
        // Row 0 is the order, identified by its number in the name; row 1 is the payment.
        assertTrue(order.getNomi(), order.getNomi().contains("1_W"));
        assertEquals("124000", order.getDebit());
        assertEquals("50000", ((Xisob_akt_list) rows.getItemAtPosition(1)).getKredit());

        // Left and come back to twice: while the two reloads run, the list shows what its adapter
        // holds (a layout throws otherwise), and once done they do not add up.
        screen.pause().resume().pause().resume();
        assertEquals(rows.getAdapter().getCount(), rows.getCount());
        // The test waits until no shown dialog is still open, not just the latest one, so the
        // count is read only after every reload has ended.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(2, rows.getCount());
    }

    @Test
    public void shopWithoutRowsSaysNothingFound() throws Exception {
        logIn("998901234567", "12345");
        Xisob_akt_sverka table = open("102", "Nodira market").get();
        waitFor(() -> !dialog().isShowing());
        // An empty answer shows the mal_topilmadi snackbar and leaves the list empty.
        assertEquals(app().getString(R.string.mal_topilmadi), snackbar(table));
        assertEquals(0, ((ListView) table.findViewById(R.id.listView)).getCount());
    }
}
