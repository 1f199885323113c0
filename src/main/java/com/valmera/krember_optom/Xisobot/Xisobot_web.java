/*
 * Shows a server-built HTML report in a WebView for the date range and shop stored in the
 * akt_sverka preferences, taking the user id from the local agent table. Unlike the list screen,
 * it reads the filter and starts the load once, in onCreate. A background task sends the type from
 * sorov_turi() and the text from sorov_izox() and gets back a request id. It then polls with an
 * HTTP POST every 500 ms until the answer is something other than null, no or no_c. That answer is
 * cleaned up and loaded as HTML on the main thread, and failures show a Snackbar instead.
 */
package com.valmera.krember_optom.Xisobot;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Splash;
import com.valmera.krember_optom.m_s_y_q_l.ApiEndpoints;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class Xisobot_web extends AppCompatActivity {

    WebView webView;
    String sana_1 = "";
    String sana_2 = "";
    String reg_id;
    String reg_nomi;
    String dok_id;
    String dok_nomi;
    String user_idsi = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xisobot_web);

        webView = findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        // Lets scripts in the loaded report HTML run.
        webSettings.setJavaScriptEnabled(true);

        SharedPreferences prefs = getSharedPreferences(
                "akt_sverka", Context.MODE_PRIVATE);
        sana_1 = prefs.getString("sana1", "");
        sana_2 = prefs.getString("sana2", "");
        reg_id = prefs.getString("reg_id", "");
        reg_nomi = prefs.getString("reg_nomi", "");
        dok_id = prefs.getString("dok_id", "");
        dok_nomi = prefs.getString("dok_nomi", "");
        Cursor cursor = Splash.Mal_ulanish(this)
                .getData("SELECT agent_id FROM " + Splash.tb_agent);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // When the table holds several rows, the last row's agent_id wins.
                user_idsi = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        Splash.Mal_uzish();
        LoadWebReportTask loadWebReport = new LoadWebReportTask(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadWebReport.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadWebReport.execute();
        }
    }

    /** The request type and its text; the report screens that extend this one give their own. */
    protected String sorov_turi() {
        // Sent as the sorov_turi query value; the list screen sends 8 for its own request.
        return "3";
    }

    protected String sorov_izox() {
        // For example, sana_1 d1, sana_2 d2 and dok_id 15 give "d1#d2#15", which is URL-encoded
        // before it is sent.
        return sana_1 +"#" +sana_2 +"#" + dok_id;
    }

    private class LoadWebReportTask extends AsyncTask<String,String,String> {

        Context context;
        LoadWebReportTask(Context context){
            this.context = context;
        }

        ProgressDialog dialog;
        /**
         * Cleared only by cancelling the dialog and checked before each poll; unlike the list
         * screen, a cancel stops the task but leaves this activity open.
         */
        boolean tugadi = true;
        String javob = "";
        String text = "";
        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setOnCancelListener(dialog -> tugadi = false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                String sorov = Splash.getBaseUrl() + ApiEndpoints.in_svl + ApiEndpoints.p_s +
                        "?user_id=" + Reg_oyna.urlEncode(user_idsi) +
                        "&sorov_turi=" + sorov_turi() + "&sorov_izox=" + Reg_oyna.urlEncode(sorov_izox());

                String sorov_id = "";
                try {
                    sorov_id = Reg_oyna.fetchText(sorov);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a usable request id the loop is skipped entirely and the task returns
                // "no".
                if (!(sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no"))) {

                    while (tugadi) {
                        // Going offline returns "inter" at once and ends the polling.
                        if (!Splash.isOnline(context)) {
                            return "inter";
                        } else {

                            String sorov2 = "";
                            try {
                                sorov2 = Splash.getBaseUrl() + ApiEndpoints.gt_jvb + ApiEndpoints.p_s +
                                        "?user_id=" + Reg_oyna.urlEncode(user_idsi) +
                                        "&sorov_id=" + Reg_oyna.urlEncode(sorov_id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                // Each poll is a POST to sorov2 with a one-field UTF-8 form body;
                                // the request id itself travels in the URL query.
                                List<NameValuePair> params_katta = new ArrayList<>();
                                params_katta.add(new BasicNameValuePair("user_id", ""));
                                HttpClient httpClient = new DefaultHttpClient();
                                HttpPost httpPost = new HttpPost(sorov2);

                                httpPost.setEntity(new UrlEncodedFormEntity(params_katta, HTTP.UTF_8));
                                // Making HTTP Request
                                BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
                                try {
                                    // BasicResponseHandler returns the body as a string and throws
                                    // for statuses of 300 and above. The catch below turns that
                                    // into null, so an HTTP error is retried like a not-ready
                                    // answer.
                                    javob = httpClient.execute(httpPost, basicResponseHandler);
                                } finally {
                                    // A new client each time: shut its connection manager down.
                                    httpClient.getConnectionManager().shutdown();
                                }

                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                                javob = null;
                            }
                            // A failed request (null), "no" and "no_c" mean the answer is not
                            // ready yet, so wait 500 ms and poll again while the flag allows it.
                            if (javob == null || javob.equals("no") || javob.equals("no_c")) {
                                Thread.sleep(500);
                            } else {
                                try {
                                    // Any other body, even an empty one, counts as the finished
                                    // report.
                                    text = javob;
                                    return "ok";
                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                    tugadi = false;
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String s) {

            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            if (s.equals("ok")) {
                // Newlines become spaces, backslashes are dropped and backticks become double
                // quotes, so "<b class=`x`>\n" turns into "<b class="x"> ".
                String sat = text.replace("\n", " ").replace("\\", "").replace("`", "\"");

                // With a null base URL the page gets about:blank as its base, so relative links in
                // the HTML are not resolved against the server.
                webView.loadDataWithBaseURL(null, sat, "text/html", "utf-8", null);

            } else {
                if (s.equals("inter")) {
                    // Shown when the device went offline during polling; every other non-ok result
                    // gets the general error message below.
                    Snackbar.make(webView, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(webView, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
                }

            }
        }

        @Override
        protected void onCancelled() {
        }
    }

}
