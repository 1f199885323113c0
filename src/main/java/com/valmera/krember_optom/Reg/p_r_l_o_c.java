/*
 * Locks the app behind a four-digit PIN entered on an on-screen keypad. Each digit press goes
 * through onClick to Toldirish, which writes the digit into the first empty of four string slots
 * and fills the matching dot view, while Ochirish empties the last filled slot. When the fourth
 * slot is filled, the joined digits are compared with the PIN read from the "Sozlama" preferences
 * in onResume. A match opens Asosiy_oyna and closes this screen; a miss vibrates and empties all
 * slots. An update check from Splash starts in the background when the screen is created.
 */
package com.valmera.krember_optom.Reg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valmera.krember_optom.Asosiy.Asosiy_oyna;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Splash;

public class p_r_l_o_c extends AppCompatActivity implements View.OnClickListener {
    /**
     * The four entered digits in order, where an empty string marks an unfilled slot; slots are
     * filled left to right and emptied right to left, so the filled ones always form a prefix.
     */
    String birinchi = "";
    String ikkinchi = "";
    String uchinchi = "";
    String tort = "";
    /**
     * Dot indicators for the four slots; each background is set to filled_dot or empty_dot to
     * mirror whether its slot holds a digit.
     */
    View edt_1, edt_2, edt_3, edt_4;
    /**
     * Stored PIN that a complete entry is compared with; it is reloaded in onResume.
     */
    String eski_parol = "";
    SharedPreferences preferences;
    Button btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_8, btn_9, btn_0, btn_x;
    TextView btn_ochirish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the framework throws, so
        // these two lines stay above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_p_r_l_o_c);
        try {
            preferences = getSharedPreferences("Sozlama", MODE_PRIVATE);
        } catch (Exception ex) {
            Reg_oyna.XATOLIK_YOZISH(ex);
        }
        btn_1 = findViewById(R.id.btn_bir);
        btn_2 = findViewById(R.id.btn_ikki);
        btn_3 = findViewById(R.id.btn_uch);
        btn_4 = findViewById(R.id.btn_tort);
        btn_5 = findViewById(R.id.btn_besh);
        btn_6 = findViewById(R.id.btn_olti);
        btn_7 = findViewById(R.id.btn_yetti);
        btn_8 = findViewById(R.id.btn_sakkiz);
        btn_9 = findViewById(R.id.btn_toqqiz);
        btn_0 = findViewById(R.id.btn_nol);
        btn_x = findViewById(R.id.btn_x);
        btn_ochirish = findViewById(R.id.btn_ochirish);
        edt_1 = findViewById(R.id.image_bir);
        edt_2 = findViewById(R.id.image_ikki);
        edt_3 = findViewById(R.id.image_uch);
        edt_4 = findViewById(R.id.image_tort);

        btn_0.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);
        btn_x.setOnClickListener(this);
        // The separate erase control calls the same Ochirish as btn_x, so both remove the last
        // digit.
        btn_ochirish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ochirish();
            }
        });
        Splash.Check_update yangilash = new Splash.Check_update(p_r_l_o_c.this);
        // executeOnExecutor exists only from Honeycomb on, and there plain execute() would queue
        // the task on the shared serial executor, so the thread pool is used where available and
        // execute() is the fallback for older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            yangilash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            yangilash.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once in onCreate, so a PIN changed on another screen is
        // used the next time this one is shown; with no saved value the default "0000" is
        // expected.
        eski_parol = getSharedPreferences("Sozlama", MODE_PRIVATE).getString("parol", "0000");
    }

    @Override
    public void onClick(View v) {
        // Maps each keypad button id to its digit; btn_x removes the last digit instead, and any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.btn_bir:
                Toldirish("1");
                break;
            case R.id.btn_ikki:
                Toldirish("2");
                break;
            case R.id.btn_uch:
                Toldirish("3");
                break;
            case R.id.btn_tort:
                Toldirish("4");
                break;
            case R.id.btn_besh:
                Toldirish("5");
                break;
            case R.id.btn_olti:
                Toldirish("6");
                break;
            case R.id.btn_yetti:
                Toldirish("7");
                break;
            case R.id.btn_sakkiz:
                Toldirish("8");
                break;
            case R.id.btn_toqqiz:
                Toldirish("9");
                break;
            case R.id.btn_nol:
                Toldirish("0");
                break;
            case R.id.btn_x:
                Ochirish();
                break;

        }
    }

    /**
     * Appends belgi to the first empty slot and redraws all four dots; once all four slots hold a
     * digit, none of the branches match and the press is ignored.
     */
    private void Toldirish(String belgi) {
        if (birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            birinchi = belgi;
            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.empty_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
        } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            ikkinchi = belgi;
            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.filled_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            uchinchi = belgi;
            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.filled_dot);
                edt_3.setBackgroundResource(R.drawable.filled_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {
            // The fourth digit completes the entry, so the check against the stored PIN follows
            // right after the dots are drawn.
            tort = belgi;
            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.filled_dot);
                edt_3.setBackgroundResource(R.drawable.filled_dot);
                edt_4.setBackgroundResource(R.drawable.filled_dot);
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
            // For the presses 1, 2, 3, 4 this gives "1234", which is matched as a whole string
            // against eski_parol.
            String parol = birinchi + ikkinchi + uchinchi + tort;
            try {
                if (parol.equals(eski_parol)) {
                    Intent son_oyna = new Intent(this, Asosiy_oyna.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an Asosiy_oyna already in the task instead
                    // of stacking a new one, and finish removes the lock screen so Back cannot
                    // return to it.
                    son_oyna.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(son_oyna);
                    finish();
                } else {
                    try {
                        // A wrong PIN gives a 300 ms vibration where the device has a vibrator; a
                        // failure here is only logged, so the slots are still reset below.
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v.hasVibrator()) {
                            v.vibrate(300);
                        }
                    } catch (Exception ex) {
                        Reg_oyna.XATOLIK_YOZISH(ex);
                    }
                    // All slots and dots are emptied so that the next press starts a fresh
                    // four-digit entry.
                    birinchi = "";
                    ikkinchi = "";
                    uchinchi = "";
                    tort = "";
                    edt_1.setBackgroundResource(R.drawable.empty_dot);
                    edt_2.setBackgroundResource(R.drawable.empty_dot);
                    edt_3.setBackgroundResource(R.drawable.empty_dot);
                    edt_4.setBackgroundResource(R.drawable.empty_dot);
                }
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
        }
    }

    /**
     * Empties the last filled slot and redraws the dots from that slot onward; with every slot
     * empty no branch matches and nothing changes. Example: slots "1","2","","" take the third
     * branch, which clears "2" and leaves only the first dot filled.
     */
    private void Ochirish() {
        try {
            if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && !tort.equals("")) {
                tort = "";
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {
                uchinchi = "";
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
                ikkinchi = "";
                edt_2.setBackgroundResource(R.drawable.empty_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
                birinchi = "";
                edt_1.setBackgroundResource(R.drawable.empty_dot);
                edt_2.setBackgroundResource(R.drawable.empty_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            }
        } catch (Exception ex) {
            Reg_oyna.XATOLIK_YOZISH(ex);
        }
    }
}
