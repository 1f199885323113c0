/*
 * Lets the user set the four-digit PIN stored under "parol" in the "Sozlama" preferences. On
 * creation the saved PIN, or "0000" when none is saved, is split into four one-character slots and
 * shown in four text views. Keypad presses go through onClick to Toldirish, which fills the first
 * empty slot, or to Ochirish, which empties the last filled one; both keep the slots and the text
 * views in step. The OK button saves the joined slots only when all four are filled, and the back
 * button closes the screen without saving.
 */
package com.valmera.krember_optom.Sozlama;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmera.krember_optom.R;

public class Parol_ozg extends AppCompatActivity implements View.OnClickListener {
    Button btn_ok;
    ImageView btn_ortga;
    /**
     * Entered digits in order, with an empty string meaning unfilled; slots are filled left to
     * right and emptied right to left, so the filled ones always form a prefix.
     */
    String birinchi = "";
    String ikkinchi = "";
    String uchinchi = "";
    String tort = "";
    Button btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_8, btn_9, btn_0, btn_x;
    TextView edt_1, edt_2, edt_3, edt_4;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    final int ADMIN = 5162;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parol_ozgartirish);
        btn_ortga = findViewById(R.id.btn_ortga);
        preferences = getSharedPreferences("Sozlama", MODE_PRIVATE);
        // One editor is kept for the whole screen and reused by Mal_saqlash.
        editor = preferences.edit();
        btn_ok = findViewById(R.id.btn_ok);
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
        // Back closes the screen without writing anything, so the stored PIN stays as it was.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edt_1 = findViewById(R.id.txt_set_bir);
        edt_2 = findViewById(R.id.txt_set_ikki);
        edt_3 = findViewById(R.id.txt_set_uch);
        edt_4 = findViewById(R.id.txt_set_tort);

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
        // The saved PIN is read here so the slots start out filled. Example: a saved "1234"
        // becomes the slots "1","2","3","4", and keypad digits are then ignored until x clears the
        // last slot; pressing 7 after that gives "1237".
        eski_parol = preferences.getString("parol", "0000");
        // A stored value of any other length leaves all slots empty, so the user enters a new PIN
        // from scratch.
        if (eski_parol.length() == 4) {
            String birr = eski_parol.substring(0, 1);
            String ikk = eski_parol.substring(1, 2);
            String uch = eski_parol.substring(2, 3);
            String torr = eski_parol.substring(3, 4);
            birinchi = birr;
            ikkinchi = ikk;
            uchinchi = uch;
            tort = torr;

            edt_1.setText(birr);
            edt_2.setText(ikk);
            edt_3.setText(uch);
            edt_4.setText(torr);
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving needs all four slots filled; otherwise a Snackbar anchored to btn_0 asks
                // for four digits and the screen stays open.
                if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && !tort.equals("")) {
                    String parol = birinchi + ikkinchi + uchinchi + tort;
                    Mal_saqlash("parol", parol);
                    finish();
                    // The application context is used for the toast because finish has just been
                    // called on this activity.
                    Toast.makeText(getApplicationContext(), R.string.saqlandi, Toast.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(btn_0, R.string.raqam_kiriting_4ta, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * commit writes synchronously, so the new value is stored before the screen closes and the
     * lock screen's next onResume reads it.
     */
    public void Mal_saqlash(String key, String qiymat) {
        editor.putString(key, qiymat);
        editor.commit();
    }

    /**
     * Stored PIN as read in onCreate, where it is only used to prefill the slots.
     */
    String eski_parol = "";

    /**
     * Writes belgi into the first empty slot and rewrites all four text views from the slots; with
     * all four filled no branch matches and the press is ignored.
     */
    private void Toldirish(String belgi) {
        if (birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            birinchi = belgi;
            edt_1.setText(belgi);
            edt_2.setText("");
            edt_3.setText("");
            edt_4.setText("");

        } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            ikkinchi = belgi;
            edt_1.setText(birinchi);
            edt_2.setText(belgi);
            edt_3.setText("");
            edt_4.setText("");

        } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            uchinchi = belgi;
            edt_1.setText(birinchi);
            edt_2.setText(ikkinchi);
            edt_3.setText(belgi);
            edt_4.setText("");

        } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {
            tort = belgi;
            edt_1.setText(birinchi);
            edt_2.setText(ikkinchi);
            edt_3.setText(uchinchi);
            edt_4.setText(belgi);

        }
    }

    @Override
    public void onClick(View v) {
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
     * Empties the last filled slot and clears its text view along with those after it; with no
     * slot filled nothing happens.
     */
    private void Ochirish() {

        if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && !tort.equals("")) {
            tort = "";
            edt_4.setText("");
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {
            uchinchi = "";
            edt_4.setText("");
            edt_3.setText("");
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            ikkinchi = "";
            edt_4.setText("");
            edt_3.setText("");
            edt_2.setText("");
        } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            birinchi = "";
            edt_1.setText("");
            edt_2.setText("");
            edt_3.setText("");
            edt_4.setText("");
        }
    }
}
