/*
 * Runs the sign-in screen, which checks the phone number and password and then hands them to
 * RegPresenter. Before it sends anything, it needs the READ_PHONE_STATE permission, a network
 * connection and a random dv value. The presenter's answer comes back through the RegInterface
 * callbacks. When that answer carries an agent id, the screen replaces the local agent row in
 * SQLite, sets the order counter and a letter prefix in SharedPreferences, and opens p_r_l_o_c. A
 * nested AsyncTask and the static fetchText helper show a second route, which reads only the first
 * line of an HTTP response.
 */
package com.valmera.krember_optom.Reg;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valmera.krember_optom.DbHelper;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Splash;
import com.valmera.krember_optom.m_s_y_q_l.ConnectionHelper;
import com.valmera.krember_optom.m_s_y_q_l.ApiEndpoints;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Random;

import pub.devrel.easypermissions.EasyPermissions;

public class Reg_oyna extends AppCompatActivity implements RegInterface{

    /**
     * Holds the trimmed values from the last button press; onGetResult stores parol from here, not
     * from the server reply, so it must stay set until the result arrives.
     */
    String telefon="";
    String parol="";
    EditText edt_telefon,edt_parol;
    Button btn_kirish;
    RegPresenter regPresenter;
    private ProgressBar progressBar;
    /**
     * Used both for the startup permission request and for the check on each button press, with
     * the same request code 101 in both places.
     */
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_oyna);
        regPresenter=new RegPresenter(this);
        progressBar=findViewById(R.id.progressbar);
        btn_kirish=findViewById(R.id.btn_kirish);
        edt_parol=findViewById(R.id.edt_parol);
        edt_telefon=findViewById(R.id.edt_telefon);
        btn_kirish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: empty phone, then empty password, then a password
                // shorter than 4 characters. The first failing field gets an error and the focus,
                // and nothing is sent.
                telefon=edt_telefon.getText().toString().trim();
                parol = edt_parol.getText().toString().trim();
                if (telefon.equals("")) {
                    edt_telefon.setError("Илтимос телефон рақамингизни киритинг!");
                    edt_telefon.requestFocus();
                } else if (parol.equals("")) {
                    edt_parol.setError("Илтимос паролингизни киритинг!");
                    edt_parol.requestFocus();
                } else {
                    if (parol.length() < 4) {
                        edt_parol.setError("Парол 4тадан кам бўлмаслиги керак!");
                        edt_parol.requestFocus();
                    } else {
                       if (EasyPermissions.hasPermissions(Reg_oyna.this, permissions)) {
                           // dv is a random number from 0 to 9999998 turned into a string, for
                           // example "483920"; it is sent along with the phone and password.
                           String dv = "" + new SecureRandom().nextInt(9999999);

                           if (dv.equals("")) {
                               Snackbar.make(edt_parol, R.string.iltimos_qaytadan_kiriting, Snackbar.LENGTH_SHORT).show();
                           } else {
                               if (regPresenter.isNetworkAvailable(Reg_oyna.this)) {
                                   regPresenter.getRegInfo(telefon,parol,dv);
                               } else {
                                   Snackbar.make(edt_parol, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
                               }
                           }
                       }else {
                           // Without the permission the login is not sent; the user has to grant
                           // it and press the button again.
                           EasyPermissions.requestPermissions(Reg_oyna.this, "Дастурдан фойдаланиш учун рухсат беринг!",
                                   101, permissions);
                       }
                    }
                }
            }
        });
        // Asks for the permission as soon as the screen opens, so the first button press usually
        // finds it already granted.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "Рухсат беринг", 101, permissions);
        }
        Splash.Check_update check_update=new Splash.Check_update(this);
        // On API 11 and later the update check runs on the thread-pool executor, so it does not
        // wait behind other AsyncTasks queued on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            check_update.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            check_update.execute();
        }

    }

    /**
     * Turns a number into a short code: 0 to 25 give the letters A to Z, and 26 gives "AW". Above
     * 26, each full 26 adds a "W", followed by alphabet[remainder-1], or "AW" when the remainder
     * is 0. For example, 30 gives "WD" and 52 gives "WWAW". A negative input would index outside
     * the alphabet.
     */
    public String get_letter(int n1) {


        char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

        String letter = "";

        if (n1 == 26) {
            letter = "AW";
        } else if (n1 >= 26) {
            int ln = n1 / 26;
            for (int i = 0; i < ln; i++) {
                letter = String.format("%sW", letter);
            }
            int ln1 = n1 - ln * 26;
            letter = letter + (ln1 != 0 ? Character.toString(alphabet[ln1 - 1]) : "AW");

        } else if (n1 < 26) {
            letter = Character.toString(alphabet[n1]);
        }
        return letter;
    }

    /**
     * Encodes in UTF-8 so that spaces and symbols in the password can go into a query string; "a
     * b&c" becomes "a+b%26c".
     */
    public static String urlEncode(String url) throws UnsupportedEncodingException {
        return URLEncoder.encode(url, "UTF-8");
    }


    /**
     * If READ_PHONE_STATE is missing, this requests it (the context must be an Activity for that
     * cast) and returns a random number from 0 to 499 as a string instead of an id. If the
     * TelephonyManager call throws, it returns "". Any other exception also gives a random 0 to
     * 499 value.
     */
    public String getDeviceId(Context context) {
        String deviceId;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                return "" + new SecureRandom().nextInt(500);
            }
            deviceId = "";
            try {
                deviceId = manager.getDeviceId();
            } catch (Exception exception) {
                XATOLIK_YOZISH(exception);
            }
            return deviceId;

        } catch (Exception ex) {
            XATOLIK_YOZISH(ex);
            return "" + new SecureRandom().nextInt(500);
        }

    }
    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onGetResult(RegNote regNote) {
        // A missing or empty agent id means the credentials were rejected.
        if (regNote.getAgent_id() != null&&!regNote.getAgent_id().equals("")) {
            DbHelper db = Splash.Mal_ulanish(Reg_oyna.this);
            // Deletes all agent rows and resets that table's AUTOINCREMENT counter in
            // sqlite_sequence, so the inserted row starts numbering from the beginning again.
            String qu = "delete from " + Splash.tb_agent;
            String qu1 = "delete from sqlite_sequence where name= '" + Splash.tb_agent + "'";
            db.queryData(qu);
            db.queryData(qu1);



            SharedPreferences prefs_zakaz = getSharedPreferences(Splash.zakaz_raqam_cons, Context.MODE_PRIVATE);

            // A missing order id becomes "1". The value must be numeric, because a non-numeric
            // value makes Integer.parseInt throw a NumberFormatException out of this method.
            if (regNote.getZakaz_id() == null) {
                regNote.setZakaz_id("1");
            }
            SharedPreferences.Editor editor = prefs_zakaz.edit();
            editor.putInt("zakaz", Integer.parseInt(regNote.getZakaz_id()));
            editor.commit();





            SharedPreferences prefs_letter = getSharedPreferences(Splash.letter_cons, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor_letter = prefs_letter.edit();
            // nextInt(99) gives 0 to 98, so get_letter can return one letter (0 to 25), "AW" (26),
            // or a W-prefixed code up to "WWWT" (98).
            editor_letter.putString("let",get_letter(new Random().nextInt(99)));
            editor_letter.commit();



            // Passing NULL for Id lets SQLite assign the key; the 13 placeholders are filled in
            // the order of the arguments in the next call, with sql_qush passed last.
            String sql_qush = "INSERT INTO " + Splash.tb_agent + " (Id, agent_id, fio, boshagan, parol, regionlar, kontrlar, gruppalar, brendlar, telefon, zakaz, tolov, otchot, OstTov) VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            try {
                // An insert failure is only printed, and the screen still goes on to the next
                // activity.
                Splash.databaseHelper.m_q_sh_14_t_k(
                        regNote.getAgent_id(),
                        regNote.getFio(),
                        regNote.getBoshagan(),
                        parol,
                        regNote.getRegion_id(),
                        regNote.getKontr_id(),
                        regNote.getGruppa_id(),
                        regNote.getBrend_id(),
                        regNote.getTelefon(),
                        regNote.getZakaz(),
                        regNote.getTolov(),
                        regNote.getOtchot(),
                        regNote.getOstTov(),
                        sql_qush);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(Reg_oyna.this, p_r_l_o_c.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing p_r_l_o_c instance, and finish()
            // removes this screen from the back stack.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            Toast.makeText(Reg_oyna.this.getApplicationContext(), R.string.tekshirildi, Toast.LENGTH_SHORT).show();
            // Both branches call Splash.Mal_uzish.
            Splash.Mal_uzish();
        } else {
            Toast.makeText(Reg_oyna.this.getApplicationContext(), R.string.parolni_togri_kiriting, Toast.LENGTH_SHORT).show();
            Splash.Mal_uzish();
        }

    }

    @Override
    public void onError(String err) {
        Snackbar.make(edt_parol,err, Snackbar.LENGTH_SHORT).show();

    }
    /**
     * Takes the password and dv as params[0] and params[1] and returns "ok" or "no" to
     * onPostExecute.
     */
    private class RegTask extends AsyncTask<String, String, String> {
        Activity context;
        ProgressDialog dialog;

        RegTask(Activity context) {
            this.context = context;
        }

        /**
         * The dialog cannot be cancelled, so the user stays blocked until onPostExecute dismisses
         * it.
         */
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex);
            }
        }

        protected String doInBackground(String... params) {
            Splash.Mal_ulanish(context);

            String parol = params[0];
            String dv = params[1];
            try {
                // Both values are URL-encoded before they are added to the query string.
                String url = Splash.getBaseUrl() + ApiEndpoints.g_reg + ApiEndpoints.p_s + "?&parol=" + urlEncode(parol) + "&dv=" + urlEncode(dv) + "";
                String javob = "";
                try {
                    javob = fetchText(url);

                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex);
                }
                // The server answers "", "no" or "no_c" when there is no match; any other text is
                // parsed as records separated by "~", with fields inside a record separated by
                // "^".
                if (!(javob == null || javob.equals("") || javob.equals("no")||javob.equals("no_c"))) {

                    String agent_id;
                    try {
                        String[] mas = javob.split("~");
                        if (mas.length > 0) {
                            String note_s = mas[0];
                            String[] qismlar = note_s.split("\\^");
                            // This check asks for more than 6 fields, but the accesses below go up
                            // to index 8. A record with 7 or 8 fields throws, which is caught and
                            // turns into "no".
                            if (qismlar.length > 6) {
                                agent_id = qismlar[0];
                                // results are unused; the indexing still needs nine fields or it fails below
                                qismlar[1].replace("'", "`").replace("\"", "`");
                                qismlar[2].replace("\n", " ");
                                qismlar[3].replace("\n", " ");
                                qismlar[4].replace("\n", " ");
                                qismlar[5].replace("\n", " ");
                                qismlar[6].replace("\n", " ");
                                qismlar[7].replace("\n", " ");
                                qismlar[8].replace("\n", " ");
                                return "ok" ;
                            }

                        }
                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }



                }


            } catch (Exception ex) {
                XATOLIK_YOZISH(ex);
            }
            return "no";

        }

        @Override
        protected void onPostExecute(final String result) {

            try {
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex);
            }
            result.equals("ok");
        }


    }
