/*
 * Activity with a single button that refreshes the stored agent record from the server and moves
 * on to p_r_l_o_c when the server's boshagan value is "0". onResume reads the agent id from the
 * local agent table. Pressing the button runs Get_data, which checks connectivity and calls
 * getRegInfo with that id. getRegInfo sends an asynchronous Retrofit request, and its callback
 * writes the returned fields into the agent table. onCreate also starts Splash.Check_update, and
 * onStop finishes the task's activities.
 */
package com.valmera.krember_optom.D;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.valmera.krember_optom.ApiClient;
import com.valmera.krember_optom.ApiInterface;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.RegNote;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Reg.p_r_l_o_c;
import com.valmera.krember_optom.Splash;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Dastur_blok extends AppCompatActivity {

    Button btn_saqlash;
    /**
     * Set in onResume from the agent table and sent to the server as the user id; it stays an
     * empty string if no agent row exists.
     */
    String user_idsi = "";
    /**
     * The last boshagan value received from the server; only "0" leads away from this screen.
     */
    String holati = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dastur_blok);

        btn_saqlash = (Button)findViewById(R.id.btn_saqlash);
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Get_data ab = new Get_data(Dastur_blok.this);
                // API level 11 is HONEYCOMB, so from there on the task runs on the thread pool
                // executor.
                if (Build.VERSION.SDK_INT >= 11)
                    ab.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    ab.execute();

            }
        });

        // Proqrama versiyasi eskiligini tekshirish
        Splash.Check_update ab = new Splash.Check_update(Dastur_blok.this);
        if (Build.VERSION.SDK_INT >= 11)
            ab.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            ab.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Whenever this screen stops being visible, it and the activities below it in the task
        // with the same affinity are finished, so Back cannot return to them.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so user_idsi is read before the button can be pressed; with
        // several rows, the last one wins.
        Cursor cr_agent = Splash.Mal_ulanish(Dastur_blok.this).getData("SELECT agent_id FROM " + Splash.tb_agent);
        if (cr_agent != null && cr_agent.getCount() > 0) {
            cr_agent.moveToFirst();
            do {
                user_idsi = cr_agent.getString(0);
            } while (cr_agent.moveToNext());
        }
        if (cr_agent != null) cr_agent.close();
        Splash.Mal_uzish();
    }


    private class Get_data extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog dialog;
        Get_data(Context context){this.context = context;}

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

        protected String doInBackground(String... arg0) {
            // Paired with the Splash.Mal_uzish call in onPostExecute.
            Splash.Mal_ulanish(context);

            // When offline the task returns "inter", which shows the weak-connection snackbar.
            if (Splash.isOnline(context)) {

                // Agent malumotlarini olish
                getRegInfo(user_idsi);

                // enqueue returns at once, so "ok" comes back and the dialog closes before the
                // server answers; the answer is handled later in the Retrofit callback.
                return "ok";
            } else
                return "inter";
        }

        protected void onPostExecute(String result) {

            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }


            Splash.Mal_uzish();
            if (result.equals("no")){
                Snackbar.make(btn_saqlash, R.string.yuklanishda_xatolik_boldi, Snackbar.LENGTH_SHORT).show();
            } else if (result.equals("inter")){
                Snackbar.make(btn_saqlash, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            } else if (result.equals("no_c")){
                Snackbar.make(btn_saqlash, R.string.yuklanishda_xatolik_boldi, Snackbar.LENGTH_SHORT).show();
            }

        }
    }

    // User information
    void getRegInfo(String tg_id) {

        // Retrofit on Android delivers onResponse on the main thread, which lets the callback show
        // a Snackbar and start an activity.
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<RegNote> call1 = apiInterface.gt_usr(tg_id);
        call1.enqueue(new Callback<RegNote>() {
            @Override
            public void onResponse(Call<RegNote> call, Response<RegNote> response) {
                // Only a successful HTTP response with a body whose success flag is true changes
                // anything; other answers leave the local record and the screen as they are.
                if (response.isSuccessful() && response.body()!= null) {
                    if (response.body().getSuccess()) {

                        // User ma'lumotlarini yozib olish
                        String query_info = "UPDATE " + Splash.tb_agent + " SET agent_id = ?,fio = ?, boshagan = ?, parol = ?, regionlar = ?, kontrlar = ?, gruppalar = ?, brendlar = ?, telefon = ?";
                        try {
                            Splash.databaseHelper.m_q_sh_10_t_k(response.body().getAgent_id(),response.body().getFio(),
                                    response.body().getBoshagan(), response.body().getParol(), response.body().getRegion_id(), response.body().getKontr_id(),
                                    response.body().getGruppa_id(), response.body().getBrend_id(), response.body().getTelefon(), query_info);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Snackbar.make(btn_saqlash, R.string.yuklanishda_xatolik_boldi, Snackbar.LENGTH_SHORT).show();
                            // When the write fails, the rest is skipped, so holati keeps its old
                            // value and the screen does not move on.
                            return;
                        }
                        holati = response.body().getBoshagan();
                        // "0" opens p_r_l_o_c, clearing activities above an existing copy, and
                        // finishes this activity; any other value keeps the user here.
                        if (holati.equals("0")) {
                            Intent intent = new Intent(Dastur_blok.this, p_r_l_o_c.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<RegNote> call, Throwable t) {
            }
        });

    }

}
