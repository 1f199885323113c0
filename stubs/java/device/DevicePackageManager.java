package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Parcel;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.CodeSigner;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * A stand-in for the part of the device's package manager that Robolectric leaves out: the signing
 * certificates of an APK file (getPackageArchiveInfo with GET_SIGNATURES), and of the installed app,
 * which the device gives the certificate of the key the app was signed with: here the build's key,
 * target/debug.keystore (tools/android-res.sh signs target/app.apk with it).
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class DevicePackageManager extends ShadowApplicationPackageManager {

    /** Installs the app as signed with the build's key. */
    public static void installSigned(Context context) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("target/debug.keystore"))) {
            keys.load(in, "android".toCharArray());
        }
        Signature signature = new Signature(keys.getCertificate("app").getEncoded());
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{signature};
    }

    /** Robolectric parses the APK but not its signature: the certificates come from verifying the file. */
    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String path, int flags) {
        PackageInfo parsed = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
        if (parsed == null || (flags & PackageManager.GET_SIGNATURES) == 0) return parsed;
        Parcel parcel = Parcel.obtain(); // a copy: Robolectric may hand out the installed package's own info
        parsed.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PackageInfo info = PackageInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        List<Signature> signatures = new ArrayList<>();
        try (JarFile jar = new JarFile(path, true)) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                try (InputStream in = jar.getInputStream(entry)) {
                    in.transferTo(OutputStream.nullOutputStream()); // reading an entry verifies it
                }
                if (entry.getName().equals("AndroidManifest.xml") && entry.getCodeSigners() != null) {
                    for (CodeSigner signer : entry.getCodeSigners()) {
                        signatures.add(new Signature(signer.getSignerCertPath().getCertificates().get(0).getEncoded()));
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        info.signatures = signatures.isEmpty() ? null : signatures.toArray(new Signature[0]);
        return info;
    }
}
