/*
 * Checks that an agent logged in with phone 998907654321 is sent by Splash to Dastur_blok and
 * stays there while the seed file marks its "boshagan" as "1". Once the seed is rewritten to "0",
 * the same btn_saqlash press leads to p_r_l_o_c, and the local agent table then holds agent 8 with
 * boshagan "0".
 */
package com.valmera.krember_optom.D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.p_r_l_o_c;
import com.valmera.krember_optom.Splash;
import com.valmera.krember_optom.StandInTest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 5: a blocked agent stays on Dastur_blok until the server unblocks it. */
public class DasturBlokTest extends StandInTest {

    @Test
    public void blockedAgentGoesOnOnlyOnceTheServerUnblocksIt() throws Exception {
        logIn("998907654321", "54321");
        Robolectric.buildActivity(Splash.class).setup();
        Dastur_blok blok = follow(Dastur_blok.class);

        blok.findViewById(R.id.btn_saqlash).performClick();
        // The two seconds of wall-clock time let the work started by the press finish. Without
        // this wait, the null check below could pass only because nothing had happened yet.
        long answered = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // The whole seed file is read as UTF-8 so this one entry can be edited in place.
        String seedText = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
        // String.replace needs the exact text, including the space after each colon. If the seed
        // is formatted differently, nothing changes and the second press would also stay on
        // Dastur_blok.
        Files.write(seed, seedText.replace("\"parol\": \"54321\", \"boshagan\": \"1\"", "\"parol\": \"54321\", \"boshagan\": \"0\"")
                .getBytes(StandardCharsets.UTF_8));
        blok.findViewById(R.id.btn_saqlash).performClick();
        follow(p_r_l_o_c.class);
        // The first agent row is read back to show that the unblocked state reached the local
        // database, not only the screen change.
        Cursor agent = Splash.Mal_ulanish(app()).getData("SELECT agent_id, boshagan FROM " + Splash.tb_agent);
        agent.moveToFirst();
        assertEquals("8", agent.getString(0));
        assertEquals("0", agent.getString(1));
    }
}
