/*
 * Drives the PIN screen p_r_l_o_c by clicking its digit and delete buttons, then reads the four
 * dot images to see how many digits it holds. The tests cover three cases: the default code "0000"
 * opens Asosiy_oyna, a code saved through Parol_ozg replaces that default while a wrong entry
 * clears the dots, and the delete key removes one digit.
 */
package com.valmera.krember_optom.Reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.valmera.krember_optom.Asosiy.Asosiy_oyna;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Sozlama.Parol_ozg;
import com.valmera.krember_optom.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 3: the PIN screen after log-in. */
public class PinTest extends StandInTest {
    /**
     * Indexed by digit value, so DIGITS[3] is btn_uch, the button for 3.
     */
    private static final int[] DIGITS = {R.id.btn_nol, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch, R.id.btn_tort,
            R.id.btn_besh, R.id.btn_olti, R.id.btn_yetti, R.id.btn_sakkiz, R.id.btn_toqqiz};

    private static void press(Activity screen, String keys) {
        for (char c : keys.toCharArray()) {
            // c - '0' turns '7' into index 7. A character that is neither a digit nor 'x' falls
            // outside the array and throws.
            screen.findViewById(c == 'x' ? R.id.btn_x : DIGITS[c - '0']).performClick();
        }
    }

    /** The four dots: F filled, E empty. */
    private static String dots(Activity pin) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.image_bir, R.id.image_ikki, R.id.image_uch, R.id.image_tort}) {
            // This is the drawable resource the dot's background was built from. '?' marks any
            // other resource, so an unexpected image fails the comparison instead of counting as
            // empty.
            int res = shadowOf(pin.findViewById(id).getBackground()).getCreatedFromResId();
            s.append(res == R.drawable.filled_dot ? 'F' : res == R.drawable.empty_dot ? 'E' : '?');
        }
        return s.toString();
    }

    @Test
    public void defaultCodeOpensMainScreen() throws Exception {
        press(logIn("998901234567", "12345"), "0000");
        follow(Asosiy_oyna.class);
    }

    @Test
    public void codeSavedByParolOzgOpensMainScreenAndAWrongCodeClearsTheDots() throws Exception {
        Parol_ozg change = Robolectric.buildActivity(Parol_ozg.class).setup().get();
        // The four deletes clear any digits already shown before 1209 is entered and saved with
        // btn_ok.
        press(change, "xxxx1209");
        change.findViewById(R.id.btn_ok).performClick();

        p_r_l_o_c pin = logIn("998901234567", "12345");
        press(pin, "0000");
        // After four wrong digits, all dots are empty again and no screen has been started.
        assertEquals("EEEE", dots(pin));
        assertNull(shadowOf(app()).getNextStartedActivity());
        press(pin, "1209");
        follow(Asosiy_oyna.class);
    }

    @Test
    public void deleteKeyTakesBackOneDigit() throws Exception {
        p_r_l_o_c pin = logIn("998901234567", "12345");
        // Three zeros fill three dots, and one delete leaves two. Two more zeros then make 0000,
        // the default code.
        press(pin, "000");
        assertEquals("FFFE", dots(pin));
        press(pin, "x");
        assertEquals("FFEE", dots(pin));
        press(pin, "00");
        follow(Asosiy_oyna.class);
    }
}
