/*
 * Checks the update path: when the server's seed reports a higher version, opening the log-in
 * screen leads to Yangilash_oyna. Its save button downloads the apk. A signed apk is handed on as
 * an ACTION_VIEW intent for the package-archive content URI. An unsigned one gives an error toast,
 * starts nothing and leaves no file in Download. DevicePackageManager is shadowed, and
 * installSigned prepares the installed app before each update test.
 */
package com.valmera.krember_optom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.valmera.krember_optom.Reg.Reg_oyna;

import device.DevicePackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Server;

/** Job 4: a newer version on the server opens Yangilash_oyna, which downloads and hands the apk to the installer. */
@Config(shadows = DevicePackageManager.class)
public class UpdateTest extends StandInTest {

    private Yangilash_oyna updateScreenFromLogIn() throws Exception {
        String seedText = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
        // The seed copy on disk is edited from version 3.5 to 3.6 before the log-in screen asks
        // the server for it.
        Files.write(seed, seedText.replace("\"version\": \"3.5\"", "\"version\": \"3.6\"").getBytes(StandardCharsets.UTF_8));
        DevicePackageManager.installSigned(app());
        // Granting the update screen's permissions up front keeps it from stopping to request
        // them.
        shadowOf(app()).grantPermissions(Yangilash_oyna.permissions);
        Robolectric.buildActivity(Reg_oyna.class).setup();
        return follow(Yangilash_oyna.class);
    }

    @Test
    public void signedApkOfThisAppGoesToTheInstaller() throws Exception {
        updateScreenFromLogIn().findViewById(R.id.btn_saqlash).performClick();
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://com.valmera.krember_optom.provider/download/app.apk", install[0].getData().toString());
        // The installer intent must be the only activity started.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void unsignedApkIsRefusedAndDeleted() throws Exception {
        server.stop();
        // The property is set only around Server.start, so this restarted server gets
        // target/resources.ap_ while later starts see it cleared.
        System.setProperty("standin.apk", "target/resources.ap_");
        try {
            server = Server.start(seed, 80);
        } finally {
            System.clearProperty("standin.apk");
        }
        updateScreenFromLogIn().findViewById(R.id.btn_saqlash).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.yuklanishda_gatolik_boldi), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // After a refused apk, the downloaded file must no longer exist.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/app.apk").exists());
    }

    @Test
    public void sameVersionOpensNothing() throws Exception {
        Robolectric.buildActivity(Reg_oyna.class).setup();
        // With the seed's version left unchanged, the test waits 1.5 seconds and then checks every
        // started activity, none of which may be the update screen.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            assertFalse(next.getComponent() != null && next.getComponent().getClassName().equals(Yangilash_oyna.class.getName()));
        }
    }
}
