/*
 * Shows the orders saved on this device for one day, with their total, and lets the user reopen or
 * delete an order through the server. onResume reads the agent id into user_id, sets the date
 * field to today and starts Get_data. Get_data groups the saved rows of Splash.tb_zakaz by order
 * number and swaps them into buyurtma_tarix_lists, the list the adapter draws. A tap stores the
 * chosen order in preferences and opens Buyurtma_tarixlari. A long press starts Update_zakaz or
 * Delete_zakaz, which send a request, poll the server for its answer, then change the local tables
 * to match.
 */
package com.valmera.krember_optom.Tarix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmera.krember_optom.Decimal_formatter;
import com.valmera.krember_optom.DbHelper;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Splash;
import com.valmera.krember_optom.m_s_y_q_l.ApiEndpoints;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Each database use in this file opens with Splash.Mal_ulanish and calls Splash.Mal_uzish on every
 * path out, error paths included, so a change here should keep that pairing.
 */
public class Buyurtma_tarix_royh extends AppCompatActivity {
    ImageView btn_back, btn_search;
    ListView listView;
    TextView txt_jami_summa,txt_sana;
    /**
     * The adapter is built on this same list object, so the list must be changed in place (clear
     * and addAll), not replaced. Only Get_data.onPostExecute changes it, on the UI thread.
     */
    ArrayList<Buyurtma_tarix_list> buyurtma_tarix_lists=new ArrayList<>();
    Buyurtma_tarix_adapter adapter;
    /**
     * Set in onResume from the agent table and read by the update and delete tasks to build their
     * URLs. It stays "" if the table has no rows.
     */
    String user_id = "";
    /**
     * Dialog id passed to showDialog and checked in onCreateDialog. The two must match, or
     * onCreateDialog returns null.
     */
    int  DatePicker_umumiy = 1;
    /**
     * Starting date of the picker, read from the calendar once in onCreate. showDialog builds a
     * managed dialog only once and then reuses it, so later openings show the last picked date,
     * not these values.
     */
    int year_x, month_x, day_x;
    /**
     * Turns the picked date into dd.MM.yyyy text, the same pattern onResume writes. Only the field
     * text changes. The list reloads only when the search button is pressed.
     */
    private DatePickerDialog.OnDateSetListener dpickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day_of_month) {
            String day_m = "", month_m = "";
            try {
                // DatePicker months are zero-based, so the value is shown as month + 1. Month 8
                // becomes "09." and month 9 becomes "10.", which is why the test is against 9, not
                // 10.
                if (month < 9) {
                    month_m = "0" + String.valueOf(month + 1) + ".";
                }
                else
                    month_m = String.valueOf(month + 1) + ".";
                // Days are one-based and get a leading zero below 10, so day 7 becomes "07." and
                // day 12 becomes "12.".
                if (day_of_month < 10) {
                    day_m = "0" + String.valueOf(day_of_month) + ".";
                }
                else
                    day_m = String.valueOf(day_of_month) + ".";
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // The year is appended with no separator after it, giving day.month.year with
            // two-digit day and month.
            String sana = day_m + month_m + String.valueOf(year);
            txt_sana.setText(sana);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyurtma_tarix_royh);

        btn_back=findViewById(R.id.btn_back);
        listView=findViewById(R.id.listView);
        txt_jami_summa=findViewById(R.id.txt_jami_summa);
        txt_sana=findViewById(R.id.txt_sana);
        btn_search=findViewById(R.id.btn_search);

        // The adapter shares buyurtma_tarix_lists, so later loads only need notifyDataSetChanged
        // to redraw.
        adapter=new Buyurtma_tarix_adapter(Buyurtma_tarix_royh.this,R.layout.buyurtma_tarix_item,buyurtma_tarix_lists);
        listView.setAdapter(adapter);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
                // Rows with an empty id get only a toast, and the update and delete menu is
                // offered only when the id is not empty.
                final Buyurtma_tarix_list list=buyurtma_tarix_lists.get(position);
                if(!list.getId().equals("")){
                    // Item index 0 runs the update path and any other index runs the delete path,
                    // so the order of this array decides which action each entry starts.
                    final CharSequence[] items = {"Ўзгартириш","Ўчириш"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Buyurtma_tarix_royh.this);
                    builder.setTitle("");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if(item==0){//update
                                Cursor c;
                                DbHelper db=Splash.Mal_ulanish(Buyurtma_tarix_royh.this);
                                // Update is refused while any order row has saqlandi = 0, meaning
                                // any unsaved order exists. An update would set this order's rows
                                // back to saqlandi = 0 and mix them with that open order.
                                c=db.getData("SELECT * FROM "+ Splash.tb_zakaz+" WHERE saqlandi = 0");
                                if(c!=null&&c.getCount()>0){
                                    Toast.makeText(getApplicationContext(), R.string.yopilmagan_zakaz_mavjud, Toast.LENGTH_LONG).show();
                                    c.close();
                                    Splash.Mal_uzish();
                                }
                                else {
                                    // The cursor is closed and the connection released before the
                                    // confirm dialog opens, so nothing stays open while the user
                                    // decides.
                                    if (c != null) c.close();
                                    Splash.Mal_uzish();
                                    new AlertDialog.Builder(Buyurtma_tarix_royh.this).setTitle(R.string.ozgartirish).setMessage(R.string.tanlangan_zakazni_ozgartirmoqchimisiz).setIcon(R.drawable.icon_update).setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The row's id is the order number sent to the server
                                            // and matched against zakaz_raqam in the local tables.
                                            Update_zakaz update_zakaz=new Update_zakaz(Buyurtma_tarix_royh.this,list.getId());
                                            // On HONEYCOMB and later the thread pool executor is
                                            // used, so this task runs in parallel and does not
                                            // wait behind other AsyncTasks on the default serial
                                            // executor.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                update_zakaz.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            } else {
                                                update_zakaz.execute();
                                            }
                                        }
                                    }).setNegativeButton(R.string.yoq, null).show();
                                }
                            }
                            else{//delete
                                new AlertDialog.Builder(Buyurtma_tarix_royh.this).setTitle(R.string.ochirish).setMessage(R.string.tanlangan_malni_ochirmoqchimisiz).setIcon(R.drawable.icon_delete).setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Deleting also asks for confirmation first, and the task
                                        // sends the order's id as in the update path.
                                        Delete_zakaz delete_zakaz=new Delete_zakaz(Buyurtma_tarix_royh.this,list.getId());
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            delete_zakaz.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            delete_zakaz.execute();
                                        }
                                    }
                                }).setNegativeButton(R.string.yoq, null).show();
                            }
                        }
                    });
                    builder.show();
                }
                else{
                    Toast.makeText(getApplicationContext(), R.string.zakaz_jonatilgan, Toast.LENGTH_LONG).show();
                }
                // Returning true consumes the long press, so the same touch does not also fire the
                // item click that opens the details screen.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click arriving while the list is empty.
                if(position>=0&&buyurtma_tarix_lists.size()>0){
                    Buyurtma_tarix_list list =buyurtma_tarix_lists.get(position);

                    // The chosen order's id, shop name and formatted sum go into the "byt_tarix"
                    // preferences. commit writes them synchronously, so they are stored before the
                    // next activity starts.
                    SharedPreferences prefs= getSharedPreferences("byt_tarix", MODE_PRIVATE);
                    SharedPreferences.Editor edit=prefs.edit();
                    edit.putString("id",list.getId());
                    edit.putString("nomi",list.getDokon_nomi());
                    edit.putString("summa",list.getSummasi());
                    edit.commit();

                    Intent intent=new Intent(Buyurtma_tarix_royh.this,Buyurtma_tarixlari.class);
                    // With CLEAR_TOP and SINGLE_TOP, if Buyurtma_tarixlari is already in the back
                    // stack, the screens above it are closed and that instance is reused instead
                    // of a new one being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches with whatever text the date field holds. The query matches it with
                // LIKE, so the text must have the dd.MM.yyyy form to find rows.
                String sana = txt_sana.getText().toString();
                Get_data get_data =new Get_data(Buyurtma_tarix_royh.this,sana);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    get_data.execute();
                }
            }
        });

        final Calendar c = Calendar.getInstance();
        year_x = c.get(Calendar.YEAR);
        month_x = c.get(Calendar.MONTH);
        day_x = c.get(Calendar.DAY_OF_MONTH);

        txt_sana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the old managed-dialog API. showDialog calls onCreateDialog with this id
                // the first time only and reuses that dialog afterwards.
                showDialog(DatePicker_umumiy);
            }
        });
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DatePicker_umumiy) {
            return new DatePickerDialog(this, dpickerListener, year_x, month_x, day_x);
        }
        return null;
    }
    /**
     * Runs on every return to this screen, including after a delete that calls recreate. The date
     * field is reset to today each time, so a date picked earlier is not kept.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Cursor c;
        DbHelper db = Splash.Mal_ulanish(Buyurtma_tarix_royh.this);
        c = db.getData("SELECT agent_id FROM " + Splash.tb_agent);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            // Every row of the agent table is read and each overwrites user_id, so with several
            // rows the last one read wins.
            do {
                user_id = c.getString(0);
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        Splash.Mal_uzish();
        // Today's date is formatted in the same dd.MM.yyyy pattern as the picker listener, so the
        // search text is the same whichever way it was set.
        String sana_bugun = new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime());
        txt_sana.setText(sana_bugun);
        Get_data get_data =new Get_data(Buyurtma_tarix_royh.this,sana_bugun);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            get_data.execute();
        }
    }
    private void  get_data(){}


    /**
     * Asks the server to reopen an order, then returns the local rows to the unsaved state. Only
     * the result "ok" closes the screen.
     */
    private class Update_zakaz  extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        /**
         * Loop flag. It turns false when the progress dialog is cancelled with the back button,
         * and the polling loop then returns "no" on its next pass.
         */
        boolean tugadi = true;
        String zakaz_raqam="";
        Update_zakaz(Context mContext,String zakaz_raqam) {
            this.context=mContext;
            this.zakaz_raqam=zakaz_raqam;
        }
        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                // Only touches outside the dialog are ignored. The dialog stays cancelable, so the
                // back button still reaches the cancel listener and stops the polling.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(Buyurtma_tarix_royh.this.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String urlString = "";
                String urlString1 = "";
                String sorov_id = "";
                String javob="";
                try {
                    // Request type 15 carries the order number. The reply sorov_id is the request
                    // id that is polled below.
                    urlString = Splash.getBaseUrl() + ApiEndpoints.in_svl + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_id) + "&sorov_turi=" + 15+"&sorov_izox="+Reg_oyna.urlEncode(zakaz_raqam);
                    sorov_id = Reg_oyna.fetchText(urlString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed first fetch leaves sorov_id as "", so that case also ends with "no" and
                // no polling starts.
                if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
                    return "no";
                }
                // Single quotes are doubled so the order number can sit inside a quoted SQL
                // literal. For example O'K becomes O''K.
                String zakaz_raqam_sql = zakaz_raqam.replace("'", "''");
                // poll the server until it answers the request
                while (true) {
                    // Checked before every request, so a cancel stops the loop within one request
                    // plus at most one 500 ms pause.
                    if(!tugadi){
                        return "no";
                    }
                    // Having no network ends the task with "inter" at once instead of polling on.
                    if(!Splash.isOnline(context))
                    {
                        return "inter";
                    }
                    try {
                        urlString1=Splash.getBaseUrl() + ApiEndpoints.gt_jvb + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_id) + "&sorov_id=" +Reg_oyna.urlEncode(sorov_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the URL cannot be built, it is left empty and the fetch is still
                        // tried. An exception there makes javob "" rather than null.
                        urlString1 = "";
                    }
                    try {
                        javob = Reg_oyna.fetchText(urlString1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        javob = "";
                    }
                    // Only null, "no" and "no_c" mean "not answered yet" and lead to another pass
                    // after a 500 ms pause. An empty reply from a failed fetch is not in this set
                    // and falls through to "xato".
                    if (javob == null || javob.equals("no") || javob.equals("no_c")) {
                        Thread.sleep(500);
                    }
                    else{
                        // Any other reply is final. The branches below all return, so the loop
                        // ends here.
                        tugadi=false;
                        if (javob.equals("ok")) {
                            String sql_del="DELETE FROM " + Splash.tb_zakaz_yangi + " WHERE zakaz_raqam = '" + zakaz_raqam_sql + "'";
                            // The UPDATE runs before the DELETE. It finds the rows by their
                            // current zakaz_raqam and sets it to 0 along with saqlandi, so these
                            // rows drop out of the saved list that Get_data shows.
                            String sql_update = "UPDATE "+ Splash.tb_zakaz+" SET saqlandi = 0, zakaz_raqam = 0 WHERE zakaz_raqam = '"+zakaz_raqam_sql+"'";
                            DbHelper db0=null;
                            try{
                                db0=Splash.Mal_ulanish(context);
                                db0.queryData(sql_update);
                                db0.queryData(sql_del);
                            }catch (Exception e){Reg_oyna.XATOLIK_YOZISH(e); Splash.Mal_uzish(); return "no";}
                            Splash.Mal_uzish();
                            return "ok";
                        }
                        else if(javob.equals("top")){
                            String sql_delete = "DELETE FROM " + Splash.tb_zakaz_yangi + " WHERE zakaz_raqam = '" + zakaz_raqam_sql + "'";
                            String sql_update = "UPDATE "+ Splash.tb_zakaz+" SET saqlandi = 0, zakaz_raqam = 0 WHERE zakaz_raqam = '"+zakaz_raqam_sql+"'";
                            DbHelper db0=null;
                            try{
                                db0=Splash.Mal_ulanish(context);
                                db0.queryData(sql_update);
                                db0.queryData(sql_delete);
                            }catch (Exception e){Reg_oyna.XATOLIK_YOZISH(e);}
                            Splash.Mal_uzish();
                            return "top";
                        }
                        else{
                            // Any other final reply, including "" from a failed fetch, becomes
                            // "xato" and the pechat_bolgan message.
                            return "xato";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when an exception escapes the inner steps, for example from
            // Thread.sleep.
            return "no";
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // Only "ok" closes the screen. Every other result keeps it open with a Snackbar.
            if(result.equals("ok")){
                finish();
            }
            else if(result.equals("inter")){
                Snackbar.make(btn_back,R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            }
            else if(result.equals("xato")){
                Snackbar.make(btn_back,R.string.pechat_bolgan, Snackbar.LENGTH_SHORT).show();
            }
            else if(result.equals("top")){
                Snackbar.make(btn_back,R.string.bazadan_topilmadi, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(btn_back,R.string.malumot_yuklanishda_hatolik_qayta_xarakat, Snackbar.LENGTH_SHORT).show();
            }
        }
        /**
         * No code in this file calls cancel() on these tasks. Stopping goes through the tugadi
         * flag, so this hook has nothing to do.
         */
        @Override
        protected void onCancelled() {}
    }

    /**
     * Asks the server to delete an order, then removes its rows from both local tables. On "ok" or
     * "top" the activity is recreated so the list reloads.
     */
    private class Delete_zakaz  extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        /**
         * Set false by cancelling the progress dialog. The polling loop checks it at the start of
         * each pass and returns "no".
         */
        boolean tugadi = true;
        String zakaz_raqam="";
        Delete_zakaz(Context mContext,String zakaz_raqam) {
            this.context=mContext;
            this.zakaz_raqam=zakaz_raqam;
        }
        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(Buyurtma_tarix_royh.this.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String urlString = "";
                String urlString1 = "";
                String sorov_id = "";
                String javob="";
                try {
                    // Request type 16 carries the order number. The reply sorov_id is the request
                    // id that is polled below.
                    urlString = Splash.getBaseUrl() + ApiEndpoints.in_svl + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_id) + "&sorov_turi=" + 16+"&sorov_izox="+ Reg_oyna.urlEncode(zakaz_raqam);
                    sorov_id = Reg_oyna.fetchText(urlString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As in the update task, a missing, empty, "no" or "no_c" request id ends the task
                // before any polling.
                if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
                    return "no";
                }
                // Doubles single quotes for the quoted SQL literals below, the same escaping the
                // update task uses.
                String zakaz_raqam_sql = zakaz_raqam.replace("'", "''");
                // poll the server until it answers the request
                while (true) {
                    if(!tugadi){
                        return "no";
                    }
                    if(!Splash.isOnline(context))
                    {
                        return "inter";
                    }
                    try {
                        urlString1=Splash.getBaseUrl() + ApiEndpoints.gt_jvb + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_id) + "&sorov_id=" + Reg_oyna.urlEncode(sorov_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                        urlString1 = "";
                    }
                    try {
                        javob = Reg_oyna.fetchText(urlString1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        javob = "";
                    }
                    // Null, "no" and "no_c" mean the answer is pending. Any other text, including
                    // "" after a failed fetch, is final.
                    if (javob == null || javob.equals("no") || javob.equals("no_c")) {
                        Thread.sleep(500);
                    }
                    else{
                        tugadi=false;
                        if (javob.equals("ok")) {
                            // Both tables are cleared for this order number. Unlike the update
                            // task, the rows in Splash.tb_zakaz are removed rather than reset.
                            String sql_del="DELETE FROM " + Splash.tb_zakaz + " WHERE zakaz_raqam = '" + zakaz_raqam_sql + "'";
                            String sql_del1="DELETE FROM " + Splash.tb_zakaz_yangi + " WHERE zakaz_raqam = '" + zakaz_raqam_sql + "'";
                            DbHelper db0=null;
                            try{
                                db0=Splash.Mal_ulanish(Buyurtma_tarix_royh.this);
                                db0.queryData(sql_del);
                                db0.queryData(sql_del1);
                            }catch (Exception e){Reg_oyna.XATOLIK_YOZISH(e); Splash.Mal_uzish(); return "no";}
                            Splash.Mal_uzish();
                            return "ok";
                        }
                        else if(javob.equals("top")){
                            // When the server answers "top", the local rows are still deleted and
                            // errors are only logged, so the local data is removed even though the
                            // server reported the order as missing.
                            String sql_delete = "DELETE FROM " + Splash.tb_zakaz + " WHERE zakaz_raqam = '" + zakaz_raqam_sql + "'";
                            String sql_delete1 = "DELETE FROM " + Splash.tb_zakaz_yangi + " WHERE zakaz_raqam = '" + zakaz_raqam_sql + "'";
                            DbHelper db0=null;
                            try{
                                db0=Splash.Mal_ulanish(Buyurtma_tarix_royh.this);
                                db0.queryData(sql_delete);
                                db0.queryData(sql_delete1);
                            }catch (Exception e){Reg_oyna.XATOLIK_YOZISH(e);}
                            Splash.Mal_uzish();
                            return "top";
                        }
                        else{
                            return "xato";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "no";
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // recreate builds a fresh instance, whose onResume reloads today's orders, so the
            // deleted order disappears from the list.
            if(result.equals("ok")){
                Toast.makeText(getApplicationContext(), R.string.ochirildi, Toast.LENGTH_SHORT).show();
                recreate();
            }
            else if(result.equals("inter")){
                Snackbar.make(btn_back,R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            }
            else if(result.equals("xato")){
                Snackbar.make(btn_back,R.string.pechat_bolgan, Snackbar.LENGTH_SHORT).show();
            }
            else if(result.equals("top")){
                Snackbar.make(btn_back,R.string.bazadan_topilmadi, Snackbar.LENGTH_SHORT).show();
                // Recreated as well, because the local rows were deleted on this path too.
                recreate();
            } else {
                Snackbar.make(btn_back,R.string.malumot_yuklanishda_hatolik_qayta_xarakat, Snackbar.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onCancelled() {}
    }

    /**
     * Loads the saved orders whose time contains the given date text, groups them by order number,
     * and adds up their sums. Rows are gathered into a list owned by the task and copied into the
     * adapter's list only on the UI thread.
     */
    private class Get_data extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog dialog;
        /**
         * Running total of all grouped sums. A load with no matching rows leaves it 0, and 0 is
         * then shown.
         */
        long jami_summa=0;
        ArrayList<Buyurtma_tarix_list> rows = new ArrayList<>();
        String sana="";
        Get_data(Context mContext,String sana) {
            this.context = mContext;
            this.sana=sana;
        }
        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // Unlike the update and delete tasks, this dialog cannot be cancelled, so the
                // loading dialog stays until the load finishes.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(Buyurtma_tarix_royh.this.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                DbHelper db=null;
                try {
                    db=Splash.Mal_ulanish(context);
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    Splash.Mal_uzish();
                    return "no";
                }
                try {
                    // Only rows with saqlandi = 1 are read, and the date matches anywhere inside
                    // vaqti. Rows of one order collapse into one line with their summed amount:
                    // two rows of the same order with 100 and 250 give one line of 350. Newest Id
                    // comes first.
                    Cursor c = db.getData("SELECT zakaz_raqam, kontr_nomi, vaqti, SUM(summa) FROM " + Splash.tb_zakaz + " WHERE saqlandi = 1 AND vaqti LIKE '%" + sana.replace("'", "''") + "%' GROUP BY zakaz_raqam ORDER BY Id DESC");
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        do {
                            String zakaz_raqam = c.getString(0);
                            String kontr_nomi = c.getString(1);
                            String vaqti = c.getString(2);
                            long summa=0;
                            try {
                                // If the sum cannot be read as a long, it stays 0 for this line
                                // and adds nothing to the total.
                                summa = c.getLong(3);
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }
                            try {
                                jami_summa = jami_summa+ summa;
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }
                            // The sum is stored as formatted text, while the raw long value feeds
                            // jami_summa.
                            rows.add(new Buyurtma_tarix_list(
                                    zakaz_raqam,
                                    kontr_nomi,
                                    Decimal_formatter.getDecimalFormattedString(summa + ""),
                                    vaqti
                            ));
                        } while (c.moveToNext());
                    }
                    if (c != null) c.close();
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // Reached on every path that opened the connection, so it is always released before
            // the task ends.
            Splash.Mal_uzish();
            // The result string is the same on every path, and onPostExecute does not read it.
            return "no";
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // The total is formatted the same way as each row's sum.
            txt_jami_summa.setText(Decimal_formatter.getDecimalFormattedString(jami_summa+""));
            // The rows of this load replace the shown ones here, on the UI thread, so a search
            // replaces the rows instead of appending to them.
            buyurtma_tarix_lists.clear();
            buyurtma_tarix_lists.addAll(rows);
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }
    }

}
