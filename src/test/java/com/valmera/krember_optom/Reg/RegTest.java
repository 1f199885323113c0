/*
 * Logs in through Reg_oyna by typing a phone and password and clicking btn_kirish, with
 * READ_PHONE_STATE granted first. The tests check four outcomes: the seeded agent 7 is stored with
 * its order-number and letter preferences, empty or short input sets field errors, a wrong
 * password only shows a toast, and a missing network shows a snackbar.
 */
package com.valmera.krember_optom.Reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Splash;
import com.valmera.krember_optom.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 2: log in through Reg_oyna, RegPresenter and the stand-in's g_reg. */
public class RegTest extends StandInTest {

    private Reg_oyna typeAndSend(String phone, String password) {
        // Granted before the activity is set up, so each new screen starts with the permission in
        // place.
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Reg_oyna reg = Robolectric.buildActivity(Reg_oyna.class).setup().get();
        ((EditText) reg.findViewById(R.id.edt_telefon)).setText(phone);
        ((EditText) reg.findViewById(R.id.edt_parol)).setText(password);
        reg.findViewById(R.id.btn_kirish).performClick();
        return reg;
    }

    @Test
    public void seededAgentLogsInAndReachesPin() throws Exception {
        logIn("998901234567", "12345");
        // Exactly one agent row is expected, and its id, name, password and zakaz values must
        // match the seed for agent 7.
        Cursor c = Splash.Mal_ulanish(app()).getData("SELECT agent_id, fio, parol, zakaz, OstTov FROM " + Splash.tb_agent);
        assertTrue(c.moveToFirst());
        assertEquals("7", c.getString(0));
        assertEquals("Rahimov Aziz", c.getString(1));
        assertEquals("12345", c.getString(2));
        assertEquals("1", c.getString(3));
        assertEquals(1, c.getCount());
        // getInt falls back to 0 when "zakaz" was never written, so any value of at least 1 shows
        // that log-in stored an order number.
        assertTrue(app().getSharedPreferences(Splash.zakaz_raqam_cons, Context.MODE_PRIVATE).getInt("zakaz", 0) >= 1);
        // The "" fallback means a non-empty result proves "let" was written.
        assertFalse(app().getSharedPreferences(Splash.letter_cons, Context.MODE_PRIVATE).getString("let", "").isEmpty());
    }

    @Test
    public void emptyPhoneEmptyOrShortPasswordRefusedOnTheirFields() {
        // Each case builds a fresh screen: an empty phone, an empty password, and "123", which is
        // three characters.
        Reg_oyna reg = typeAndSend("", "12345");
        assertNotNull(((EditText) reg.findViewById(R.id.edt_telefon)).getError());
        reg = typeAndSend("998901234567", "");
        assertNotNull(((EditText) reg.findViewById(R.id.edt_parol)).getError());
        reg = typeAndSend("998901234567", "123");
        assertNotNull(((EditText) reg.findViewById(R.id.edt_parol)).getError());
        // None of the three refused attempts queued a started activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordToastsAndStoresNothing() throws Exception {
        typeAndSend("998901234567", "99999");
        // Waits until any toast has appeared, then compares its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.parolni_togri_kiriting), ShadowToast.getTextOfLatestToast());
        // The agent table stays empty, so nothing from the refused log-in is kept.
        assertEquals(0, Splash.Mal_ulanish(app()).getData("SELECT * FROM " + Splash.tb_agent).getCount());
    }

    @Test
    public void noNetworkShowsSnackbar() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the ConnectivityManager report no connection before the
        // screen is built.
        shadowOf(cm).setActiveNetworkInfo(null);
        Reg_oyna reg = typeAndSend("998901234567", "12345");
        assertEquals(app().getString(R.string.internet_bn_aloqa_past), snackbar(reg));
    }
}
