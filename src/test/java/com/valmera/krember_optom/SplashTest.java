/*
 * Checks that Splash, opened with the package's launch intent, starts the log-in, PIN or block
 * screen depending on the agent row in the database. Each test first rebuilds the tables through
 * freshDatabase and may insert one agent row with storeAgent. routeFromLauncher then builds
 * Splash, lets the main looper run for a second, and reads the class of the first activity Splash
 * started.
 */
package com.valmera.krember_optom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valmera.krember_optom.D.Dastur_blok;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Reg.p_r_l_o_c;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: Splash, started as the launcher starts it, routes by the stored agent. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void freshDatabase() {
        // The helper is a static field that outlives a single test, so it is cleared before the
        // tables are made again.
        Splash.databaseHelper = null;
        Splash.createTables(RuntimeEnvironment.getApplication());
    }

    private String routeFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Splash.class, launch).setup();
        // Idling the looper for one second lets any routing that Splash posts with a delay run
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private void storeAgent(String boshagan) {
        // Only boshagan differs between tests: "0" leads to the PIN screen and "1" to the block
        // screen.
        Splash.databaseHelper.m_q_sh_2_t_k("7", boshagan,
                "INSERT INTO " + Splash.tb_agent + " (agent_id, boshagan) VALUES (?, ?)");
    }

    @Test
    public void noAgentOpensLogIn() {
        // With no agent row stored, the launcher route must end on the log-in screen.
        assertEquals(Reg_oyna.class.getName(), routeFromLauncher());
    }

    @Test
    public void storedAgentOpensPinScreen() {
        storeAgent("0");
        assertEquals(p_r_l_o_c.class.getName(), routeFromLauncher());
    }

    @Test
    public void blockedAgentOpensBlockScreen() {
        storeAgent("1");
        assertEquals(Dastur_blok.class.getName(), routeFromLauncher());
    }
}
