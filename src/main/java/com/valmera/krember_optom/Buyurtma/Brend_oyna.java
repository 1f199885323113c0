/*
 * Lists the Splash.tb_brend rows of one group in a grid, limited to the ids the agent record
 * allows, and opens Tovarlar_royhat for the one tapped. Each onResume reads the group id and name
 * from the "tvr_mn" preferences and the agent's allowed ids, then starts Get_data, which queries
 * in the background, keeps allowed rows and swaps them into brend_list on the UI thread.
 * brend_list is shared by reference with the adapter and the click handler, so a tap reads the
 * same rows the grid shows. A tap writes the chosen row to the "tvr_brnd" preferences before
 * starting the next screen.
 */
package com.valmera.krember_optom.Buyurtma;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Splash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Brend_oyna extends AppCompatActivity {
    TextView txt_oyna_nomi;
    ImageView btn_back;
    GridView gridView;

    Brend_adapter adapter;

    /**
     * Shared with Brend_adapter by reference; only onPostExecute replaces its contents, so it
     * changes only on the UI thread.
     */
    ArrayList<Brend_list> brend_list = new ArrayList<>();

    String gruppa_id = "";
    String gruppa_nomi = "";

    /**
     * Starts empty and, being a field, keeps the ids read on an earlier resume if a later agent
     * query returns no rows.
     */
    List<String> brendlar = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tovarlar_brend);

        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);
        btn_back = findViewById(R.id.btn_back);
        gridView = findViewById(R.id.grid_view);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Brend_oyna.this.finish();
            }
        });

        adapter = new Brend_adapter(this, R.layout.tovar_gruppa_item, brend_list);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores taps while the list is empty or when the position is negative.
                if (brend_list.size() > 0 && i >= 0) {
                    Brend_list brend = brend_list.get(i);

                    SharedPreferences.Editor editor = getSharedPreferences("tvr_brnd", MODE_PRIVATE).edit();
                    editor.putString("id", brend.getBrend_id());
                    editor.putString("nomi", brend.getNomi());
                    editor.putString("summa_1", brend.getSumma_1());
                    editor.putString("summa_2", brend.getSumma_2());
                    editor.putString("foiz_1", brend.getFoiz_1());
                    editor.putString("foiz_2", brend.getFoiz_2());
                    // commit writes synchronously, so the values are stored before Tovarlar_royhat
                    // is started.
                    editor.commit();

                    // CLEAR_TOP with SINGLE_TOP reuses a Tovarlar_royhat already in the task,
                    // removing the activities above it and handing it this intent, instead of
                    // stacking a new copy.
                    Intent intent = new Intent(Brend_oyna.this, Tovarlar_royhat.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once in onCreate, so a group chosen elsewhere is picked
        // up when this screen comes back to the front.
        SharedPreferences sharedPreferences = getSharedPreferences("tvr_mn", MODE_PRIVATE);
        gruppa_id = sharedPreferences.getString("id", "");
        gruppa_nomi = sharedPreferences.getString("nomi", "");
        txt_oyna_nomi.setText(gruppa_nomi);

        // Brands allowed for the agent, stored colon-separated
        Cursor cursor = Splash.Mal_ulanish(Brend_oyna.this)
                .getData("SELECT brendlar FROM " + Splash.tb_agent);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Each row overwrites brendlar, so with several agent rows only the last row's ids are
            // kept; "3:7" becomes the fixed-size list [3, 7].
            do {
                brendlar = Arrays.asList(cursor.getString(0).split(":"));
            } while (cursor.moveToNext());
        }
        Splash.Mal_uzish();

        // When no ids have been read, no load starts and the grid keeps whatever it showed before.
        if (brendlar.size() > 0) {
            Brend_oyna.Get_data get_data = new Brend_oyna.Get_data(Brend_oyna.this);
            // From HONEYCOMB on, execute runs tasks one at a time; the thread pool lets this load
            // run beside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                get_data.execute();
            }
        }
    }

    private class Get_data extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog dialog;
        /**
         * Filled off the UI thread and handed over only in onPostExecute, so the adapter's list is
         * never touched from the worker.
         */
        ArrayList<Brend_list> rows = new ArrayList<>();

        Get_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // Neither back nor a tap outside closes the dialog; it stays until onPostExecute
                // dismisses it.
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
                Cursor cursor = Splash.Mal_ulanish(context)
                        .getData("SELECT Id, brend_id, nomi, soni, summa_1, summa_2, foiz_1, foiz_2 " +
                                "FROM " + Splash.tb_brend + " WHERE gruppa_id = '" + gruppa_id.replace("'", "''") + "'");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String brnd_id = cursor.getString(1);
                        String brnd_nm = cursor.getString(2);
                        String brnd_sn = cursor.getString(3);
                        String brnd_sm1 = cursor.getString(4);
                        String brnd_sm2 = cursor.getString(5);
                        String brnd_f1 = cursor.getString(6);
                        String brnd_f2 = cursor.getString(7);

                        // Keeps a row only if its brend_id appears in brendlar, by exact string
                        // match; with brendlar [3, 7], a row with id 5 is skipped.
                        if (brendlar.indexOf(brnd_id) >= 0) {
                            rows.add(new Brend_list(gruppa_id, brnd_id, brnd_nm, brnd_sn, brnd_sm1, brnd_sm2, brnd_f1, brnd_f2));
                        }
                    } while (cursor.moveToNext());
                } else {
                    // Splash.Mal_uzish is called on each exit path, whether empty, successful or
                    // failed, after the cursor is last read.
                    Splash.Mal_uzish();
                    return "no";
                }
                Splash.Mal_uzish();
                // "ok" is returned even when no row passed the id check, so an empty grid then
                // appears without a message.
                return "ok";
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                Splash.Mal_uzish();
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog != null) dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            try {
                // Each load fills its own rows, which replace the shown list here on the UI
                // thread, so a repeated resume does not append duplicates to the earlier rows.
                brend_list.clear();
                brend_list.addAll(rows);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // "no" covers both an empty query result and a caught exception.
            if (s.equals("no")) {
                Snackbar.make(gridView, R.string.mal_topilmadi, Snackbar.LENGTH_SHORT).show();
            } else if (s.equals("inter")) {
                Snackbar.make(gridView, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
