/*
 * Fragment that shows, in a grid, the product groups the stored agent may use, and opens
 * Brend_oyna for a tapped group. onCreateView reads the allowed group ids from the agent table. If
 * there are any, Get_data loads the matching groups from the group table in the background and
 * hands them to the grid's adapter on the UI thread. The tapped group's id and name reach the next
 * screen through the "tvr_mn" shared preferences, not through the intent.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Splash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Tovarlar_gruppa extends Fragment {
    GridView gridView;

    /**
     * The adapter was built on this list object, so it must be changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    ArrayList<Gruppa_list> gruppa_list = new ArrayList<>();
    Gruppa_adapter adapter;

    String dok_id = "", dok_nomi = "", reg_id = "";
    /**
     * Allowed group ids from the agent record; when it is empty, no group is loaded.
     */
    List<String> gruppalar = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_tovarlar_gruppa, container, false);

        gridView = rootView.findViewById(R.id.grid_view);
        adapter = new Gruppa_adapter(getContext(), R.layout.tovar_gruppa_item, gruppa_list);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while the list is still empty, for example before Get_data has
                // finished.
                if (gruppa_list.size() > 0 && position >= 0){
                    Gruppa_list gruppa = gruppa_list.get(position);
                    SharedPreferences.Editor editor = getContext().getSharedPreferences("tvr_mn", Context.MODE_PRIVATE).edit();
                    editor.putString("id", gruppa.getId());
                    editor.putString("nomi", gruppa.getNomi());
                    // commit writes synchronously, so the values are stored before Brend_oyna
                    // starts and reads them.
                    editor.commit();

                    // CLEAR_TOP with SINGLE_TOP reuses an existing Brend_oyna in the task instead
                    // of stacking another copy.
                    Intent intent = new Intent(getContext(), Brend_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

        // agent malumotlari
        Cursor cr_agent = Splash.Mal_ulanish(getContext()).getData("SELECT gruppalar FROM " + Splash.tb_agent);
        if (cr_agent != null && cr_agent.getCount() > 0) {
            cr_agent.moveToFirst();
            do {
                // The column holds ids joined by ":", so "3:7:12" becomes ["3", "7", "12"]. When
                // several agent rows exist, the last one read wins. Arrays.asList yields a
                // fixed-size list, which is only read afterwards.
                gruppalar = Arrays.asList(cr_agent.getString(0).split(":"));
            } while (cr_agent.moveToNext());
            cr_agent.close();
        }
        // Mal_uzish runs on every path here, including when the cursor is null.
        Splash.Mal_uzish();

        if (gruppalar.size() > 0){  // Gruppalarni lokal bazadan olish
            // The task starts only when at least one allowed id was found; with no agent groups
            // the grid stays empty and no message appears.
            Get_data get_data = new Get_data(getContext());
            // From HONEYCOMB on, the thread pool executor lets this task run alongside other
            // AsyncTasks instead of waiting in the serial queue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                get_data.execute();
        }

        // The order document fields are read after the load starts and do not affect the grid.
        SharedPreferences sh_byrtm = getContext().getSharedPreferences("byrtm", Context.MODE_PRIVATE);
        dok_id = sh_byrtm.getString("dok_id", "");
        dok_nomi = sh_byrtm.getString("dok_nomi", "");
        reg_id = sh_byrtm.getString("reg_id", "");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Collects rows into its own list off the UI thread and touches gruppa_list only in
     * onPostExecute.
     */
    private class Get_data extends AsyncTask<String, String, String>{
        ProgressDialog dialog;
        Context context;
        ArrayList<Gruppa_list> rows = new ArrayList<>();
        Get_data(Context context){this.context = context;}

        @Override
        protected void onPreExecute() {
            try{
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            }catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }

        }

        @Override
        protected String doInBackground(String... params) {
            try{
                Cursor cr_gruppalar = Splash.Mal_ulanish(context).getData("SELECT Id, gruppa_id, nomi FROM " + Splash.tb_gruppa);
                if (cr_gruppalar != null && cr_gruppalar.getCount() > 0) {
                    cr_gruppalar.moveToFirst();
                    do {
                        String idsi_gruppa_id = cr_gruppalar.getString(1);
                        String nomi_gruppa_id = cr_gruppalar.getString(2);

                        // List.contains compares with equals, so a gruppa_id must match a stored
                        // id exactly as text.
                        if (gruppalar.contains(idsi_gruppa_id)){
                            rows.add(new Gruppa_list(idsi_gruppa_id, nomi_gruppa_id));
                        }

                    } while (cr_gruppalar.moveToNext());
                    cr_gruppalar.close();
                    Splash.Mal_uzish();
                    // Returns "ok" whenever the group table has rows, even if none matched; in
                    // that case the grid becomes empty and no message appears.
                    return "ok";
                } else {
                    Splash.Mal_uzish();
                    // An empty group table and any exception both end as "no", which shows the
                    // not-found snackbar.
                    return "no";
                }
            } catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
                Splash.Mal_uzish();
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            try{
                // The dialog is null if onPreExecute failed to build it.
                if (dialog != null){
                    dialog.dismiss();
                }
            } catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            try{
                // The rows read in the background replace the shown list here, on the UI thread,
                // so a repeated load does not duplicate groups.
                gruppa_list.clear();
                gruppa_list.addAll(rows);
                // Adapterni malumotlarni ko'rsatish
                adapter.notifyDataSetChanged();
            } catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            if (result.equals("no")){
                Snackbar.make(gridView, R.string.mal_topilmadi, Snackbar.LENGTH_SHORT).show();
            } else if (result.equals("inter")){
                Snackbar.make(gridView, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