/**
 * Prints the stack trace and nothing else; callers use it to log a failure and carry on.
 */
public static void XATOLIK_YOZISH(Exception exx) {
        exx.printStackTrace();

    }
    /**
     * Returns only the first line of the response body. It returns "no" when no connection could
     * be opened or the body is empty, and null after a socket, timeout or other IO error. Callers
     * therefore have to handle both "no" and null.
     */
    public static String fetchText(String url) {
        Charset enc_type = null;
        try {
            // StandardCharsets exists only from API 19; older devices decode with the platform
            // default charset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                enc_type = StandardCharsets.UTF_8;
            } else {
                enc_type = Charset.defaultCharset();
            }
        } catch (Exception ex) {
            XATOLIK_YOZISH(ex);
        }
        HttpURLConnection connection = null;
        try {
            connection = ConnectionHelper.openConnection(url);
        } catch (Exception ex) {
            XATOLIK_YOZISH(ex);
        }
        if (connection == null) {
            return "no";
        }

        if (connection!=null) {
            BufferedReader reader = null;

            try {

                InputStream is = new BufferedInputStream(connection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(is, enc_type));

                String line = reader.readLine();
                if (line != null) {
                    return line;
                }
                return "no";


            } catch (SocketException ex) {
                XATOLIK_YOZISH(ex);
            } catch (SocketTimeoutException ex) {
                XATOLIK_YOZISH(ex);
            } catch (IOException ex) {
                XATOLIK_YOZISH(ex);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        XATOLIK_YOZISH(ex);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        return null;
    }
}
