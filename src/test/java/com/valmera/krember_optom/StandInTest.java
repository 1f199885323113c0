package com.valmera.krember_optom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.valmera.krember_optom.Asosiy.Asosiy_oyna;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Reg.p_r_l_o_c;

import standin.Server;

/**
 * Runs the app in Robolectric against a fresh server stand-in (stubs/) on 127.0.0.1:80, seeded from a
 * copy of stubs/seed.json, with an empty database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected Server server;
    protected Path seed;

    @Before
    public void startStandIn() throws Exception {
        seed = Files.createTempFile("seed", ".json");
        Files.copy(Paths.get("stubs/seed.json"), seed, StandardCopyOption.REPLACE_EXISTING);
        server = Server.start(seed, 80);
        Splash.databaseHelper = null;
        Splash.createTables(app());
    }

    @After
    public void stopStandIn() throws Exception {
        server.stop();
        Files.deleteIfExists(seed);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper while background work goes on, until done holds (10 s at most). */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** From now on the background part of each AsyncTask started waits in the returned list. */
    protected static List<Runnable> holdBackground() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held background parts in turn on a worker thread; their results wait for the main looper. */
    protected static void runHeld(List<Runnable> held) throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(null);
        Thread worker = new Thread(() -> held.forEach(Runnable::run));
        worker.start();
        worker.join();
    }

    /** The user leaves the activity and comes back to it: pause, then resume. */
    protected static void leaveAndReturn(Activity activity) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(activity);
        system.callActivityOnResume(activity);
    }

    /** Waits for the next activity the app starts and opens it as the system would. */
    protected static <T extends Activity> T follow(Class<T> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()));
        assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Logs in through the log-in screen as a user does; returns the PIN screen that follows. */
    protected static p_r_l_o_c logIn(String phone, String password) throws InterruptedException {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Reg_oyna reg = Robolectric.buildActivity(Reg_oyna.class).setup().get();
        ((android.widget.EditText) reg.findViewById(R.id.edt_telefon)).setText(phone);
        ((android.widget.EditText) reg.findViewById(R.id.edt_parol)).setText(password);
        reg.findViewById(R.id.btn_kirish).performClick();
        return follow(p_r_l_o_c.class);
    }

    /** Logs in, enters the default PIN and returns the main screen, its refresh prompt open. */
    protected static Asosiy_oyna mainScreen(String phone, String password) throws InterruptedException {
        p_r_l_o_c pin = logIn(phone, password);
        for (int i = 0; i < 4; i++) pin.findViewById(R.id.btn_nol).performClick();
        return follow(Asosiy_oyna.class);
    }

    /** The text of the snackbar shown on the activity, or null. */
    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
