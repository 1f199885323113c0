/*
 * Lists every stored payment with its shop name and shows the total of all cash and transfer sums.
 * onCreate binds the adapter to a list field once. Each onResume reads the agent table and then
 * starts a background task. The task calls get_data, which queries payments joined with
 * contractors, formats each sum for display and adds the parsed values into the task's own total.
 * onPostExecute copies the rows and the total into the activity and refreshes the list, so the
 * shared list changes only on the UI thread.
 */
package com.valmera.krember_optom.Tarix;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.krember_optom.Decimal_formatter;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Splash;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Tolov_tarix_oyna extends AppCompatActivity {
    /**
     * This is the same object the adapter received in onCreate. It must be cleared and refilled,
     * never reassigned, or the adapter keeps showing the old list.
     */
    ArrayList<Tolov_tarix_list> tolov_tarix_list = new ArrayList<>();
    ListView listView;
    Tolov_tarix_adapter adapter;
    TextView txt_summa;
    final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    String user_id = "";

    /**
     * Copied from the task's total in onPostExecute. The task's own jami_summa field hides this
     * one inside Get_data.
     */
    double jami_summa = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tolov_tarix_oyna);

        // znachkalar
        listView = findViewById(R.id.listView);
        txt_summa = findViewById(R.id.txt_summa);

        // The adapter is bound once to the still-empty list. Later loads only notify it.
        adapter = new Tolov_tarix_adapter(Tolov_tarix_oyna.this, R.layout.tolov_tarix_item, tolov_tarix_list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each row overwrites user_id, so with several agent rows the last one returned is kept.
        Cursor cur = Splash.Mal_ulanish(this).getData("SELECT agent_id FROM " + Splash.tb_agent);
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                user_id = cur.getString(0);
            } while (cur.moveToNext());
        }
        if (cur != null) cur.close();
        // The connection is closed before the task starts, and get_data opens it again through
        // Mal_ulanish.
        Splash.Mal_uzish();

        Get_data get_data = new Get_data(Tolov_tarix_oyna.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            get_data.execute();
    }

    private class Get_data extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        ArrayList<Tolov_tarix_list> rows = new ArrayList<>();
        /**
         * Inside Get_data, a bare jami_summa means this field. Each new task starts again from 0,
         * so reloading does not add to an old total.
         */
        double jami_summa = 0;

        Get_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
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
                // Passing the task makes get_data write into this task's rows and total instead of
                // the activity's shared list.
                get_data(this);
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // Runs whether the query succeeded or failed, so the connection is released on every
            // path.
            Splash.Mal_uzish();

            // The result is not read. onPostExecute applies whatever rows were gathered, which is
            // only some of them if get_data stopped partway on an exception.
            return "no";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog != null) dialog.dismiss();
            } catch (final Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // The rows and total of this load replace the shown ones here, on the UI thread, so a
            // second resume does not double the rows or the sum.
            Tolov_tarix_oyna.this.jami_summa = jami_summa;
            tolov_tarix_list.clear();
            tolov_tarix_list.addAll(rows);
            try {
                // The adapter holds the same list object, so notifying is enough to show the new
                // rows.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            try {
                // "#.##" keeps at most two decimals and drops trailing zeros. For example, 1000 +
                // 500.456 = 1500.456 becomes "1500.46", and 1500.0 becomes "1500". The separator
                // follows the default locale. The result then goes to Decimal_formatter, and if
                // that throws, the plain text is shown.
                txt_summa.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", decimalFormat.format(jami_summa))));
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                txt_summa.setText(String.format("%s", decimalFormat.format(jami_summa)));
            }
        }
    }

    private void get_data(Get_data task) {
        try {
            // The LEFT JOIN keeps payments whose kontr_id matches no contractor, with a null shop
            // name. Rows come out in ascending Id order.
            Cursor cur = Splash.Mal_ulanish(getApplicationContext()).getData("SELECT tolov.Id, dok.nomi, tolov.vaqti, tolov.summa, tolov.izox , tolov.summa_perech FROM "
                    + Splash.tb_tolov + " AS tolov LEFT JOIN " + Splash.tb_kontr + " AS dok ON tolov.kontr_id = dok.kontr_id ORDER BY tolov.Id ASC");
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    String id = cur.getString(0);
                    String dok_nomi = cur.getString(1);
                    String vaqti = cur.getString(2);
                    String summa = cur.getString(3);
                    String summa_perech = cur.getString(5);
                    // Both start at 0, so an empty or unparseable sum adds nothing to the total.
                    double summa1 = 0;
                    double summa2 = 0;
                    String summa_perech_format = "0";

                    try {
                        // Spaces are removed and commas become dots before parsing. For example,
                        // "1 250,5" becomes "1250.5", which parses to 1250.5.
                        if (summa != null && !summa.equals(""))
                            summa1 = Double.parseDouble(summa.replace(" ", "").replace(",", "."));
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                    try {
                        if (summa_perech != null && !summa_perech.equals(""))
                            summa2 = Double.parseDouble(summa_perech.replace(" ", "").replace(",", "."));
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }

                    // The total covers cash plus transfer for every row. Rows (1000, 500) and
                    // (200, empty) give 1700.
                    task.jami_summa += summa1 + summa2;

                    // A missing or empty sum is shown as "0". A formatting failure leaves the raw
                    // text.
                    String summa_format = summa;
                    if (summa == null || summa.equals(""))
                        summa_format = "0";
                    else
                        try {
                            summa_format = Decimal_formatter.getDecimalFormattedString(summa);
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                    // A missing or empty transfer sum stays "0". A formatting failure shows the raw
                    // text.
                    if (summa_perech != null && !summa_perech.equals(""))
                        try {
                            summa_perech_format = Decimal_formatter.getDecimalFormattedString(summa_perech);
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                            summa_perech_format = summa_perech;
                        }

                    // Uses the display constructor with the formatted strings. The raw values
                    // survive only in the total.
                    task.rows.add(new Tolov_tarix_list(id, dok_nomi, summa_format, summa_perech_format, vaqti));

                } while (cur.moveToNext());
            }
            // Only the cursor is closed here. The caller closes the connection.
            if (cur != null) cur.close();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }
}
