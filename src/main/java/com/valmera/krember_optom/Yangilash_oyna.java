/*
 * Update screen. It requests runtime permissions, and a button tap downloads the app package from
 * the server into the external Download folder behind a progress dialog. The file goes to the
 * system installer only when the package manager reports the same package name and the same
 * signing certificates as the installed app. Otherwise the file is deleted. The download task
 * returns true only after the installer intent is started, and onPostExecute shows a success or
 * error toast based on that result.
 */
package com.valmera.krember_optom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class Yangilash_oyna extends AppCompatActivity {
    /**
     * Assigned only inside installApk.
     */
    Context mContext;
    /**
     * Checked and requested in onCreate under request code 101; the download button is wired
     * regardless of the user's answer.
     */
    public static String[] permissions = {"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.VIBRATE", "android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_SYNC_SETTINGS", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.REQUEST_INSTALL_PACKAGES"};
    Button btn_saqlash;
    /**
     * Ends with "/", so path + "app.apk" in installApk names the same file the download writes as
     * new File(direct, "app.apk").
     */
    String path = Environment.getExternalStorageDirectory() + "/Download/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yangilash_oyna);

        btn_saqlash = findViewById(R.id.btn_saqlash);

        // The permission dialog is shown only when at least one listed permission is missing.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, getString(R.string.ruxsat_bering), 101, permissions);
        }

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created on each tap because an AsyncTask instance can be executed
                // only once.
                new DownloadNewVersion().execute();
            }
        });
    }

    /**
     * Returns false if the archive cannot be parsed, if either side has no signatures, if the
     * package name differs or if anything throws. It returns true only when both signature arrays
     * are equal.
     */
    private boolean hasInstalledAppSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Arrays.equals needs the same length and order and compares each Signature with
            // equals, which compares its bytes.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reopens the downloaded file by path and starts the system installer on it. It returns false
     * only if building or starting the intent throws.
     */
    private boolean installApk() {
        mContext = Yangilash_oyna.this;
        try {

            File file = new File(path + "app.apk");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Start installation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext()
                      .getPackageName() + ".provider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    mContext.grantUriPermission(mContext.getApplicationContext()
                            .getPackageName()+".provider", contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                }
                // setFlags replaces all earlier flags, so the read and write grants are included
                // here to let the installer open the content URI; NEW_TASK is needed because the
                // intent may leave this task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Before Android N the file URI is passed directly.
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
            // True means the installer was started, not that the installation finished.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Inner, non-static task, so it uses the outer activity's path, isOnline,
     * hasInstalledAppSignature and installApk.
     */
    class DownloadNewVersion extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog dialog;
        Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = Yangilash_oyna.this;
            dialog = new ProgressDialog(Yangilash_oyna.this);
            // The dialog cannot be dismissed during the download. It stays indeterminate until the
            // first progress value arrives.
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.malumot_yuklanmoqda));
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean result = false;
            // When offline, no connection is attempted and the task returns false, which shows the
            // error toast.
            if (isOnline(context)) {
                try {
                    String fileName;
                    try {
                        fileName = Splash.getBaseUrl()+"app/app.apk";
                    } catch (Exception e) {
                        e.printStackTrace();
                        fileName = "";
                    }
                    if (!fileName.equals("")) {
                        HttpURLConnection urlConnection = null;
                        FileOutputStream outputStream = null;
                        InputStream inputStream = null;


                        try {
                            URL url = new URL(fileName);


                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setDoOutput(false);

                            // connect
                            urlConnection.connect();

                            // Returns -1 when the server sends no length; no progress is then
                            // published and the dialog stays indeterminate.
                            int lenghtOfFile = urlConnection.getContentLength();

                            // inisialisasi folder
                            File direct = new File(path);
                            // membuat folder
                            direct.mkdirs();
                            // deklarasi dan inisalisasi variabel file
                            File file = new File(direct, "app.apk");

                            // check file ada tau hapus
                            if (file.exists()) {
                                // Any file left from an earlier download is removed before
                                // writing.
                                file.delete();
                            }
                            // deklarasi dan inisialisasi variabel file input stream
                            inputStream = urlConnection.getInputStream();
                            // deklarasi variabel file output stream
                            byte[] buffer = new byte[1024];
                            int len1 = 0;
                            double progress = 0;

                            outputStream = new FileOutputStream(file);


                            // read returns -1 at the end of the stream; only len1 bytes are
                            // written because the last read can fill the buffer partly.
                            while ((len1 = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, len1);
                                progress = progress + len1;
                                // Percent is bytes × 100 / length, done in double and long so
                                // large files do not overflow int. For example, 512000 of 2048000
                                // bytes gives 51200000 / 2048000 = 25.
                                long total1 = (long) (progress * 100);
                                if (lenghtOfFile > 0) {
                                    int percentage = (int) (total1 / lenghtOfFile);
                                    publishProgress(percentage);
                                }
                            }
                            // Both streams are closed before the signature check so the package
                            // manager reads the complete file; closing them again in finally
                            // changes nothing.
                            outputStream.close();
                            inputStream.close();

                            // A file whose package name or signatures do not match is deleted and
                            // never reaches the installer, and result stays false.
                            if (hasInstalledAppSignature(file)) {
                                result = installApk();
                            } else {
                                file.delete();
                            }
                        } catch (Exception e) {
                            // Any network or file error leaves result false, and the finally block
                            // still releases the connection.
                            e.printStackTrace();
                        } finally {
                            // A failed read or write leaves the streams open: close them and the
                            // connection here.
                            try {
                                if (outputStream != null) outputStream.close();
                                if (inputStream != null) inputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (urlConnection != null) urlConnection.disconnect();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // The first update switches the dialog from a spinner to a bar from 0 to 100.
            dialog.setIndeterminate(false);
            dialog.setMax(100);
            dialog.setProgress(values[0]);
            String line;
            // At 99 percent or more the message drops the number and shows only the text.
            if (values[0] >= 99) {
                line = getString(R.string.yuklanmoqda);
            } else {
                line = getString(R.string.yuklanmoqda) + values[0] + "%";
            }
            dialog.setMessage(line);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            // True only when the installer intent was started; a rejected file or any failure
            // shows the error toast.
            if (aBoolean) {
                Toast.makeText(getApplicationContext(), R.string.muvofaqiyatli_yuklandi, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.yuklanishda_gatolik_boldi, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same check as Splash.isOnline: false with no active network or on an exception, which is
     * printed rather than passed to Reg_oyna.XATOLIK_YOZISH.
     */
    public static boolean isOnline(Context context) {
        try {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
