/*
 * Shows the logged-in agent's name and phone, and offers a language choice, a PIN change, an about
 * screen and log-out. The chosen language is kept under "lang" in the "Sett" preferences.
 * loadLocale applies it in onCreate, and the language buttons store a new one through setLocale
 * and then recreate the activity so its texts reload. After confirmation, log-out clears seven
 * preference files, replaces the local database with empty tables and returns to Reg_oyna.
 * onResume reads the agent row from the database each time the screen is shown.
 */
package com.valmera.krember_optom.Sozlama;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmera.krember_optom.Asosiy.Asosiy_oyna;
import com.valmera.krember_optom.D.Dastur_haqida;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Splash;

import java.util.Locale;

public class Sozlama_oyna extends AppCompatActivity {
    TextView txt_fio, txt_telefon;
    LinearLayout btn_parol_ozg, btn_dastur, btn_log_out, btn_uzbek, btn_rus;
    /**
     * Filled from the agent table in onResume; when the table has no rows they keep their previous
     * values, which start out empty.
     */
    String user_idsi = "", fio = "", telefon = "", parol = "", huquqi = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sozlama_oyna);
        txt_fio = findViewById(R.id.txt_fio);
        txt_telefon = findViewById(R.id.txt_telefon);
        btn_dastur = findViewById(R.id.btn_dastur);
        btn_log_out = findViewById(R.id.btn_log_out);
        btn_parol_ozg = findViewById(R.id.btn_parol_ozg);
        btn_uzbek = findViewById(R.id.btn_uzbek);
        btn_rus = findViewById(R.id.btn_rus);
        // Must come after btn_uzbek and btn_rus are found, because it sets their backgrounds.
        loadLocale();
        btn_uzbek.setOnClickListener(view -> {
            btn_uzbek.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
            btn_rus.setBackgroundResource(R.drawable.radio_3_smena);
            setLocale("uz");
            // recreate rebuilds the activity so its layout is inflated again with the new locale's
            // strings.
            recreate();
        });
        btn_rus.setOnClickListener(view -> {
            btn_uzbek.setBackgroundResource(R.drawable.radio_1_smena);
            btn_rus.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
            setLocale("ru");
            recreate();
        });
        btn_dastur.setOnClickListener(view -> {
            Intent intent = new Intent(Sozlama_oyna.this, Dastur_haqida.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        btn_parol_ozg.setOnClickListener(view -> {
                    Intent intent = new Intent(Sozlama_oyna.this, Parol_ozg.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
        );

        btn_log_out.setOnClickListener(view -> {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.chiqish)
                    .setMessage(R.string.dasturdan_chiqmoqchimisiz)
                    .setIcon(R.drawable.icon_log_out)
                    .setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Clearing "Sozlama" also drops the saved "parol", so the PIN screens
                            // fall back to "0000" after the next log-in.
                            SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
                            preferences.edit().clear().apply();
                            SharedPreferences preferences_two = getSharedPreferences("by_tl", MODE_PRIVATE);
                            preferences_two.edit().clear().apply();
                            SharedPreferences byrtm = getSharedPreferences("byrtm", MODE_PRIVATE);
                            byrtm.edit().clear().apply();
                            SharedPreferences tvr_mn = getSharedPreferences("tvr_mn", MODE_PRIVATE);
                            tvr_mn.edit().clear().apply();
                            SharedPreferences sozlama = getSharedPreferences("Sozlama", MODE_PRIVATE);
                            sozlama.edit().clear().apply();
                            SharedPreferences z_raqam = getSharedPreferences("z_raqam", MODE_PRIVATE);
                            z_raqam.edit().clear().apply();
                            SharedPreferences xisb = getSharedPreferences("xisb", MODE_PRIVATE);
                            xisb.edit().clear().apply();
                            // The shared connection is closed first, or it would keep the deleted file's data;
                            // the tables are made again in the new file for the next log-in.
                            Splash.Mal_ulanish(Sozlama_oyna.this).close();
                            deleteDatabase(Splash.data_name);
                            Splash.createTables(Sozlama_oyna.this);
                            // CLEAR_TOP with SINGLE_TOP brings back an existing Reg_oyna in the
                            // task rather than stacking another.
                            Intent son_oyna = new Intent(Sozlama_oyna.this, Reg_oyna.class);
                            son_oyna.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(son_oyna);
                            // The main screen is closed through its static reference and this one
                            // by finish, so neither stays below the log-in screen.
                            Asosiy_oyna.asosiy_oyna.finish();

                            finish();
                        }
                    })
                    .setNegativeButton(R.string.yoq, null)
                    .show();
        });
    }

    /**
     * Sets the JVM default locale, updates the base context's resources to it and saves lang under
     * "Sett"; texts already on screen change only after the activity is rebuilt.
     */
    private void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Sett", MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    // Load the language saved in SharedPreferences
    public void loadLocale() {
        SharedPreferences prefs = getSharedPreferences("Sett", Activity.MODE_PRIVATE);
        // Defaults to "uz" when nothing is saved; a value other than "uz" or "ru" leaves the
        // button backgrounds as the layout set them but is still passed to setLocale.
        String language = prefs.getString("lang", "uz");
        if (language.equals("uz")) {
            btn_uzbek.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
            btn_rus.setBackgroundResource(R.drawable.radio_3_smena);
        } else if (language.equals("ru")) {
            btn_uzbek.setBackgroundResource(R.drawable.radio_1_smena);
            btn_rus.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
        }
        setLocale(language);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The table is read again on each resume, so data changed elsewhere shows up when the user
        // returns here.
        Cursor cr = Splash.Mal_ulanish(this).getData("SELECT agent_id, fio, parol, telefon FROM " + Splash.tb_agent);
        if (cr != null && cr.getCount() > 0) {
            cr.moveToFirst();
            // With several rows each pass overwrites the fields, so the last row's values are the
            // ones shown.
            do {
                user_idsi = cr.getString(0);
                fio = cr.getString(1);
                parol = cr.getString(2);
                telefon = cr.getString(3);
            } while (cr.moveToNext());
        }
        // The cursor is closed and the connection released through Mal_uzish once the values have
        // been copied out.
        if (cr != null) cr.close();
        Splash.Mal_uzish();
        txt_telefon.setText(telefon);
        txt_fio.setText(fio);
    }
}
