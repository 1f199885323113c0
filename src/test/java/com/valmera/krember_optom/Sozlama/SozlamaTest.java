/*
 * Opens Sozlama_oyna from the main screen through btn_sozlama and rebuilds it from the started
 * intent with its own controller. The tests cover the agent's name and phone, the about screen,
 * and switching between the uz and ru strings. They also check a PIN change in Parol_ozg that the
 * PIN screen then accepts. Finally, log-out must clear preferences and tables so that another
 * seeded agent can log in.
 */
package com.valmera.krember_optom.Sozlama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmera.krember_optom.Asosiy.Asosiy_oyna;
import com.valmera.krember_optom.D.Dastur_haqida;
import com.valmera.krember_optom.MainScreenTest;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Reg.p_r_l_o_c;
import com.valmera.krember_optom.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 18: the settings screen of the main screen. */
public class SozlamaTest extends MainScreenTest {

    private ActivityController<Sozlama_oyna> settings(Asosiy_oyna main) throws InterruptedException {
        main.findViewById(R.id.btn_sozlama).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity(); // opened with its controller, which recreate() needs
        // getNextStartedActivity takes this intent off the queue, so later follow calls do not see
        // it again.
        assertEquals(Sozlama_oyna.class.getName(), next.getComponent().getClassName());
        // Building from the same intent passes along whatever the main screen put into it.
        return Robolectric.buildActivity(Sozlama_oyna.class, next).setup();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The label of the log-out row, the screen's text that comes from the language's strings. */
    private static String logOutLabel(Sozlama_oyna s) {
        // btn_log_out is a row layout, and its label is the first TextView child. The method
        // returns null if the row has none.
        ViewGroup row = s.findViewById(R.id.btn_log_out);
        for (int i = 0; i < row.getChildCount(); i++) {
            View v = row.getChildAt(i);
            if (v instanceof TextView) return ((TextView) v).getText().toString();
        }
        return null;
    }

    @Test
    public void agentNameAndPhoneAndAbout() throws Exception {
        Sozlama_oyna s = settings(mainScreen()).get();
        assertEquals("Rahimov Aziz", text(s, R.id.txt_fio));
        assertEquals("998901234567", text(s, R.id.txt_telefon));
        s.findViewById(R.id.btn_dastur).performClick();
        follow(Dastur_haqida.class);
    }

    @Test
    public void languageSwitchChangesTheTextsAfterRecreate() throws Exception {
        ActivityController<Sozlama_oyna> c = settings(mainScreen());
        c.get().findViewById(R.id.btn_uzbek).performClick();
        // Idling the main looper runs the work posted by the click, including the recreate, before
        // the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Чиқиш", logOutLabel(c.get()));
        // The chosen language is stored as "lang" in the "Sett" preferences.
        assertEquals("uz", app().getSharedPreferences("Sett", 0).getString("lang", ""));
        c.get().findViewById(R.id.btn_rus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Выход", logOutLabel(c.get()));
    }

    private static void press(android.app.Activity a, int... keys) {
        for (int k : keys) a.findViewById(k).performClick();
    }

    @Test
    public void pinChangeSavesFourDigitsRefusesFewerAndThePinScreenTakesIt() throws Exception {
        Sozlama_oyna s = settings(mainScreen()).get();
        s.findViewById(R.id.btn_parol_ozg).performClick();
        Parol_ozg change = follow(Parol_ozg.class);
        // Four deletes clear the field, then only 1, 2 and 3 are entered. With three digits,
        // btn_ok shows the four-digit snackbar and keeps the screen open.
        press(change, R.id.btn_x, R.id.btn_x, R.id.btn_x, R.id.btn_x, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch, R.id.btn_ok);
        assertEquals(app().getString(R.string.raqam_kiriting_4ta), snackbar(change));
        assertFalse(change.isFinishing());
        // Read with a "0000" fallback, so this also passes when "parol" was never written.
        assertEquals("0000", app().getSharedPreferences("Sozlama", 0).getString("parol", "0000"));
        // Adding 4 makes 1234, which btn_ok accepts: the screen finishes and the new code is
        // saved.
        press(change, R.id.btn_tort, R.id.btn_ok);
        assertTrue(change.isFinishing());
        assertEquals("1234", app().getSharedPreferences("Sozlama", 0).getString("parol", ""));

        p_r_l_o_c pin = Robolectric.buildActivity(p_r_l_o_c.class).setup().get();
        press(pin, R.id.btn_nol, R.id.btn_nol, R.id.btn_nol, R.id.btn_nol);
        // The old default 0000 no longer starts any screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
        press(pin, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch, R.id.btn_tort);
        follow(Asosiy_oyna.class);
    }

    @Test
    public void logOutClearsPrefsAndDatabaseThenLogInWorks() throws Exception {
        Asosiy_oyna main = mainScreen();
        // The cart line and a saved PIN of 1234 give log-out data to clear from both the database
        // and the preferences.
        cartLine("1001", "Doktorskaya kolbasa 1 kg", "1.0", "62000.0", "62000");
        app().getSharedPreferences("Sozlama", 0).edit().putString("parol", "1234").commit();
        Sozlama_oyna s = settings(main).get();
        s.findViewById(R.id.btn_log_out).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        follow(Reg_oyna.class);
        assertTrue(main.isFinishing());
        assertTrue(s.isFinishing());
        assertFalse(app().getSharedPreferences("Sozlama", 0).contains("parol"));
        assertFalse(app().getSharedPreferences(Splash.zakaz_raqam_cons, 0).contains("zakaz"));
        assertEquals(0, count("SELECT * FROM " + Splash.tb_agent));
        assertEquals(0, count("SELECT * FROM " + Splash.tb_zakaz));

        // With "parol" removed, the PIN screen is back to 0000 for the next agent, 9.
        p_r_l_o_c pin = logIn("998903334455", "33333");
        press(pin, R.id.btn_nol, R.id.btn_nol, R.id.btn_nol, R.id.btn_nol);
        follow(Asosiy_oyna.class);
        assertEquals(1, count("SELECT * FROM " + Splash.tb_agent + " WHERE agent_id = '9'"));
    }
}
