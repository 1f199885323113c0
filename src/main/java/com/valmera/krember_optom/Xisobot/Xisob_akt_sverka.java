/*
 * Shows one shop's report over a date range. On each resume it reads the filter from the
 * akt_sverka preferences and the agent id from the local agent table. A background task then posts
 * a request, gets back a request id and polls for the answer every 500 ms. Polling stops when the
 * answer arrives, the network drops or the progress dialog is cancelled. The answer fills three
 * debit/kredit total pairs and the rows of xisob_list, which the adapter shows; all UI changes
 * happen in onPostExecute on the main thread.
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
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Splash;
import com.valmera.krember_optom.m_s_y_q_l.ApiEndpoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Xisob_akt_sverka extends AppCompatActivity {

    /**
     * Shared with the adapter by reference; only onPostExecute changes it, and it calls
     * notifyDataSetChanged right after.
     */
    ArrayList<Xisob_akt_list> xisob_list = new ArrayList<>();
    Xisob_akt_adapter adapter ;
    ListView listView;

    TextView txt_oyna_sana, txt_dokon_nomi, txt_oborot_kredit, txt_oborot_debit, txt_oxirgi_debit, txt_oxirgi_kredit, txt_bosh_debit, txt_bosh_kredit;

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
        setContentView(R.layout.activity_xisob_akt_sverka);
        listView = findViewById(R.id.listView);
        txt_oyna_sana = findViewById(R.id.txt_oyna_sana);
        txt_dokon_nomi = findViewById(R.id.txt_dokon_nomi);
        txt_oborot_kredit = findViewById(R.id.txt_oborot_kredit);
        txt_oborot_debit = findViewById(R.id.txt_oborot_debit);
        txt_oxirgi_debit = findViewById(R.id.txt_oxirgi_debit);
        txt_oxirgi_kredit = findViewById(R.id.txt_oxirgi_kredit);
        txt_bosh_debit = findViewById(R.id.txt_bosh_debit);
        txt_bosh_kredit = findViewById(R.id.txt_bosh_kredit);

        adapter = new Xisob_akt_adapter(this, R.layout.xisob_akt_item, xisob_list);
        listView.setAdapter(adapter);
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume rather than in onCreate, so each return to this screen re-reads the
        // filter and starts a fresh load.
        SharedPreferences prefs = getSharedPreferences(
                "akt_sverka", Context.MODE_PRIVATE);
        sana_1 = prefs.getString("sana1", "");
        sana_2 = prefs.getString("sana2", "");
        reg_id = prefs.getString("reg_id", "");
        reg_nomi = prefs.getString("reg_nomi", "");
        dok_id = prefs.getString("dok_id", "");
        dok_nomi = prefs.getString("dok_nomi", "");

        Cursor cursor = Splash.Mal_ulanish(this).getData("SELECT agent_id FROM " + Splash.tb_agent);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // When the table holds several rows, the last row's agent_id wins.
            do {
                user_idsi = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        Splash.Mal_uzish();
        txt_oyna_sana.setText(String.format("%s  -  %s", sana_1, sana_2));
        txt_dokon_nomi.setText(String.format(getString(R.string.dokon_boyicha),dok_nomi));

        LoadAktReportTask loadAktReport = new LoadAktReportTask(this);
        // On Honeycomb and later, the thread pool executor lets this task run alongside other
        // AsyncTasks instead of queuing behind them on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadAktReport.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadAktReport.execute();
        }


    }

    private class LoadAktReportTask extends AsyncTask<String,String,String>{

        Context context;

        /**
         * Raw parts of the answer, kept for onPostExecute: nach, oborot and kon are each a
         * debit|kredit pair, and strok holds the rows.
         */
        String nach = "";
        String oborot = "";
        String kon = "";
        String strok = "";
        /**
         * Filled on the background thread and copied into xisob_list only in onPostExecute.
         */
        ArrayList<Xisob_akt_list> rows = new ArrayList<>();

        /**
         * Polling flag, cleared by cancelling the dialog, going offline or an unusable answer; the
         * loop tests it only before each poll, so a cancel takes effect once the current request
         * or sleep ends.
         */
        boolean tugadi = true;

        LoadAktReportTask(Context c){
            this.context = c;
        }
        ProgressDialog dialog ;
        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // Cancelling the dialog both stops the polling and closes the whole screen, while
                // touches outside the dialog are ignored.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                        Xisob_akt_sverka.this.finish();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Request type 8, with sorov_izox built as sana_1#sana_2#dok_id; for example d1,
                // d2 and shop 15 give "d1#d2#15". The reply is the request id used for polling
                // below.
                String sorov = Splash.getBaseUrl() + ApiEndpoints.in_svl + ApiEndpoints.p_s +
                        "?user_id=" + Reg_oyna.urlEncode(user_idsi) +
                        "&sorov_turi=8" +
                        "&sorov_izox=" + Reg_oyna.urlEncode(sana_1 +"#" +sana_2 +"#" + dok_id);
                String sorov_id = "";
                try {
                    sorov_id = Reg_oyna.fetchText(sorov);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a request id (null, "", no or no_c), the task ends at once with "no" and
                // never polls.
                if (sorov_id==null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
                    return "no";
                }
                while (tugadi) {

                    if (!Splash.isOnline(context)) {
                        tugadi = false;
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
                        // If fetchText throws, javob stays "", which splits into a single part and
                        // so ends the polling with "no" rather than retrying.
                        String javob ="";
                        try {
                            javob = Reg_oyna.fetchText(sorov2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (javob==null || javob.equals("no") || javob.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            // The answer is ~-separated. Exactly three parts returns "mal"; four
                            // or more are read as nach~oborot~kon~strok, and any parts beyond the
                            // fourth are ignored.
                            List<String> malumotList = Arrays.asList(javob.split("~"));
                            if (malumotList.size() == 3) {
                                return "mal";
                            } else if (malumotList.size() > 3) {
                                try {
                                    nach = malumotList.get(0);
                                    oborot = malumotList.get(1);
                                    kon = malumotList.get(2);
                                    strok = malumotList.get(3);

                                    // Rows are ^-separated and each row is nomi|debit|kredit.
                                    // Empty rows, rows equal to "0" and rows with fewer than three
                                    // fields are skipped. A row that throws is logged and skipped
                                    // without stopping the rest.
                                    String[] strok_list = strok.split("\\^");
                                    List<String> boshList = Arrays.asList(strok_list);

                                    for (int l = 0; l<boshList.size(); l++){
                                        String s= boshList.get(l);

                                        try {
                                            if (!s.equals("") && !strok_list[l].equals("0")) {

                                                List<String> list_list = Arrays.asList(s.split("\\|"));
                                                if (list_list.size() > 2) {
                                                    // Quotes in the name become backticks. In the
                                                    // amounts, commas become dots and spaces are
                                                    // removed, so "Shop|1 200,50|0" gives debit
                                                    // "1200.50" and kredit "0".
                                                    String nomi = list_list.get(0).replace("'", "`").replace("\"", "`");
                                                    String debit = list_list.get(1).replace(",", ".").replace(" ", "");
                                                    String kredit = list_list.get(2).replace(",", ".").replace(" ", "");

                                                    rows.add(new Xisob_akt_list(nomi, debit, kredit));
                                                }

                                            }
                                        } catch (Exception e) {
                                            Reg_oyna.XATOLIK_YOZISH(e);

                                        }
                                    }
                                    // Returns "ok" even when no row survived, which gives an empty
                                    // list alongside the totals.
                                    return "ok";

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Too few parts or a parse failure ends the polling
                            tugadi = false;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached when polling stops without a result or an exception escapes; onPostExecute
            // then shows the generic error message.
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
            try {

                // Done on every outcome, so a failed load shows an empty list. The rows were
                // parsed into this task's own list and replace the shown ones here, on the UI
                // thread.
                xisob_list.clear();
                xisob_list.addAll(rows);
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // Each total is debit|kredit, so "500|0" sets 500 as debit and 0 as kredit. An empty
            // value, or one without a |, leaves that pair's TextViews as they were.
            if (s.equals("ok")) {

                if (!nach.equals("")) {
                    String[] ng = nach.split("\\|");
                    if (ng.length > 1) {
                        txt_bosh_debit.setText(ng[0]);
                        txt_bosh_kredit.setText(ng[1]);
                    }
                }
                if (!oborot.equals("")) {
                    String[] obr = oborot.split("\\|");
                    if (obr.length > 1) {
                        txt_oborot_debit.setText(obr[0]);
                        txt_oborot_kredit.setText(obr[1]);
                    }
                }
                if (!kon.equals("")) {
                    String[] knc = kon.split("\\|");
                    if (knc.length > 1) {
                        txt_oxirgi_debit.setText(knc[0]);
                        txt_oxirgi_kredit.setText(knc[1]);
                    }
                }

            }else {
                // "inter" comes from the offline check and "mal" from a three-part answer. Every
                // other result, including a load stopped by cancelling the dialog, shows the
                // generic message.
                if (s.equals("inter")) {
                    Snackbar.make(listView,R.string.internet_bn_aloqa_past,Snackbar.LENGTH_SHORT).show();
                }else if (s.equals("mal")){
                    Snackbar.make(listView, R.string.mal_topilmadi,Snackbar.LENGTH_SHORT).show();
                }else {
                    Snackbar.make(listView, R.string.malumot_yuklanishda_hatolik_qayta_xarakat,Snackbar.LENGTH_SHORT).show();
                }

            }
        }
    }

}
