/*
 * Fetches a server-built HTML report and shows it in a WebView, using filters saved in the
 * "akt_sverka" preferences and the agent id read from the local database. onCreate fills the
 * fields and only then starts ReportLoader, whose doInBackground reads those fields on a worker
 * thread to build its URLs. The loader submits the request and gets back a request id. It then
 * polls a second endpoint every 500 ms until an answer arrives, the device goes offline, or the
 * progress dialog is cancelled. onPostExecute maps the outcome string to rendered HTML or to a
 * Snackbar message.
 */
package com.valmera.krember_optom.Xisobot;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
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
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shows the report by shop and region (query type 5): reads its filters from the "akt_sverka"
 * preferences, submits a request, polls for the answer and renders the returned HTML.
 */
public class Xisobot_web_dt extends AppCompatActivity {

    WebView webView;
    /**
     * A missing preference key leaves its field as "". user_idsi also stays "" when the agent
     * table has no rows.
     */
    String sana_1 = "", sana_2 = "", dok_id, dok_nomi, reg_id, reg_nomi, user_idsi = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xisobot_web);

        webView = findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);


        SharedPreferences sp = getSharedPreferences("akt_sverka", MODE_PRIVATE);
        sana_1 = sp.getString("sana1", "");
        sana_2 = sp.getString("sana2", "");
        reg_id = sp.getString("reg_id", "");
        reg_nomi = sp.getString("reg_nomi", "");
        dok_id = sp.getString("dok_id", "");
        dok_nomi = sp.getString("dok_nomi", "");


        // With several rows the loop overwrites user_idsi each time, so the last row's agent_id
        // wins. A null cursor or zero rows leaves it "".
        Cursor usr = Splash.Mal_ulanish(this).getData("SELECT agent_id FROM " + Splash.tb_agent);
        if (usr != null) {
            if (usr.getCount() > 0) {
                usr.moveToFirst();
                do {
                    user_idsi = usr.getString(0);
                } while (usr.moveToNext());
            }
            usr.close();
        }
        Splash.Mal_uzish();

        AsyncTask<String, String, String> getReport = new ReportLoader(this);
        // From Honeycomb on, execute() runs tasks one at a time on a serial executor. The thread
        // pool lets this long polling task run without queuing behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getReport.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            getReport.execute();

    }

    /**
     * Results: "ok" means text holds the report, and "inter" means connectivity dropped while
     * polling. "no" covers every other failure, including a rejected submission and an interrupted
     * sleep.
     */
    private class ReportLoader extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        /**
         * Loop flag for polling. The cancel listener clears it on the UI thread while
         * doInBackground checks it, so a cancel takes effect only at the next loop check, after
         * any request or sleep in progress.
         */
        boolean tugadi = true;
        /**
         * Holds the latest polling response, or null after a failed request.
         */
        String javob = "";
        String text = "";

        Context context;

        ReportLoader(Context con) {
            context = con;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // The dialog stays cancelable with the back key, and that is how the user stops
                // the polling loop, because touches outside are ignored.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
        }

        @Override
        protected String doInBackground(String... args) {
            // The submit URL sends sorov_turi=5 and the four filters joined with '#'. For example,
            // sana_1 "A", sana_2 "B", dok_id "3" and reg_id "7" give sorov_izox "A#B#3#7" before
            // urlEncode.
            try {
                // SVERKA UCHUN URL
                String sorov = Splash.getBaseUrl() + ApiEndpoints.in_svl + ApiEndpoints.p_s
                        + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_turi=5&sorov_izox=" + Reg_oyna.urlEncode(sana_1 + "#" + sana_2 + "#" + dok_id + "#" + reg_id);
                String sorov_id = "";
                try {
                    // If this throws, sorov_id stays "", and the check below treats that like a
                    // rejected submission.
                    sorov_id = Reg_oyna.fetchText(sorov);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null, empty, "no" or "no_c" reply means no request id was issued. The loop is
                // then skipped and the method returns "no".
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    // Poll for the answer until it arrives or the dialog is cancelled
                    while (tugadi) {
                        // Connectivity is checked on every pass, so going offline ends polling
                        // with "inter" rather than "no".
                        if (!Splash.isOnline(context)) {
                            return "inter";
                        }
                        try {
                            try {
                                sorov = Splash.getBaseUrl() + ApiEndpoints.gt_jvb + ApiEndpoints.p_s
                                    + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_id=" + Reg_oyna.urlEncode(sorov_id);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                sorov = "";
                            }
                            List<NameValuePair> params = new ArrayList<>();
                            // The form body carries only an empty user_id field, while the real id
                            // travels in the query string.
                            params.add(new BasicNameValuePair("user_id", ""));
                            HttpClient httpclient = new DefaultHttpClient();
                            HttpPost httppost = new HttpPost(sorov);
                            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            ResponseHandler<String> responseHandler = new BasicResponseHandler();
                            // BasicResponseHandler throws on status 300 and above; the error is
                            // logged, and the pass counts as not ready.
                            try {
                                javob = httpclient.execute(httppost, responseHandler);
                            } finally {
                                // A new client each time: shut its connection manager down.
                                httpclient.getConnectionManager().shutdown();
                            }
                        } catch (Exception ex) {
                            Reg_oyna.XATOLIK_YOZISH(ex);
                            javob = null;
                        }

                        // Any answer other than "no" and "no_c", an empty one included, is taken
                        // as the finished report; null, "no" and "no_c" mean not ready yet, so
                        // wait 500 ms.
                        if (javob != null && !javob.equals("no") && !javob.equals("no_c")) {
                            try {
                                text = javob;
                                return "ok";
                            } catch (Exception ex) {
                                Reg_oyna.XATOLIK_YOZISH(ex);
                                tugadi = false;
                            }
                        } else {
                            // An interrupt during this sleep throws to the outer catch, which logs
                            // it and returns "no".
                            Thread.sleep(500);
                        }
                    }
                }
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String str) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
            // str is never null here, because doInBackground returns only the literals "ok",
            // "inter" or "no".
            if (str.equals("ok")) {
                // Newlines become spaces, every backslash is dropped and backticks become double
                // quotes. So a fragment like <td class=`x`>\"a\"</td> ends up as <td
                // class="x">"a"</td>.
                text = text.replace("\n", " ");
                text = text.replace("\\", "");
                text = text.replace("`", "\"");
                // The HTML is loaded from the string itself, with no base URL or history URL.
                webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
            } else if (str.equals("inter")) {
                Snackbar.make(webView, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(webView, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
        }

    }
}
