/*
 * Shows the lines of one stored order. On each resume it reads the order's id, shop name and total
 * from the "byt_tarix" preferences and shows the name and total. It then starts a background task
 * that loads the order's lines from the local database. The task joins the order lines with goods
 * and brands to get each line's brand and group, and sorts the lines by group. Rows are gathered
 * inside the task and handed to the shown list only in onPostExecute, on the UI thread.
 */
package com.valmera.krember_optom.Tarix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.krember_optom.Korzina.Korzina_adapter;
import com.valmera.krember_optom.Korzina.Korzina_list;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Splash;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Buyurtma_tarixlari extends AppCompatActivity {
    /**
     * The list that backs the adapter. It is changed only in onPostExecute.
     */
    ArrayList<Korzina_list> korzina_list = new ArrayList<>();
    ListView listView;
    Korzina_adapter adapter;
    TextView txt_oyna_nomi, txt_summa;
    final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * Set in onResume before the task starts, and read by the task's query.
     */
    String dok_id = "";
    String jami_summa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyurtma_tarixlari);

        listView = findViewById(R.id.listView);
        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);
        txt_summa = findViewById(R.id.txt_summa);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A missing key comes back as an empty string, not null, so the setText calls below never
        // get null from here.
        SharedPreferences sp1 = getSharedPreferences("byt_tarix", MODE_PRIVATE);
        dok_id = sp1.getString("id", "");
        String dokon_nomi = sp1.getString("nomi", "");
        jami_summa = sp1.getString("summa", "");

        // The total is the stored text as it was saved. It is not recomputed from the loaded
        // lines.
        txt_summa.setText(jami_summa);
        txt_oyna_nomi.setText(dokon_nomi);

        Get_data get_data = new Get_data(this);
        // From API 11 on, execute() runs tasks one after another, so the thread pool lets this
        // load run alongside other tasks. Each resume starts a fresh task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            get_data.execute();
    }

    private class Get_data extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        /**
         * Filled on the background thread. The activity's list is not touched until onPostExecute
         * copies these rows.
         */
        ArrayList<Korzina_list> rows = new ArrayList<>();

        Get_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // If the dialog cannot be built, the error is logged and the load goes on with
                // dialog left null. onPostExecute checks for that.
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Quotes are doubled so the stored id cannot break out of the SQL literal
                Cursor cur = Splash.Mal_ulanish(context).getData("SELECT zak.Id, zak.tovar_id, zak.nomi, zak.soni, zak.narxi, zak.qaysi, zak.vaqti, " +
                        "zak.summa, br.brend_id, br.gruppa_id FROM " + Splash.tb_zakaz + " AS zak LEFT JOIN "
                        + Splash.tb_tovar + " AS tov ON zak.tovar_id = tov.tovar_id LEFT JOIN " + Splash.tb_brend +
                        " AS br ON tov.brend_id = br.brend_id WHERE zak.zakaz_raqam = '" + dok_id.replace("'", "''") + "' ORDER BY br.gruppa_id");
                // Lines are read only when the query returns at least one row. Because of the LEFT
                // JOINs, a line with no matching good or brand still appears, with null brend_id
                // and gruppa_id.
                if (cur != null && cur.getCount() > 0) {
                    // The do-while reads the current row before it moves, so the cursor must first
                    // be placed on row one.
                    cur.moveToFirst();
                    do {
                        String id = cur.getString(0);
                        String tovar_id = cur.getString(1);
                        String nomi = cur.getString(2);
                        String soni = cur.getString(3);
                        String narx = cur.getString(4);
                        String qaysi_rasm = cur.getString(5);
                        String time = cur.getString(6);
                        String summa = cur.getString(7);
                        String brend_id = cur.getString(8);
                        String gruppa_id = cur.getString(9);

                        // The constructor's argument order is not the SELECT order: the name comes
                        // before tovar_id, and the image field comes after the sum. Swapping
                        // arguments here would mix fields up without any error.
                        rows.add(new Korzina_list(id, nomi, tovar_id, soni, narx, "" + summa, qaysi_rasm, time, gruppa_id, brend_id, "0"));
                    } while (cur.moveToNext());
                    cur.close();

                    // The connection is released before returning on this path as well as on the
                    // empty path and the error path.
                    Splash.Mal_uzish();

                    return "ok";
                }
                if (cur != null) cur.close();
                Splash.Mal_uzish();
                return "no";

            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                Splash.Mal_uzish();

                return "no";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A failed dismiss is logged, and the list is still updated below.
                if (dialog != null) dialog.dismiss();
            } catch (final Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // The lines of this load replace the shown ones here, on the UI thread, so repeated
            // resumes do not append the same lines twice. A new adapter replaces the old one after
            // every load. This also runs on "no", which shows an empty list.
            korzina_list.clear();
            korzina_list.addAll(rows);
            adapter = new Korzina_adapter(Buyurtma_tarixlari.this, R.layout.korzina_item, korzina_list);
            listView.setAdapter(adapter);
        }
    }
}
