/*
 * Main screen that hides or shows its cards from flags in tb_agent, records amounts against
 * tb_kontr entries, opens report screens through date and entry dialogs, and keeps the local
 * SQLite tables in step with a server. Each onResume runs get_user, which reads tb_agent, sets
 * user_idsi and the card visibility, starts a Get_data download and rebuilds the region lists, and
 * then shows the day totals kept in the "by_tl" preferences. Get_data starts a chain of presenter
 * requests. Each onGetResult_* handler empties one table, refills it and issues the next request,
 * and the chain ends in onGetResult_get_usr. Upl_data posts unsent rows, deletes those the server
 * accepts and then calls get_user again. The dialogs pass their choices to the screens they open
 * through SharedPreferences files.
 */
package com.valmera.krember_optom.Asosiy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valmera.krember_optom.Asosiy.royh.Press_royh_adapter;
import com.valmera.krember_optom.Asosiy.royh.Press_royh_list;
import com.valmera.krember_optom.Buyurtma.Tab_layout;
import com.valmera.krember_optom.Decimal_formatter;
import com.valmera.krember_optom.DbHelper;
import com.valmera.krember_optom.Hisob.Kunlik;
import com.valmera.krember_optom.Hisob.Menu_xisob;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.RegNote;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Sozlama.Sozlama_oyna;
import com.valmera.krember_optom.Splash;
import com.valmera.krember_optom.Tarix.Buyurtma_tarix_royh;
import com.valmera.krember_optom.Tarix.Tolov_tarix_oyna;
import com.valmera.krember_optom.Xisobot.Debit.Debitor_oyna;
import com.valmera.krember_optom.Xisobot.Xisob_akt_sverka;
import com.valmera.krember_optom.m_s_y_q_l.ApiEndpoints;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import static com.valmera.krember_optom.Splash.tb_agent;
import static com.valmera.krember_optom.Splash.tb_brend;
import static com.valmera.krember_optom.Splash.tb_gruppa;
import static com.valmera.krember_optom.Splash.tb_kontr;
import static com.valmera.krember_optom.Splash.tb_region;
import static com.valmera.krember_optom.Splash.tb_tolov;
import static com.valmera.krember_optom.Splash.tb_tovar;
import static com.valmera.krember_optom.Splash.tb_zakaz;
import static com.valmera.krember_optom.Splash.zakaz_raqam_cons;

public class Asosiy_oyna_keraksiz extends AppCompatActivity implements Asosiy_oyna_Interface {

    /**
     * Receives the gt_* and getRegInfo requests. Get_data issues the first of them, and each
     * onGetResult_* handler below issues the next, so the download runs as a chain rather than in
     * parallel.
     */
    Asosiy_oynaPresenter asosiy_oynaPresenter;
    /**
     * Bound once in onCreate. get_user later hides or shows the history buttons together with
     * their cards, depending on the flags in tb_agent.
     */
    LinearLayout btn_buyurtma, btn_sozlama, btn_tolov, btn_xisobot, btn_agent, btn_jonatish, btn_yangilash, btn_tolov_tarix,btn_buyurtma_tarix;
    /**
     * These are static, so every instance of this activity shares them. The btn_tolov dialog
     * reassigns the four txt_qarzi_* and txt_qoldiq_* views each time it opens, which makes
     * ShopDebtUpdater write into the dialog opened last. Those four stay null until that dialog
     * has been shown once, which is why ShopDebtUpdater checks them for null.
     */
    static TextView txt_korzina_soni_asos, txt_qarzi_naqd, txt_qarzi_perech, txt_qoldiq_vaqti_naqd, txt_qoldiq_vaqti_perech, txt_tolov_soni, txt_buyurtma_soni;
    TextView txt_oyna_nomi, txt_bugungi_buyurtma, txt_bugungi_tolov, txt_vaqti;
    ImageView btn_pul_olish;
    /**
     * region_list and region_id_list are parallel lists: index k of region_list is the name of the
     * region whose id sits at index k of region_id_list. Get_mal_db fills both with the permitted
     * regions only. The debitor spinner and the unsaved-row path of btn_buyurtma rely on this
     * shared index.
     */
    List<String> region_list = new ArrayList<>();
    List<String> region_id_list = new ArrayList<>();
    /**
     * onCreate assigns it, so it always holds the instance created most recently, including the
     * new one made by recreate().
     */
    public static Asosiy_oyna_keraksiz asosiy_oyna;
    /**
     * Target views for the two date pickers. Each report dialog points them at its own fields, so
     * dpickerListener and dpickerListener2 always write into the report dialog opened last.
     */
    TextView txt_sana,txt_sana2;
    /**
     * Start date for the first picker. Each report dialog sets it to today before the user can
     * open the picker.
     */
    int year_x, month_x, day_x;
    int year_x2, month_x2, day_x2;
    /**
     * Dialog ids passed to showDialog and compared in onCreateDialog. The two values must stay
     * distinct, or both date fields would open the same picker.
     */
    int DatePicker_umumiy = 1;
    int DatePicker_umumiy2 = 2;
    /**
     * Id read from tb_agent by get_user. It is concatenated into the SQL of btn_buyurtma and
     * get_kor_soni and URL-encoded into the request URLs. It is empty until get_user has run and
     * found a row.
     */
    public String user_idsi = "";
    /**
     * Day totals and their timestamp. onResume reads them from the "by_tl" preferences, and
     * Get_data.onPreExecute empties them before a download.
     */
    String tolov = "", buyurtma = "", vaqti = "";
    CardView card_zakaz, card_tolov, card_otchot, card_jonatish;
    /**
     * Ids split out of tb_agent by get_user. btn_buyurtma lists only entries whose id is in
     * kontrlar, and Get_mal_db keeps only regions whose id is in regionlar. When the stored string
     * is empty, the previous list is kept unchanged.
     */
    List<String> kontrlar = new ArrayList<>();
    List<String> regionlar = new ArrayList<>();
    /**
     * Progress dialog shared by the download chain. Get_data.onPreExecute creates it and each
     * handler changes its message. onError, onGetResult_gt_kontr, onGetResult_get_usr or an
     * offline Get_data.onPostExecute closes it, so it is null before the first download.
     */
    ProgressDialog dialog_jonat;
    // Set by onGetResult_get_usr, the end of the download chain, so that its get_user does not start the chain again.
    boolean zanjir_oxiri = false;

    /**
     * Writes the chosen date into txt_sana as dd.MM.yyyy, the pattern the report dialogs parse
     * later. DatePicker months are zero based. For example, selectedMonth 2 and selectedDay 5 give
     * "05." then "03." then the year.
     */
    private DatePickerDialog.OnDateSetListener dpickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            String day_x_check = "";
            String month_x_check = "";
            try {
                // A zero-based month below 9 means a displayed month from 1 to 9, which needs a
                // leading zero. Month 9 is displayed as 10 and needs none.
                if (selectedMonth < 9) {
                    month_x_check = "0" + String.valueOf(selectedMonth + 1) + ".";
                } else {
                    month_x_check = String.valueOf(selectedMonth + 1) + ".";
                }
                // Days from 1 to 9 get a leading zero. Days from 10 to 31 are written as they are.
                day_x_check = selectedDay < 10 ? "0" + String.valueOf(selectedDay) + "." : String.valueOf(selectedDay) + ".";
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            String date = day_x_check + month_x_check + String.valueOf(selectedYear);
            txt_sana.setText(date);
        }
    };
    /**
     * Same formatting as dpickerListener, but the result goes into txt_sana2, the end of a date
     * range.
     */
    private DatePickerDialog.OnDateSetListener dpickerListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            String day_x_check = "";
            String month_x_check = "";
            try {
                if (selectedMonth < 9) {
                    month_x_check = "0" + String.valueOf(selectedMonth + 1) + ".";
                } else {
                    month_x_check = String.valueOf(selectedMonth + 1) + ".";
                }
                day_x_check = selectedDay < 10 ? "0" + String.valueOf(selectedDay) + "." : String.valueOf(selectedDay) + ".";
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            String date = day_x_check + month_x_check + String.valueOf(selectedYear);
            txt_sana2.setText(date);
        }
    };

    /**
     * Stays true for 800 ms after a first back press. onBackPressed exits only when a second press
     * arrives inside that window.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Binds the views and attaches every click handler. No data is read here: onResume runs next,
     * and its get_user call fills user_idsi, the card visibility and the region lists before any
     * handler can be used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asosiy_oyna);
        asosiy_oynaPresenter = new Asosiy_oynaPresenter(this);

        asosiy_oyna = this;
        btn_buyurtma = findViewById(R.id.btn_buyurtma);
        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);
        btn_agent = findViewById(R.id.btn_agent);
        btn_sozlama = findViewById(R.id.btn_sozlama);
        btn_tolov = findViewById(R.id.btn_tolov);
        btn_xisobot = findViewById(R.id.btn_xisobot);
        txt_bugungi_buyurtma = findViewById(R.id.txt_bugungi_buyurtma);
        txt_bugungi_tolov = findViewById(R.id.txt_bugungi_tolov);
        txt_korzina_soni_asos = findViewById(R.id.txt_korzina_soni);
        txt_vaqti = findViewById(R.id.txt_vaqti);
        btn_pul_olish = findViewById(R.id.btn_pul_olish);
        btn_jonatish = findViewById(R.id.btn_jonatish);
        btn_yangilash = findViewById(R.id.btn_yangilash);
        txt_tolov_soni = findViewById(R.id.txt_tolov_soni);
        txt_buyurtma_soni = findViewById(R.id.txt_buyurtma_soni);
        btn_tolov_tarix = findViewById(R.id.btn_tolov_tarix);
        btn_buyurtma_tarix = findViewById(R.id.btn_buyurtma_tarix);

        card_zakaz = findViewById(R.id.card_zakaz);
        card_tolov = findViewById(R.id.card_tolov);
        card_otchot = findViewById(R.id.card_otchot);
        card_jonatish = findViewById(R.id.card_jonatish);

        // Opens the history screen only when the counter shows rows. The comparison relies on
        // get_kor_soni writing the plain text "0" when this user has no tb_tolov rows.
        btn_tolov_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txt_tolov_soni.getText().toString().equals("0")) {
                    Snackbar.make(btn_buyurtma, R.string.tolovlar_yoq, Snackbar.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Asosiy_oyna_keraksiz.this, Tolov_tarix_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

        // Same guard for the other history screen: when the text of txt_buyurtma_soni is exactly
        // "0", a Snackbar shows instead of the screen.
        btn_buyurtma_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txt_buyurtma_soni.getText().toString().equals("0")) {
                    Snackbar.make(btn_buyurtma, R.string.buyurtmalar_yoq, Snackbar.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Asosiy_oyna_keraksiz.this, Buyurtma_tarix_royh.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

        // After confirmation, starts Get_data and with it the whole download chain.
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs it beside other AsyncTasks instead of
        // queuing it behind them on the serial executor. The plain execute() branch serves
        // platforms older than Honeycomb.
        btn_yangilash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(Asosiy_oyna_keraksiz.this)
                        .setTitle(R.string.yangilash)
                        .setMessage(R.string.mal_topilmadi)
                        .setIcon(R.drawable.refresh)
                        .setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Get_data upl = new Get_data(Asosiy_oyna_keraksiz.this);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    upl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    upl.execute();
                                }
                            }
                        })
                        .setNegativeButton(R.string.yoq, null).show();
            }
        });

        // After confirmation, starts Upl_data. It sends the unsent rows and then calls get_user,
        // and get_user in turn starts a Get_data download.
        btn_jonatish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(Asosiy_oyna_keraksiz.this)
                        .setTitle(R.string.yangilash)
                        .setMessage(R.string.malumotlarni_jonatmoqchimisiz)
                        .setIcon(R.drawable.icon_upload_qora)
                        .setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Upl_data upl = new Upl_data(Asosiy_oyna_keraksiz.this);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    upl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    upl.execute();
                                }
                            }
                        })
                        .setNegativeButton(R.string.yoq, null).show();
            }
        });

        btn_pul_olish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(Asosiy_oyna_keraksiz.this)
                        .setTitle(R.string.yangilash)
                        .setMessage(R.string.mal_yangilamoqchimisiz)
                        .setIcon(R.drawable.icon_update)
                        .setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setNegativeButton(R.string.yoq, null).show();
            }
        });

        // Shows a chooser with four radio buttons. Save opens the report dialog for whichever
        // button is checked and closes the chooser in every case, even when no button is checked.
        btn_xisobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(Asosiy_oyna_keraksiz.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // requireNonNull fails at once if the dialog has no window. The transparent
                // drawable replaces the default dialog background, so only the inflated layout is
                // drawn.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_xisobot);
                dialog.setCanceledOnTouchOutside(false);
                final Button btnSave = dialog.findViewById(R.id.btn_saqlash);
                final Button btnCancel = dialog.findViewById(R.id.btn_chiqish);
                final RadioButton radio_xisobot_kun = dialog.findViewById(R.id.radio_xisobot_kun);
                final RadioButton radio_akt_sverka = dialog.findViewById(R.id.radio_akt_sverka);
                final RadioButton radio_xisobot_debit_kredit = dialog.findViewById(R.id.radio_xisobot_debit_kredit);
                final RadioButton radio_xisobot_dk_region = dialog.findViewById(R.id.radio_xisobot_dk_region);

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                    }
                });
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            if (radio_xisobot_kun.isChecked()){
                                Show_dialog_kunlik();
                            }else if (radio_akt_sverka.isChecked()){
                                Show_dialog_akt_sverka();
                            }else  if (radio_xisobot_debit_kredit.isChecked()){
                                Show_dialog_debitor_sverka();
                            }else if (radio_xisobot_dk_region.isChecked()){
                                Show_dialog_dk_region();
                            }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Dialog that records an amount against one tb_kontr entry. The entries are loaded once,
        // when the dialog opens. A second, searchable dialog picks one entry and fills in its
        // stored debts, the refresh icon runs ShopDebtUpdater for it, and Save hands the amounts
        // to Add_data, which inserts a tb_tolov row.
        btn_tolov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-element arrays let the anonymous listeners below change the selection,
                // because Java lets them capture only effectively final locals. dokon_son stays -1
                // until an entry is picked, and only its sign is ever tested.
                final int[] dokon_son = {-1};
                final String[] tanlang_dok_id = {""};
                final String[] tanlang_reg_id = {""};
                final String[] tanlang_reg_nomi = {""};
                final String[] tanlang_dok_nomi = {""};
                final Dialog dialog = new Dialog(Asosiy_oyna_keraksiz.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_tolov_oyna);
                dialog.setCanceledOnTouchOutside(false);
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Button btnSave = dialog.findViewById(R.id.btn_saqlash);
                final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
                final TextView txt_dokon = dialog.findViewById(R.id.combo_dokon);
                final TextView txt_region = dialog.findViewById(R.id.combo_region);
                // From here on, these static fields point at this dialog's views, which are where
                // ShopDebtUpdater.onPostExecute writes the refreshed debts.
                txt_qarzi_naqd = dialog.findViewById(R.id.txt_qarzi_naqd);
                txt_qarzi_perech = dialog.findViewById(R.id.txt_qarzi_perech);
                txt_qoldiq_vaqti_naqd = dialog.findViewById(R.id.txt_qoldiq_vaqti_naqd);
                txt_qoldiq_vaqti_perech = dialog.findViewById(R.id.txt_qoldiq_vaqti_perech);
                ImageView btn_update = dialog.findViewById(R.id.btn_update);
                final EditText edt_summa = dialog.findViewById(R.id.edt_summa);
                final EditText edt_summa_perech = dialog.findViewById(R.id.edt_summa_perech);
                final EditText edt_izox = dialog.findViewById(R.id.edt_izox);

                btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Until an entry is picked, the refresh icon does nothing.
                        if (dokon_son[0] >= 0) {
                            final String dokon_id = tanlang_dok_id[0];
                            new AlertDialog.Builder(Asosiy_oyna_keraksiz.this)
                                    .setTitle(R.string.yangilash)
                                    .setMessage(R.string.dokon_qarzini_yangilamoqchimiz)
                                    .setIcon(R.drawable.icon_update)
                                    .setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The entry id is the task's only argument, and
                                            // ShopDebtUpdater reads it as args[0].
                                            ShopDebtUpdater upl = new ShopDebtUpdater(Asosiy_oyna_keraksiz.this);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                upl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dokon_id);
                                            } else {
                                                upl.execute(dokon_id);
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.yoq, null).show();
                        }
                    }
                });
                pressroyh_lists.clear();
                txt_dokon.setText(R.string.dokon_nomini_tanlang);
                DbHelper tableClass = Splash.Mal_ulanish(Asosiy_oyna_keraksiz.this);
                // Loads every tb_kontr row with its region name. LEFT JOIN keeps entries whose
                // region_id has no tb_region row; their region name is then null. This list is not
                // filtered by kontrlar, unlike the one in the btn_buyurtma dialog.
                Cursor c = tableClass.getData("SELECT kon.region_id, kon.kontr_id, kon.nomi, kon.qarzi_naqd, kon.qarzi_perech, kon.vaqti, reg.nomi FROM " + tb_kontr + " AS kon LEFT JOIN " + tb_region + " AS reg ON kon.region_id = reg.region_id");
                if (c != null && c.getCount() > 0) {
                    // moveToFirst before the do/while makes row 0 the first one read. The getCount
                    // check above keeps an empty result from entering the loop at all.
                    c.moveToFirst();
                    do {
                        String region_id = c.getString(0);
                        String dokon_id = c.getString(1);
                        String dokon_nomi = c.getString(2);
                        String dokon_qarzi_naqd = c.getString(3);
                        String dokon_qarzi_perech = c.getString(4);
                        String dokon_vaqti = c.getString(5);
                        String region_nomi = c.getString(6);
                        pressroyh_lists.add(new Press_royh_list(region_id, region_nomi, dokon_id, dokon_nomi, dokon_qarzi_naqd, dokon_qarzi_perech, dokon_vaqti));
                    } while (c.moveToNext());
                }
                // Paired with the Splash.Mal_ulanish call above. The rows are already copied into
                // pressroyh_lists, so the picker below needs no database access.
                Splash.Mal_uzish();
                // Opens the searchable list over pressroyh_lists. A new dialog and a new adapter
                // are built on every click, so search text does not carry over from one opening to
                // the next.
                txt_dokon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog_royh = new Dialog(Asosiy_oyna_keraksiz.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                        dialog_royh.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialog_royh.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog_royh.setContentView(R.layout.dialog_royh);
                        dialog_royh.setCanceledOnTouchOutside(false);
                        dialog_royh.setCancelable(true);
                        final ImageView btn_ortga = dialog_royh.findViewById(R.id.btn_ortga);
                        final ListView listView = dialog_royh.findViewById(R.id.listView);

                        btn_ortga.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_royh.dismiss();
                            }
                        });
                        final Press_royh_adapter press_royh_adapter = new Press_royh_adapter(Asosiy_oyna_keraksiz.this, R.layout.item_royh, pressroyh_lists);
                        listView.setAdapter(press_royh_adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Copies the picked item into the selection arrays and the labels.
                                // An empty debt value is shown as "0", and a value the formatter
                                // rejects is logged and shown as stored. Both time labels receive
                                // the same vaqti, because tb_kontr keeps a single time per entry.
                                if (press_royh_adapter.getCount() > 0 && i >= 0) {
                                    dokon_son[0] = i;
                                    Press_royh_list item = press_royh_adapter.getItem(i);
                                    txt_dokon.setText(item.getNomi());
                                    tanlang_dok_id[0] = item.getId();
                                    tanlang_dok_nomi[0] = item.getNomi();
                                    tanlang_reg_id[0] = item.getReg_id();
                                    tanlang_reg_nomi[0] = item.getReg_nomi();
                                    String dokon_qarzi_naqd = item.getQarzi_naqd();
                                    String dokon_qarzi_perech = item.getQarzi_perech();
                                    String vaqti = item.getVaqti();
                                    if (!dokon_qarzi_naqd.equals("")) {
                                        try {
                                            txt_qarzi_naqd.setText(Decimal_formatter.getDecimalFormattedString(dokon_qarzi_naqd));
                                        } catch (Exception e) {
                                            Reg_oyna.XATOLIK_YOZISH(e);
                                            txt_qarzi_naqd.setText(dokon_qarzi_naqd);
                                        }
                                    } else {
                                        txt_qarzi_naqd.setText("0");
                                    }
                                    if (!dokon_qarzi_perech.equals("")) {
                                        try {
                                            txt_qarzi_perech.setText(Decimal_formatter.getDecimalFormattedString(dokon_qarzi_perech));
                                        } catch (Exception e) {
                                            Reg_oyna.XATOLIK_YOZISH(e);
                                            txt_qarzi_perech.setText(dokon_qarzi_perech);
                                        }
                                    } else {
                                        txt_qarzi_perech.setText("0");
                                    }

                                    txt_region.setText(item.getReg_nomi());
                                    txt_qoldiq_vaqti_naqd.setText(vaqti);
                                    txt_qoldiq_vaqti_perech.setText(vaqti);
                                    dialog_royh.dismiss();
                                }
                            }
                        });

                        final EditText edt = dialog_royh.findViewById(R.id.edt_search);
                        edt.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                // Filters the adapter on every keystroke. The adapter's own filter
                                // decides which items match.
                                press_royh_adapter.getFilter().filter(charSequence);
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                            }
                        });
                        dialog_royh.show();
                    }
                });

                btn_chiqish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // These watchers reformat the fields as the user types. Save therefore strips
                // spaces and turns commas into dots before storing, whatever the watchers
                // inserted.
                edt_summa.addTextChangedListener(new Decimal_formatter(edt_summa));
                edt_summa_perech.addTextChangedListener(new Decimal_formatter(edt_summa_perech));

                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For example, "12 500,75" becomes "12500.75". The same steps are applied
                        // to both amount fields.
                        String summa = edt_summa.getText().toString().trim().replace(" ", "").replace(",", ".");
                        String summa_perech = edt_summa_perech.getText().toString().trim().replace(" ", "").replace(",", ".");
                        String izox = edt_izox.getText().toString().trim();
                        // Both the position and the id are checked, so an entry whose id is empty
                        // cannot be saved.
                        if (dokon_son[0] >= 0 && !tanlang_dok_id[0].equals("")) {
                            // At least one of the two amounts is required. An empty second amount
                            // is stored as "0", but an empty first amount is passed on as an empty
                            // string.
                            if (!summa.equals("") || !summa_perech.equals("")) {
                                String dokon_id = tanlang_dok_id[0];
                                String region_id = tanlang_reg_id[0];
                                if (summa_perech.equals("")) {
                                    summa_perech = "0";
                                }
                                Add_data upl = new Add_data(Asosiy_oyna_keraksiz.this);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    // The argument order user_idsi, region_id, dokon_id, summa,
                                    // izox, summa_perech must match the indexes that
                                    // Add_data.doInBackground reads.
                                    upl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user_idsi, region_id, dokon_id, summa, izox, summa_perech);
                                } else {
                                    upl.execute(user_idsi, region_id, dokon_id, summa, izox, summa_perech);
                                }
                                // The dialog closes at once, without waiting for the insert.
                                // Add_data reports the result with a Snackbar and recounts the
                                // rows.
                                dialog.dismiss();
                            } else {
                                Snackbar.make(btn_chiqish, R.string.iltimos_summa_kiriting, Snackbar.LENGTH_SHORT).show();
                            }

                        } else {
                            Snackbar.make(btn_chiqish, R.string.region_dokon_nomini_tanlang, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
            }
        });


        btn_sozlama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every screen opened from this class uses FLAG_ACTIVITY_CLEAR_TOP with
                // FLAG_ACTIVITY_SINGLE_TOP. If an instance of the target is already in the task,
                // it is brought back and the activities above it are removed, so no second copy is
                // stacked.
                Intent intent = new Intent(Asosiy_oyna_keraksiz.this, Sozlama_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // If this user already has a tb_zakaz row with saqlandi = 0, that row's entry, region and
        // tolov choice go to the "byrtm" preferences and Tab_layout opens directly. The choice
        // dialog is built only when there is no such row, or when its region is not in
        // region_id_list.
        btn_buyurtma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbHelper tableClass = Splash.Mal_ulanish(Asosiy_oyna_keraksiz.this);
                // LIMIT 1 makes the loop below run at most once. user_idsi is inserted as written,
                // so this query depends on get_user having filled it.
                Cursor c = tableClass.getData("SELECT region_id, kontr_id, kontr_nomi, qaysi FROM " + tb_zakaz + " WHERE saqlandi = 0 AND agent_id = " + user_idsi + " LIMIT 1");
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        String region_id = c.getString(0);
                        String dokon_id = c.getString(1);
                        String dokon_nomi = c.getString(2);
                        String qaysi = c.getString(3);

                        if (!dokon_id.equals("") && !region_id.equals("")) {
                            // region_id_list holds only permitted regions, so an unsaved row in
                            // any other region falls through to the dialog. The region name is
                            // taken from the parallel region_list at the same index.
                            int index = region_id_list.indexOf(region_id);
                            if (index >= 0) {
                                String region_nomi = region_list.get(index);
                                SharedPreferences prefp2 = getSharedPreferences("byrtm", MODE_PRIVATE);
                                SharedPreferences.Editor editorp2 = prefp2.edit();
                                editorp2.putString("dok_id", dokon_id);
                                editorp2.putString("dok_nomi", dokon_nomi);
                                editorp2.putString("reg_id", region_id);
                                editorp2.putString("reg_nomi", region_nomi);
                                editorp2.putString("tolov", qaysi);
                                // commit() writes the values before it returns, so they are stored
                                // before Tab_layout is started.
                                editorp2.commit();

                                Intent intent = new Intent(Asosiy_oyna_keraksiz.this, Tab_layout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                // The return skips the Mal_uzish call further down, so the
                                // connection is released here first.
                                Splash.Mal_uzish();
                                return;
                            }
                        }
                    } while (c.moveToNext());
                }

                final int[] dokon_son = {-1};
                final String[] tan_dok_id = {""};
                final String[] tan_reg_id = {""};
                final String[] tan_reg_nomi = {""};
                final String[] tan_dok_nomi = {""};
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                // Releases the connection used for the unsaved-row check before the list query
                // below opens one again.
                Splash.Mal_uzish();
                final Dialog dialog = new Dialog(Asosiy_oyna_keraksiz.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_buyurtma);
                dialog.setCanceledOnTouchOutside(false);
                final Button btnSave = dialog.findViewById(R.id.btn_saqlash);
                final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
                final TextView txt_dokon = dialog.findViewById(R.id.combo_dokon);
                final TextView txt_region = dialog.findViewById(R.id.combo_region);
                final RadioButton radio_naqd = dialog.findViewById(R.id.radio_naqd);
                final RadioButton radio_per = dialog.findViewById(R.id.radio_per);
                final RadioButton radio_optom = dialog.findViewById(R.id.radio_optom);
                final RadioButton radio_nasiya = dialog.findViewById(R.id.radio_nasiya);

                // Each of the four radio buttons unchecks the other three when it becomes checked,
                // so at most one of them is selected at any time.
                radio_naqd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            radio_nasiya.setChecked(false);
                            radio_per.setChecked(false);
                            radio_optom.setChecked(false);
                        }
                    }
                });
                radio_per.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            radio_nasiya.setChecked(false);
                            radio_naqd.setChecked(false);
                            radio_optom.setChecked(false);
                        }
                    }
                });

                radio_optom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            radio_nasiya.setChecked(false);
                            radio_per.setChecked(false);
                            radio_naqd.setChecked(false);
                        }
                    }
                });

                radio_nasiya.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            radio_naqd.setChecked(false);
                            radio_per.setChecked(false);
                            radio_optom.setChecked(false);
                        }
                    }
                });
                pressroyh_lists.clear();
                txt_dokon.setText(R.string.dokon_nomini_tanlang);
                DbHelper tableClass2 = Splash.Mal_ulanish(Asosiy_oyna_keraksiz.this);
                // Only entries whose kontr_id appears in kontrlar are listed. With an empty
                // kontrlar, the picker shows nothing and Save keeps asking for a selection.
                Cursor c2 = tableClass2.getData("SELECT kon.region_id, kon.kontr_id, kon.nomi, reg.nomi FROM " + tb_kontr + " AS kon LEFT JOIN " + tb_region + " AS reg ON kon.region_id = reg.region_id");
                if (c2 != null && c2.getCount() > 0) {
                    c2.moveToFirst();
                    do {
                        String region_id = c2.getString(0);
                        String dokon_id = c2.getString(1);
                        String dokon_nomi = c2.getString(2);
                        String region_nomi = c2.getString(3);
                        int kontr = kontrlar.indexOf(dokon_id);
                        if (kontr >= 0) {
                            pressroyh_lists.add(new Press_royh_list(region_id, region_nomi, dokon_id, dokon_nomi));
                        }
                    } while (c2.moveToNext());
                }
                Splash.Mal_uzish();
                txt_dokon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog_royh = new Dialog(Asosiy_oyna_keraksiz.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                        dialog_royh.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialog_royh.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog_royh.setContentView(R.layout.dialog_royh);
                        dialog_royh.setCanceledOnTouchOutside(false);
                        dialog_royh.setCancelable(true);
                        final ImageView btn_ortga = dialog_royh.findViewById(R.id.btn_ortga);
                        final ListView listView = dialog_royh.findViewById(R.id.listView);

                        btn_ortga.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_royh.dismiss();
                            }
                        });
                        final Press_royh_adapter press_royh_adapter = new Press_royh_adapter(Asosiy_oyna_keraksiz.this, R.layout.item_royh, pressroyh_lists);
                        listView.setAdapter(press_royh_adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                // Stores the picked item's ids and names for Save. The region
                                // label is filled in from the item as well, so the region never
                                // has to be chosen separately.
                                if (press_royh_adapter.getCount() > 0 && i >= 0) {
                                    dokon_son[0] = i;
                                    Press_royh_list item = press_royh_adapter.getItem(i);
                                    txt_dokon.setText(item.getNomi());
                                    tan_dok_id[0] = item.getId();
                                    tan_reg_id[0] = item.getReg_id();
                                    tan_reg_nomi[0] = item.getReg_nomi();
                                    tan_dok_nomi[0] = item.getNomi();
                                    txt_region.setText(item.getReg_nomi());
                                    dialog_royh.dismiss();
                                }
                            }
                        });

                        final EditText edt = dialog_royh.findViewById(R.id.edt_search);
                        edt.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                press_royh_adapter.getFilter().filter(charSequence);
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                            }
                        });
                        dialog_royh.show();
                    }
                });

                btn_chiqish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Maps the checked radio button to a tolov code: radio_naqd gives "1", radio_per
                // "2", radio_optom "3" and radio_nasiya "4". When none is checked, the code is an
                // empty string. The code is written under the same "byrtm" keys that the
                // unsaved-row path uses.
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dokon_son[0] >= 0) {
                            String dokon_id = tan_dok_id[0];
                            String dokon_nomi = tan_dok_nomi[0];
                            String region_id = tan_reg_id[0];
                            String region_nomi = tan_reg_nomi[0];
                            String tolov = "";
                            if (radio_naqd.isChecked()) {
                                tolov = "1";
                            } else if (radio_per.isChecked()) {
                                tolov = "2";
                            } else if (radio_optom.isChecked()) {
                                tolov = "3";
                            } else if (radio_nasiya.isChecked()) {
                                tolov = "4";
                            }
                            SharedPreferences prefp2 = getSharedPreferences("byrtm", MODE_PRIVATE);
                            SharedPreferences.Editor editorp2 = prefp2.edit();
                            editorp2.putString("dok_id", dokon_id);
                            editorp2.putString("dok_nomi", dokon_nomi);
                            editorp2.putString("reg_id", region_id);
                            editorp2.putString("reg_nomi", region_nomi);
                            editorp2.putString("tolov", tolov);
                            editorp2.commit();
                            Intent intent = new Intent(Asosiy_oyna_keraksiz.this, Tab_layout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            dialog.dismiss();
                        } else {
                            Snackbar.make(btn_chiqish, R.string.region_dokon_nomini_tanlang, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Single-date report dialog. It resets the first picker's start date to today and shows
     * today's date. On Save it writes the shown date under "sana" in the "xisb" preferences and
     * opens Kunlik when radio_xisobot_kun is checked, or Menu_xisob otherwise. The dialog stays
     * open after Save.
     */
    private void Show_dialog_kunlik() {
        final Dialog dialog = new Dialog(Asosiy_oyna_keraksiz.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_xisobot_oyna);
        dialog.setCanceledOnTouchOutside(false);
        final Button btnSave = dialog.findViewById(R.id.btn_saqlash);
        final Button btnCancel = dialog.findViewById(R.id.btn_chiqish);
        final RadioButton radio_xisobot_kun = dialog.findViewById(R.id.radio_xisobot_kun);
        // Points the shared txt_sana at this dialog, so dpickerListener writes its result here.
        txt_sana = dialog.findViewById(R.id.txt_sana);
        Calendar calendar = Calendar.getInstance();
        year_x = calendar.get(Calendar.YEAR);
        month_x = calendar.get(Calendar.MONTH);
        day_x = calendar.get(Calendar.DAY_OF_MONTH);

        txt_sana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity.showDialog builds a dialog through onCreateDialog only the first time
                // an id is shown and reuses it afterwards. So the year_x, month_x and day_x set
                // above decide the picker's start date only for the first opening in this
                // activity.
                showDialog(DatePicker_umumiy);
            }
        });
        // Uses the same dd.MM.yyyy pattern that dpickerListener produces, so today's default and a
        // picked date look alike.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        String sana = sdf.format(calendar.getTime());
        txt_sana.setText(sana);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is stored as shown, without parsing, so whatever the label holds
                // reaches Kunlik or Menu_xisob.
                String sana = txt_sana.getText().toString();
                SharedPreferences prefp2 = getSharedPreferences("xisb", MODE_PRIVATE);
                SharedPreferences.Editor editorp2 = prefp2.edit();
                editorp2.putString("sana", sana);
                editorp2.commit();
                if (radio_xisobot_kun.isChecked()) {
                    Intent intent = new Intent(Asosiy_oyna_keraksiz.this, Kunlik.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Asosiy_oyna_keraksiz.this, Menu_xisob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    /**
     * Range report for one entry. The user picks a tb_kontr entry and two dates; Save checks that
     * the end is not before the start, stores all values in the "akt_sverka" preferences and opens
     * Xisob_akt_sverka.
     */
    private void Show_dialog_akt_sverka() {
        final Dialog dialog = new Dialog(Asosiy_oyna_keraksiz.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_xisobot_akt_sverka);
        dialog.setCanceledOnTouchOutside(false);
        final Button btnSave = dialog.findViewById(R.id.btn_saqlash);
        final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
        final TextView txt_region = dialog.findViewById(R.id.combo_region);
        final TextView txt_dokon = dialog.findViewById(R.id.combo_dokon);

        final int[] dokon_son = {-1};
        final String[] tanlang_dok_id = {""};
        final String[] tanlang_reg_id = {""};
        final String[] tanlang_reg_nomi = {""};
        final String[] tanlang_dok_nomi = {""};
        final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();

        // Both shared date fields now point at this dialog, so each picker writes into the
        // matching field here.
        txt_sana = dialog.findViewById(R.id.txt_sana);
        txt_sana2 = dialog.findViewById(R.id.txt_sana2);
        Calendar calendar = Calendar.getInstance();
        year_x = calendar.get(Calendar.YEAR);
        month_x = calendar.get(Calendar.MONTH);
        day_x = calendar.get(Calendar.DAY_OF_MONTH);

        // The second start date is set to today as well, so the end picker opens on the same day
        // as the start picker.
        year_x2 = calendar.get(Calendar.YEAR);
        month_x2 = calendar.get(Calendar.MONTH);
        day_x2 = calendar.get(Calendar.DAY_OF_MONTH);

        txt_sana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DatePicker_umumiy);
            }
        });
        txt_sana2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DatePicker_umumiy2);
            }
        });

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        String sana = sdf.format(calendar.getTime());
        txt_sana.setText(sana);
        txt_sana2.setText(sana);

        btn_chiqish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });
        pressroyh_lists.clear();
        txt_dokon.setText(R.string.dokon_nomini_tanlang);
        DbHelper tableClass = Splash.Mal_ulanish(Asosiy_oyna_keraksiz.this);
        Cursor c = tableClass.getData("SELECT kon.region_id, kon.kontr_id, kon.nomi, kon.qarzi_naqd, kon.qarzi_perech, kon.vaqti, reg.nomi FROM " + tb_kontr + " AS kon LEFT JOIN " + tb_region + " AS reg ON kon.region_id = reg.region_id");
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                String region_id = c.getString(0);
                String dokon_id = c.getString(1);
                String dokon_nomi = c.getString(2);
                c.getString(3);
                c.getString(4);
                c.getString(5);
                String region_nomi = c.getString(6);
                // The picker needs only ids and names, so the short constructor of Press_royh_list
                // is used.
                pressroyh_lists.add(new Press_royh_list(region_id, region_nomi, dokon_id, dokon_nomi));
            } while (c.moveToNext());
        }
        Splash.Mal_uzish();
        txt_dokon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog_royh = new Dialog(Asosiy_oyna_keraksiz.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog_royh.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog_royh.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_royh.setContentView(R.layout.dialog_royh);
                dialog_royh.setCanceledOnTouchOutside(false);
                dialog_royh.setCancelable(true);
                final ImageView btn_ortga = dialog_royh.findViewById(R.id.btn_ortga);
                final ListView listView = dialog_royh.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_royh.dismiss();
                    }
                });
                final Press_royh_adapter press_royh_adapter = new Press_royh_adapter(Asosiy_oyna_keraksiz.this, R.layout.item_royh, pressroyh_lists);
                listView.setAdapter(press_royh_adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (press_royh_adapter.getCount() > 0 && i >= 0) {
                            dokon_son[0] = i;
                            Press_royh_list item = press_royh_adapter.getItem(i);
                            txt_dokon.setText(item.getNomi());
                            tanlang_dok_id[0] = item.getId();
                            tanlang_reg_id[0] = item.getReg_id();
                            tanlang_reg_nomi[0] = item.getReg_nomi();
                            tanlang_dok_nomi[0] = item.getNomi();
                            txt_region.setText(item.getReg_nomi());
                            dialog_royh.dismiss();
                        }
                    }
                });

                final EditText edt = dialog_royh.findViewById(R.id.edt_search);
                edt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        press_royh_adapter.getFilter().filter(charSequence);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
                dialog_royh.show();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dokon_son turns non-negative only after an item has been picked, so the Snackbar
                // branch covers a Save pressed without a selection.
                if (dokon_son[0] >= 0) {
                    String dokon_id = tanlang_dok_id[0];
                    String dokon_nomi = tanlang_dok_nomi[0];
                    String region_id = tanlang_reg_id[0];
                    String region_nomi = tanlang_reg_nomi[0];
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                    try {
                        Date date1 = sdf.parse(txt_sana.getText().toString());
                        Date date2 = sdf.parse(txt_sana2.getText().toString());
                        // !date2.before(date1) accepts equal dates, so a one-day range passes. An
                        // end date earlier than the start date shows a toast instead. Text that
                        // cannot be parsed raises ParseException, whose empty catch leaves the
                        // dialog as it is.
                        if (!date2.before(date1)) {
                            String sana1 = txt_sana.getText().toString();
                            String sana2 = txt_sana2.getText().toString();

                            final SharedPreferences pref2 = 	getSharedPreferences("akt_sverka", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref2.edit();
                            editor.putString("sana1", sana1);
                            editor.putString("sana2", sana2);
                            editor.putString("reg_id", region_id);
                            editor.putString("reg_nomi", region_nomi);
                            editor.putString("dok_id", dokon_id);
                            editor.putString("dok_nomi", dokon_nomi);
                            // commit() stores the values before Xisob_akt_sverka is started. The
                            // dialog itself stays open behind the new screen.
                            editor.commit();
                            Intent intent = new Intent(Asosiy_oyna_keraksiz.this, Xisob_akt_sverka.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.sanalarni_togri_kiriting, Toast.LENGTH_SHORT).show();
                        }
                    } catch (ParseException e) {
                        // Invalid date was entered
                    }
                } else {
                    Snackbar.make(btn_chiqish, R.string.region_dokon_nomini_tanlang, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Range report for one region. The spinner shows region_list, and the selected position
     * indexes the parallel region_id_list. The values are written to the "debit_sverka"
     * preferences before Debitor_oyna opens.
     */
    private void Show_dialog_debitor_sverka() {
        final Dialog dialog = new Dialog(Asosiy_oyna_keraksiz.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_xisobot_debit_kredit);
        dialog.setCanceledOnTouchOutside(false);
        final Button btnSave = dialog.findViewById(R.id.btn_saqlash);
        final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
        final Spinner combo_region = dialog.findViewById(R.id.combo_region);
        txt_sana = dialog.findViewById(R.id.txt_sana);
        txt_sana2 = dialog.findViewById(R.id.txt_sana2);
        // The adapter wraps region_list itself. The spinner therefore shows whatever Get_mal_db
        // last put there, and an empty list gives an empty spinner.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spin_item, region_list);
        dataAdapter.setDropDownViewResource(R.layout.spin_item);
        combo_region.setAdapter(dataAdapter);

        Calendar calendar = Calendar.getInstance();
        year_x = calendar.get(Calendar.YEAR);
        month_x = calendar.get(Calendar.MONTH);
        day_x = calendar.get(Calendar.DAY_OF_MONTH);

        year_x2 = calendar.get(Calendar.YEAR);
        month_x2 = calendar.get(Calendar.MONTH);
        day_x2 = calendar.get(Calendar.DAY_OF_MONTH);

        txt_sana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DatePicker_umumiy);
            }
        });
        txt_sana2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DatePicker_umumiy2);
            }
        });

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        String sana = sdf.format(calendar.getTime());
        txt_sana.setText(sana);
        txt_sana2.setText(sana);

        btn_chiqish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });

        combo_region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItemPosition returns AdapterView.INVALID_POSITION, which is -1, when
                // the spinner has no items. That case leads to the Snackbar instead of an index
                // lookup.
                if (combo_region.getSelectedItemPosition()>=0){
                    String reg_id = region_id_list.get(combo_region.getSelectedItemPosition());
                    String reg_nomi = region_list.get(combo_region.getSelectedItemPosition());
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                    try {
                        Date date1 = sdf.parse(txt_sana.getText().toString());
                        Date date2 = sdf.parse(txt_sana2.getText().toString());
                        // Same range rule as the other report dialogs: equal dates pass, and an
                        // earlier end date shows a toast.
                        if (!date2.before(date1)) {
                            String sana1 = txt_sana.getText().toString();
                            String sana2 = txt_sana2.getText().toString();

                            final SharedPreferences pref2 = 	getSharedPreferences("debit_sverka", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref2.edit();
                            editor.putString("sana1", sana1);
                            editor.putString("sana2", sana2);
                            editor.putString("reg_id", reg_id);
                            editor.putString("reg_nomi", reg_nomi);
                            editor.commit();
                            Intent intent = new Intent(Asosiy_oyna_keraksiz.this, Debitor_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.sanalarni_togri_kiriting, Toast.LENGTH_SHORT).show();
                        }
                    } catch (ParseException e) {
                        // Invalid date was entered
                    }

                }else {
                    Snackbar.make(btn_chiqish, R.string.region_dokon_nomini_tanlang, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }
    /**
     * Uses the same date range and the same "debit_sverka" file as the region dialog, but stores
     * reg_id and reg_nomi as empty strings. This overwrites any region that the region dialog left
     * in the file.
     */
    private void Show_dialog_dk_region() {
        final Dialog dialog = new Dialog(Asosiy_oyna_keraksiz.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_xisobot_dk_region);
        dialog.setCanceledOnTouchOutside(false);
        final Button btnSave = dialog.findViewById(R.id.btn_saqlash);
        final Button btnCancel = dialog.findViewById(R.id.btn_chiqish);
        txt_sana = dialog.findViewById(R.id.txt_sana);
        txt_sana2 = dialog.findViewById(R.id.txt_sana2);

        Calendar calendar = Calendar.getInstance();
        year_x = calendar.get(Calendar.YEAR);
        month_x = calendar.get(Calendar.MONTH);
        day_x = calendar.get(Calendar.DAY_OF_MONTH);

        year_x2 = calendar.get(Calendar.YEAR);
        month_x2 = calendar.get(Calendar.MONTH);
        day_x2 = calendar.get(Calendar.DAY_OF_MONTH);

        txt_sana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DatePicker_umumiy);
            }
        });
        txt_sana2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DatePicker_umumiy2);
            }
        });

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        String sana = sdf.format(calendar.getTime());
        txt_sana.setText(sana);
        txt_sana2.setText(sana);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                try {
                    Date date1 = sdf.parse(txt_sana.getText().toString());
                    Date date2 = sdf.parse(txt_sana2.getText().toString());
                    if (!date2.before(date1)) {
                        String sana1 = txt_sana.getText().toString();
                        String sana2 = txt_sana2.getText().toString();

                        // Shares the preferences file with Show_dialog_debitor_sverka, so
                        // Debitor_oyna reads whichever of the two dialogs wrote last.
                        final SharedPreferences pref2 = 	getSharedPreferences("debit_sverka", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref2.edit();
                        editor.putString("sana1", sana1);
                        editor.putString("sana2", sana2);
                        editor.putString("reg_id", "");
                        editor.putString("reg_nomi", "");
                        editor.commit();
                        Intent intent = new Intent(Asosiy_oyna_keraksiz.this, Debitor_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.sanalarni_togri_kiriting, Toast.LENGTH_SHORT).show();
                    }
                } catch (ParseException e) {
                    // Invalid date was entered
                }
            }
        });
        dialog.show();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Only closes the shared progress dialog. No further presenter request is made, so the
     * download chain stops at the step that failed.
     */
    @Override
    public void onError(String string) {
        if (dialog_jonat != null) {
            dialog_jonat.dismiss();
        }
    }

    /**
     * Deletes the tb_tolov row whose Id the server returned. A null, empty or "no" answer means
     * there is nothing to delete. sqlEscapeString wraps the value in single quotes and doubles any
     * quote inside it, so the id is compared as an SQL string literal.
     */
    @Override
    public void onGetResult_intlv(String string) {
        if (string != null && !string.equals("") && !string.equals("no")){
            String deleteSql = "DELETE FROM " + tb_tolov + " WHERE Id = " + DatabaseUtils.sqlEscapeString(string);
            Splash.databaseHelper.queryData(deleteSql);
        }
    }

    /**
     * Same as onGetResult_intlv, but for the tb_zakaz row with the returned Id.
     */
    @Override
    public void onGetResult_inby(String string) {
        if (string != null && !string.equals("") && !string.equals("no")){
            String deleteSql = "DELETE FROM " + tb_zakaz + " WHERE Id = " + DatabaseUtils.sqlEscapeString(string);
            Splash.databaseHelper.queryData(deleteSql);
        }
    }

    /**
     * First link of the download chain. It empties tb_gruppa, removes that table's sqlite_sequence
     * row, inserts the received list in one call, then updates the progress message and requests
     * the gt_tvr list. An empty list leaves the table empty. The next three handlers follow the
     * same pattern for their own tables.
     */
    @Override
    public void onGetResult_gt_gruppa(List<gt_gruppa> list) {
        String deleteSql = "DELETE FROM " + tb_gruppa;
        // sqlite_sequence keeps the last AUTOINCREMENT value of each table. Deleting this table's
        // row makes new ids start again from 1.
        String deleteSqlId = "DELETE FROM sqlite_sequence WHERE name='"+tb_gruppa+"'";
        Splash.databaseHelper.queryData(deleteSql);
        Splash.databaseHelper.queryData(deleteSqlId);
        if (list.size() > 0) {
            Splash.databaseHelper.add_gruppa_trans(list);
        }
        try {
            dialog_jonat.setMessage("Товарлар юкланмоқда...");
            // The try block also covers a null dialog_jonat. In that case the exception is logged
            // and gt_tvr is not requested.
            asosiy_oynaPresenter.gt_tvr();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Second link: replaces the contents of tb_tovar with the received list and then requests the
     * gt_brend list.
     */
    @Override
    public void onGetResult_gt_tvr(List<gt_tvr> list) {
        String deleteSql = "DELETE FROM " + tb_tovar;
        String deleteSqlId = "DELETE FROM sqlite_sequence WHERE name='"+tb_tovar+"'";
        Splash.databaseHelper.queryData(deleteSql);
        Splash.databaseHelper.queryData(deleteSqlId);
        if (list.size() > 0) {
            Splash.databaseHelper.m_q_sh_9_t_k_transaction(list);
        }
        // This call has no try block, so it needs dialog_jonat to exist. Get_data always creates
        // it before the first request.
        dialog_jonat.setMessage("Брендлар юкланмоқда...");
        asosiy_oynaPresenter.gt_brend();
    }

    /**
     * Third link: replaces tb_brend and then requests the gt_rgn list.
     */
    @Override
    public void onGetResult_gt_brend(List<gt_brend> list) {
        String deleteSql = "DELETE FROM " + tb_brend;
        String deleteSqlId = "DELETE FROM sqlite_sequence WHERE name='"+tb_brend+"'";
        Splash.databaseHelper.queryData(deleteSql);
        Splash.databaseHelper.queryData(deleteSqlId);
        if (list.size() > 0) {
            Splash.databaseHelper.add_brend_trans(list);
        }
        try {
            dialog_jonat.setMessage("Регионлар юкланмоқда...");
            asosiy_oynaPresenter.gt_rgn();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Fourth link: replaces tb_region, the table that Get_mal_db later reads to build the region
     * lists, and then requests the tb_kontr list.
     */
    @Override
    public void onGetResult_gt_rgn(List<gt_rgn> list) {
        String deleteSql = "DELETE FROM " + tb_region;
        String deleteSqlId = "DELETE FROM sqlite_sequence WHERE name='"+tb_region+"'";
        Splash.databaseHelper.queryData(deleteSql);
        Splash.databaseHelper.queryData(deleteSqlId);
        if (list.size() > 0) {
            Splash.databaseHelper.add_region_trans(list);
        }
        try {
            dialog_jonat.setMessage("Дўконлар юкланмоқда...");
            asosiy_oynaPresenter.gt_kontr();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Last table of the chain: replaces tb_kontr, asks for the user record through
     * getRegInfo(user_idsi) and closes the progress dialog straight away. The dialog is therefore
     * gone while that final request is still running.
     */
    @Override
    public void onGetResult_gt_kontr(List<gt_kontr> list) {
        String deleteSql = "DELETE FROM " + tb_kontr;
        String deleteSqlId = "DELETE FROM sqlite_sequence WHERE name='"+tb_kontr+"'";
        Splash.databaseHelper.queryData(deleteSql);
        Splash.databaseHelper.queryData(deleteSqlId);
        // No size check here, unlike the other handlers: the list is passed to add_kontr_trans
        // even when it is empty.
        Splash.databaseHelper.add_kontr_trans(list);
        try {
            asosiy_oynaPresenter.getRegInfo(user_idsi);
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
        if (dialog_jonat != null){
            dialog_jonat.dismiss();
        }
    }

    /**
     * Writes the received record into tb_agent and then refreshes the screen from it. The UPDATE
     * has no WHERE clause, so it sets every tb_agent row. Its twelve values are passed in the
     * order of the twelve placeholders, from agent_id through otchot.
     */
    @Override
    public void onGetResult_get_usr(RegNote regNote) {

        DbHelper db = Splash.Mal_ulanish(Asosiy_oyna_keraksiz.this);
        String query = "UPDATE " + tb_agent + " SET agent_id = ?,fio = ?, boshagan = ?, parol = ?, regionlar = ?, kontrlar = ?, gruppalar = ?, "
                + "brendlar = ?, telefon = ?, zakaz = ?, tolov = ?, otchot = ?";
        try {
            db.m_q_sh_13_t_k(regNote.getAgent_id(), regNote.getFio(), regNote.getBoshagan(), regNote.getParol(), regNote.getRegion_id(),
                    regNote.getKontr_id(), regNote.getGruppa_id(), regNote.getBrend_id(), regNote.getTelefon(),
                    regNote.getZakaz(), regNote.getTolov(), regNote.getOtchot(), query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Splash.Mal_uzish();
        try {
            if (dialog_jonat != null) {
                dialog_jonat.dismiss();
            }
        } catch (Exception e){
            Reg_oyna.XATOLIK_YOZISH(e);
        }
        Splash.Mal_uzish();
        // get_user clears the flag again after reading it, so only this one call skips starting a
        // download.
        zanjir_oxiri = true;
        get_user();
        // Recounts the counters with the user_idsi that get_user has just read back from the
        // updated tb_agent.
        get_kor_soni(Asosiy_oyna_keraksiz.this);
    }

    /**
     * Builds the picker for each id, starting from year_x, month_x and day_x, or from their second
     * set. Months stay zero based, as Calendar provides them. Any other id returns null, and no
     * dialog is shown for it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DatePicker_umumiy) {
            return new DatePickerDialog(this, dpickerListener, year_x, month_x, day_x);
        } else if (id == DatePicker_umumiy2) {
            return new DatePickerDialog(this, dpickerListener2, year_x2, month_x2, day_x2);
        }
        return null;
    }

    /**
     * The first press shows a hint and sets the flag; a Handler on the main looper clears it 800
     * ms later. A second press inside that window runs the default back action and leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        } else {
            this.doubleBackToExitPressedOnce = true;

            Snackbar.make(btn_buyurtma, R.string.chiqish_un_ortga_tugmasini_bosing, Snackbar.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 800);
        }
    }

    /**
     * Reads tb_agent and applies it: user_idsi, the title, and the visibility of each card, which
     * is shown only when its flag is exactly "1". With several rows, the last row wins. The id
     * strings are split on ':', so "3:7:12" gives ["3", "7", "12"]. Afterwards it starts Get_data
     * unless zanjir_oxiri is set, clears the flag and rebuilds the region lists.
     */
    private void get_user(){
        String regionlar_str = "";
        String kontrlar_str = "";
        DbHelper tableClass = Splash.Mal_ulanish(Asosiy_oyna_keraksiz.this);
        String fio = "";
        Cursor c = tableClass.getData("SELECT agent_id, fio, regionlar, kontrlar, zakaz, tolov, otchot FROM " + tb_agent);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {

                user_idsi = c.getString(0);
                fio = c.getString(1);
                regionlar_str = c.getString(2);
                kontrlar_str = c.getString(3);
                String zak = c.getString(4);
                String tl = c.getString(5);
                String ot = c.getString(6);

                if (zak.equals("1")){
                    card_zakaz.setVisibility(View.VISIBLE);
                    btn_buyurtma_tarix.setVisibility(View.VISIBLE);
                }else {
                    card_zakaz.setVisibility(View.GONE);
                    btn_buyurtma_tarix.setVisibility(View.GONE);
                }

                // The jonatish card is needed when either kind of row can be created, so it is
                // shown when tl or zak is "1".
                if (tl.equals("1") || zak.equals("1")){
                    card_jonatish.setVisibility(View.VISIBLE);
                }else {
                    card_jonatish.setVisibility(View.GONE);
                }

                if (tl.equals("1")){
                    card_tolov.setVisibility(View.VISIBLE);
                    btn_tolov_tarix.setVisibility(View.VISIBLE);
                }else {
                    card_tolov.setVisibility(View.GONE);
                    btn_tolov_tarix.setVisibility(View.GONE);
                }
                if (ot.equals("1")){
                    card_otchot.setVisibility(View.VISIBLE);
                }else {
                    card_otchot.setVisibility(View.GONE);
                }

                if (!regionlar_str.equals("")){
                    // Arrays.asList gives a fixed-size list. Nothing adds to or removes from it;
                    // it is only searched with indexOf.
                    regionlar = Arrays.asList(regionlar_str.split(":"));
                }
                if (!kontrlar_str.equals("")){
                    kontrlar = Arrays.asList(kontrlar_str.split(":"));
                }
            } while (c.moveToNext());
        }
        // The title is the online_shop string resource followed by fio and a closing parenthesis.
        txt_oyna_nomi.setText(getString(R.string.online_shop) + fio+")");
        Splash.Mal_uzish();
        // executeOnExecutor runs onPreExecute at once on this thread, and that clears region_list
        // and region_id_list. Get_mal_db below then refills them from the tb_region rows that
        // exist now, before the download replaces that table.
        if (!zanjir_oxiri) {
            Get_data upl = new Get_data(Asosiy_oyna_keraksiz.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                upl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                upl.execute();
            }
        }
        zanjir_oxiri = false;
        Get_mal_db();
    }

    /**
     * Calls get_user, which also starts a download, and then shows the day totals kept in "by_tl".
     * They are shown only when the stored vaqti begins with today's date in dd.MM.yyyy form. A
     * value from another day, or the default, shows zeros and the yangilash label instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        get_user();
        SharedPreferences pref = getSharedPreferences("by_tl", MODE_PRIVATE);
        buyurtma = pref.getString("byrtm", "0");
        tolov = pref.getString("tlv", "0");
        vaqti = pref.getString("vaqti", "Янгиланг");
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        String sana = sdf.format(calendar.getTime());
        // gt_pul stores its sana under "vaqti", so the totals are shown only when that sana begins
        // with today's date text.
        if (vaqti.startsWith(sana)){
            txt_vaqti.setText(vaqti);
            if (!tolov.equals("")) {
                try {
                    txt_bugungi_tolov.setText(Decimal_formatter.getDecimalFormattedString(tolov));
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    txt_bugungi_tolov.setText(tolov);
                }
            } else {
                txt_bugungi_tolov.setText("0");
            }

            if (!buyurtma.equals("")) {
                try {
                    txt_bugungi_buyurtma.setText(Decimal_formatter.getDecimalFormattedString(buyurtma));
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    txt_bugungi_buyurtma.setText(buyurtma);
                }
            } else {
                txt_bugungi_buyurtma.setText("0");
            }
        }else {
            txt_bugungi_buyurtma.setText("0");
            txt_bugungi_tolov.setText("0");
            txt_vaqti.setText(R.string.yangilash);
        }
        // Runs on every resume, so the counters also pick up rows added or removed by other
        // screens.
        get_kor_soni(Asosiy_oyna_keraksiz.this);
    }


    /**
     * Refreshes two counters from the database. The first shows how many tb_zakaz rows of this
     * user have saqlandi = 0 and is hidden when there are none. The second shows how many tb_tolov
     * rows the user has and reads "0" when there are none. Each block opens and releases its own
     * connection.
     */
    public void get_kor_soni (Context context){
        // The views are static, and the null checks skip a counter whose view has not been bound
        // by onCreate yet.
        if (txt_korzina_soni_asos != null) {
            DbHelper tableClass = Splash.Mal_ulanish(context);
            Cursor c = tableClass.getData("SELECT * FROM " + tb_zakaz + " WHERE saqlandi = 0 AND agent_id = " + user_idsi);
            if (c != null && c.getCount() > 0) {
                txt_korzina_soni_asos.setVisibility(View.VISIBLE);
                txt_korzina_soni_asos.setText(String.format("%s", c.getCount()));
            } else {
                txt_korzina_soni_asos.setVisibility(View.GONE);
            }
            c.close();
            Splash.Mal_uzish();
        }

        if (txt_tolov_soni != null){
            DbHelper tableClass = Splash.Mal_ulanish(context);
            Cursor c = tableClass.getData("SELECT * FROM " + tb_tolov + " WHERE agent_id = " + user_idsi);
            if (c != null && c.getCount() > 0) {
                txt_tolov_soni.setVisibility(View.VISIBLE);
                txt_tolov_soni.setText(String.format("%s", c.getCount()));
            } else {
                // This counter stays visible even at zero, because btn_tolov_tarix compares its
                // text with "0".
                txt_tolov_soni.setVisibility(View.VISIBLE);
                txt_tolov_soni.setText("0");
            }
            c.close();
            Splash.Mal_uzish();
        }
    }


    /**
     * Starts the download chain. onPreExecute clears the day totals and the region lists and shows
     * dialog_jonat. doInBackground only checks connectivity and makes the first presenter request,
     * then returns "ok" at once, so the dialog stays up until a chain handler or onError closes
     * it.
     */
    private  class Get_data extends AsyncTask<String, String, String>{
        Context context;
        boolean olindi = false;
        String holati = "";
        int zakaz_raqami = 0;

        Get_data(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            try {
                zakaz_raqami = context.getSharedPreferences(zakaz_raqam_cons, MODE_PRIVATE).getInt("zakaz", 0);
                tolov = "";
                buyurtma = "";
                vaqti = "";
                region_list.clear();
                region_id_list.clear();
                dialog_jonat = new ProgressDialog(context);
                dialog_jonat.setTitle("");
                dialog_jonat.setCancelable(false);
                dialog_jonat.setCanceledOnTouchOutside(false);
                dialog_jonat.setMessage(getString(R.string.malumot_yuklanmoqda));
                dialog_jonat.show();
            }catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        /**
         * Runs on the UI thread with the text passed to publishProgress. It is the only way the
         * background step changes the dialog message.
         */
        @Override
        protected void onProgressUpdate(final String... values) {
            if (dialog_jonat != null) {
                dialog_jonat.setMessage("" + values[0]);
            }
        }

        protected String doInBackground(final String... args) {
            DbHelper db = Splash.Mal_ulanish(context);
            if (Splash.isOnline(context)) {
                try {
                    publishProgress("Товар группаси юкланмоқда...");
                    // An exception here is logged and the task still returns "ok", which leaves
                    // closing the dialog to the chain handlers.
                    asosiy_oynaPresenter.gt_gruppa();
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
                return "ok";
            } else {
                return "inter";
            }
        }

        /**
         * Offline, no request was made and no handler will run, so the dialog is closed here.
         * After "ok", the dialog is left open.
         */
        protected void onPostExecute(final String result) {
            if (result.equals("inter")) {
                if (dialog_jonat != null) {
                    dialog_jonat.dismiss();
                }
            }
        }
    }

    /**
     * Fetches the day totals in two steps. A request to in_svl with sorov_turi=3 returns a request
     * id; then gt_jvb is polled with that id every 500 ms until an answer of at least three
     * '~'-separated parts arrives. Parts 0, 1 and 2 become tolov, buyurtma and sana. onPostExecute
     * shows them and stores them in "by_tl" for onResume.
     */
    private class gt_pul extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        String sana = "";
        String tolov = "";
        String buyurtma = "";
        boolean tugadi = true;
        String tovar_id = "";
        String holati = "";

        gt_pul(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // The dialog can still be cancelled with the back key; only touches outside it are
                // ignored. Cancelling sets tugadi to false, and the polling loop checks that
                // before each attempt, so it stops on its next pass.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(final String... args) {
            try {
                // The user id is URL-encoded. sorov_izox is sent empty, because this request needs
                // no extra value.
                String soro = Splash.getBaseUrl() + ApiEndpoints.in_svl + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_turi=3&sorov_izox=";
                String sorov = "";
                try {
                    sorov = Reg_oyna.fetchText(soro);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any of these answers means no request id was issued, so there is nothing to
                // poll.
                if (sorov == null || sorov.equals("") || sorov.equals("no_c") || sorov.equals("no")) {
                    return "no";
                }
                // The loop ends only through an answer, a cancel, lost connectivity or a malformed
                // answer. It has no attempt count.
                while (true) {
                    if (!tugadi) {
                        return "no";
                    }

                    if (Splash.isOnline(context)) {
                        String orqali_url = Splash.getBaseUrl() + ApiEndpoints.gt_jvb + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_id=" + Reg_oyna.urlEncode(sorov);
                        String result = "";
                        try {
                            result = Reg_oyna.fetchText(orqali_url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // null, "no" and "no_c" mean the answer is not ready yet; the thread
                        // sleeps 500 ms and asks again. An empty string is not in this list and
                        // goes on to parsing.
                        if (result == null || result.equals("no") || result.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                // For example, "1500~3200~T" gives tolov "1500", buyurtma "3200"
                                // and sana "T". String.split drops trailing empty parts, so
                                // "1500~3200~" yields only two parts and counts as malformed.
                                List<String> list_soni = Arrays.asList(result.split("~"));
                                if (list_soni.size() > 2) {
                                    tolov = list_soni.get(0);
                                    buyurtma = list_soni.get(1);
                                    sana = list_soni.get(2);
                                    if (tolov == null || tolov.equals("")){
                                        tolov = "0";
                                    }
                                    if (buyurtma == null || buyurtma.equals("")){
                                        buyurtma = "0";
                                    }
                                    return "ok";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A malformed answer makes the loop return "no" on its next pass
                            // instead of polling again.
                            tugadi = false;
                        }
                    } else {
                        return "inter";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }
        }

        protected void onPostExecute(final String result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // Commas become dots and spaces are removed before formatting, so "1 500,5" is
            // formatted from "1500.5". The raw values are what is stored.
            if (result.equals("ok")) {
                if (txt_bugungi_buyurtma != null){
                    txt_bugungi_buyurtma.setText(Decimal_formatter.getDecimalFormattedString(buyurtma.replace(",", ".").replace(" ", "")));
                }
                if (txt_bugungi_tolov != null){
                    txt_bugungi_tolov.setText(Decimal_formatter.getDecimalFormattedString(tolov.replace(",", ".").replace(" ", "")));
                }
                if (txt_vaqti != null){
                    txt_vaqti.setText(sana);
                }
                SharedPreferences pref = getSharedPreferences("by_tl", MODE_PRIVATE);
                SharedPreferences.Editor ed = pref.edit();
                ed.putString("byrtm", buyurtma);
                ed.putString("tlv", tolov);
                ed.putString("vaqti", sana);
                ed.commit();
            } else if (result.equals("inter")) {
                Snackbar.make(btn_buyurtma, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(btn_buyurtma, R.string.malumot_yuklanishda_hatolik_qayta_xarakat, Snackbar.LENGTH_SHORT).show();
            }
        }

        protected void onCancelled() {

        }
    }


    /**
     * Sends local rows to the server and then refreshes. First it posts each tb_tolov row with
     * yuklandi = 0 and deletes the accepted ones. It then fetches a number if the stored one is 0.
     * Finally it posts every tb_zakaz_yangi row and, on success, deletes that row and the tb_zakaz
     * rows with the same zakaz_raqam. A failed row sets holati to "no", and the loop moves on to
     * the next row.
     */
    private class Upl_data extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        int zakaz_raqami = 0;
        boolean olindi = false;
        String holati = "";

        Upl_data(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            try {
                // A stored value of 0 means no number has been obtained yet, and doInBackground
                // then asks the server for one.
                zakaz_raqami = context.getSharedPreferences(Splash.zakaz_raqam_cons, MODE_PRIVATE).getInt("zakaz", 0);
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
        protected void onProgressUpdate(final String... values) {
            if (dialog != null) {
                dialog.setMessage("" + values[0]);
            }
        }

        @Override
        protected String doInBackground(final String... args) {
            DbHelper db = Splash.Mal_ulanish(context);
            if (Splash.isOnline(context)) {

                try {
                    Cursor cursor = db.getData("SELECT Id, region_id, kontr_id, summa, vaqti, izox, summa_perech,agent_id FROM " + tb_tolov + " WHERE yuklandi = 0");
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        publishProgress("Тўловлар жўнатилмоқда...(" + cursor.getCount() + " та )");
                        do {
                            String id = cursor.getString(0);
                            String zak_reg_id = cursor.getString(1);
                            String zak_kon_id = cursor.getString(2);
                            String summa = cursor.getString(3);
                            String vaqti = cursor.getString(4);
                            // Newlines in the text fields become spaces before the values are
                            // posted.
                            String izox = cursor.getString(5).replace("\n", " ");
                            String summa_perech = cursor.getString(6).replace("\n", " ");
                            String user_id = cursor.getString(7).replace("\n", " ");

                            // Rows with an empty agent_id are not sent and stay in the table for a
                            // later run.
                            if (!user_id.equals("")) {

                                try {
                                    String url = Splash.getBaseUrl() + ApiEndpoints.in_tlv + ApiEndpoints.p_s;
                                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                    nameValuePairs.add(new BasicNameValuePair("us_id", user_id));
                                    nameValuePairs.add(new BasicNameValuePair("reg_id", zak_reg_id));
                                    nameValuePairs.add(new BasicNameValuePair("dok_id", zak_kon_id));
                                    nameValuePairs.add(new BasicNameValuePair("summa", summa));
                                    nameValuePairs.add(new BasicNameValuePair("summa_perech", summa_perech));
                                    nameValuePairs.add(new BasicNameValuePair("vaqti", vaqti));
                                    nameValuePairs.add(new BasicNameValuePair("izox", izox));
                                    nameValuePairs.add(new BasicNameValuePair("Id", id));
                                    HttpClient httpClient = new DefaultHttpClient();
                                    HttpPost httpPost = new HttpPost(url);
                                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    // BasicResponseHandler returns the body as a string and throws
                                    // for any status of 300 or above. The catch below turns that
                                    // into holati "no".
                                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                                    String res;
                                    try {
                                        res = httpClient.execute(httpPost, responseHandler);
                                    } finally {
                                        // A new client each time: shut its connection manager down.
                                        httpClient.getConnectionManager().shutdown();
                                    }
                                    // Any non-empty answer other than "no" counts as accepted.
                                    // "no_c" leaves the row in place without marking the run as
                                    // failed, so the row is sent again on the next run.
                                    if (res != null && !res.equals("") && !res.equals("no")) {
                                        if (!res.equals("no_c")) {
                                            // The id comes from this table's own Id column, read
                                            // in the same loop.
                                            String deleteSql = "DELETE FROM " + tb_tolov + " WHERE Id = '" + id + "'";
                                            db.queryData(deleteSql);
                                        }
                                    }
                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                    holati = "no";
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    holati = "no";
                }

                if (zakaz_raqami == 0) {
                    try {
                        String soro = Splash.getBaseUrl() + ApiEndpoints.gt_z_raqam + ApiEndpoints.p_s + "?&us_id=" + Reg_oyna.urlEncode(user_idsi);
                        String result = "";
                        try {
                            result = Reg_oyna.fetchText(soro);
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                        // Integer.parseInt accepts only an optional sign followed by digits. Any
                        // other answer throws and is logged, and zakaz_raqami stays 0 with olindi
                        // false.
                        if (result != null && !result.equals("") && !result.equals("no") && !result.equals("no_c")) {
                            try {
                                zakaz_raqami = Integer.parseInt(result);
                                olindi = true;
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }
                        }
                    } catch (Exception e1) {
                        Reg_oyna.XATOLIK_YOZISH(e1);
                    }
                }

                try {
                    Cursor cursor2 = Splash.databaseHelper.getData("SELECT Id, zakaz_raqam, malumot, kontr_id, vaqti FROM " + Splash.tb_zakaz_yangi);
                    if (cursor2 != null && cursor2.getCount() > 0) {
                        cursor2.moveToFirst();
                        publishProgress("Буюртмалар жўнатилмоқда..(" + cursor2.getCount() + " та )");
                        do {
                            String z_id = cursor2.getString(0);
                            String z_raqam = cursor2.getString(1);
                            String malumot = cursor2.getString(2);
                            String kontr_id = cursor2.getString(3);
                            String vaqti = cursor2.getString(4);
                            try {
                                String url = Splash.getBaseUrl() + ApiEndpoints.in_zakaz + ApiEndpoints.p_s;
                                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                nameValuePairs.add(new BasicNameValuePair("agent_id", user_idsi));
                                nameValuePairs.add(new BasicNameValuePair("kontr_id", kontr_id));
                                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                                nameValuePairs.add(new BasicNameValuePair("vaqti", vaqti));
                                nameValuePairs.add(new BasicNameValuePair("zakaz_raqam", z_raqam));
                                HttpClient httpClient = new DefaultHttpClient();
                                HttpPost httpPost = new HttpPost(url);
                                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                                String zakaz_id;
                                try {
                                    zakaz_id = httpClient.execute(httpPost, responseHandler);
                                } finally {
                                    // A new client each time: shut its connection manager down.
                                    httpClient.getConnectionManager().shutdown();
                                }
                                // On acceptance both copies go: the tb_zakaz rows sharing the
                                // zakaz_raqam, and the tb_zakaz_yangi row, deleted by Id through a
                                // bound "Id = ?" argument.
                                if (zakaz_id != null && !zakaz_id.equals("") && !zakaz_id.equals("no") && !zakaz_id.equals("no_c")) {
                                    String deleteSql = "DELETE FROM " + tb_zakaz + " WHERE zakaz_raqam = '" + z_raqam + "'";
                                    db.queryData(deleteSql);
                                    db.getWritableDatabase().delete(Splash.tb_zakaz_yangi, "Id = ?", new String[]{z_id});
                                }
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                                holati = "no";
                            }
                        } while (cursor2.moveToNext());
                    }
                    cursor2.close();
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    holati = "no";
                }
                // Returns "no" if any row or block failed and "ok" otherwise. Offline, it returns
                // "inter" without touching any table.
                return holati.equals("no") ? "no" : "ok";
            } else {
                return "inter";
            }


        }

        protected void onPostExecute(final String result) {

            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // Releases the connection that doInBackground opened with Mal_ulanish.
            Splash.Mal_uzish();
            // get_user reads tb_agent again and, with zanjir_oxiri false, starts a Get_data
            // download right after the upload.
            get_user();
            // The number is saved only when it was fetched in this run and is non-zero, so a
            // number that is already stored is not rewritten here.
            if (zakaz_raqami != 0) {
                if (olindi) {
                    SharedPreferences.Editor editp_p = getSharedPreferences(Splash.zakaz_raqam_cons, MODE_PRIVATE).edit();
                    editp_p.putInt("zakaz", zakaz_raqami);
                    editp_p.commit();
                }
            }

            if (result.equals("no")) {
                Snackbar.make(btn_buyurtma, R.string.yuklanishda_xatolik, Snackbar.LENGTH_SHORT).show();
            } else if (result.equals("inter")) {
                Snackbar.make(btn_buyurtma, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(btn_buyurtma, R.string.yuklandi, Snackbar.LENGTH_SHORT).show();
            }

            // Recounts the counters now that accepted rows have been deleted.
            get_kor_soni(context);
        }
    }

    /**
     * Switches to another user record. It downloads all records and shows their fio values in a
     * spinner. When the typed password matches the chosen record's parol, the record goes to the
     * "agent" preferences with ozgardi set to "1" and the activity is recreated.
     */
    private class Change_agent extends AsyncTask<String, String, String> {

        ProgressDialog dialog;
        Context context;
        boolean tugadi = true;
        ArrayList<Agent_list> agent_lists = new ArrayList<>();
        ArrayList<String> agent_fio = new ArrayList<>();

        Change_agent(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            try {
                agent_lists.clear();
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // As in gt_pul, the back key cancels the dialog and sets tugadi to false.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(final String... args) {
            try {
                String url = Splash.getBaseUrl() + ApiEndpoints.get_all_usr + ApiEndpoints.p_s;
                String result = "";
                try {
                    result = Reg_oyna.fetchText(url);
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
                if (result != null && !result.equals("") && !result.equals("no") && !result.equals("no_c")) {
                    try {
                        // Records are separated by '~' and fields by '^'. split takes a regular
                        // expression, in which ^ is an anchor, so it is escaped. A record needs at
                        // least eight fields; shorter ones are skipped, and the record whose id
                        // equals user_idsi is left out.
                        String[] user_list = result.split("~");
                        if (user_list.length > 0) {
                            for (String aUser_list1 : user_list) {
                                String[] user_list1 = aUser_list1.split("\\^");
                                if (user_list1.length > 7) {
                                    String a_id = user_list1[0];
                                    // Single and double quotes in fio are replaced with backticks.
                                    String fio = user_list1[1].replace("'", "`").replace("\"", "`");
                                    String boshagan = user_list1[2].replace("\n", " ");
                                    String parol = user_list1[3].replace("\n", " ");
                                    String region_id = user_list1[4].replace("\n", " ");
                                    String kontr_id = user_list1[5].replace("\n", " ");
                                    String gruppa_id = user_list1[6].replace("\n", " ");
                                    String brend_id = user_list1[7].replace("\n", " ");
                                    if (!a_id.equals(user_idsi)) {
                                        agent_fio.add(fio);
                                        agent_lists.add(new Agent_list(a_id, fio, boshagan, parol, region_id, kontr_id, gruppa_id, brend_id));
                                    }
                                }
                            }
                            return "ok";
                        }
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            return "no";


        }

        protected void onPostExecute(final String result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            if (result.equals("ok")) {
                final Dialog dialog = new Dialog(Asosiy_oyna_keraksiz.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_change_agent);
                dialog.setCanceledOnTouchOutside(false);
                final Button btnSave = dialog.findViewById(R.id.btn_saqlash);
                final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
                final Spinner combo_agent = dialog.findViewById(R.id.combo_agent);
                final EditText edt_parol = dialog.findViewById(R.id.edt_parol);
                // agent_fio and agent_lists are filled together in the same order, so the spinner
                // position indexes agent_lists directly.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Asosiy_oyna_keraksiz.this, R.layout.spin_item, agent_fio);
                dataAdapter.setDropDownViewResource(R.layout.spin_item);
                combo_agent.setAdapter(dataAdapter);

                btn_chiqish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                    }
                });
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (combo_agent.getSelectedItemPosition() >= 0) {
                            String parol = edt_parol.getText().toString().trim();
                            final Agent_list agent_list = agent_lists.get(combo_agent.getSelectedItemPosition());
                            // An empty typed password is refused even when the stored one is
                            // empty.
                            if (!parol.equals("") && parol.equals(agent_list.getParol())) {
                                SharedPreferences prefp2 = getSharedPreferences("agent", MODE_PRIVATE);
                                SharedPreferences.Editor editorp2 = prefp2.edit();
                                editorp2.putString("agent_id", agent_list.getAgent_id());
                                editorp2.putString("fio", agent_list.getFio());
                                editorp2.putString("boshagan", agent_list.getBoshagan());
                                editorp2.putString("parol", agent_list.getParol());
                                editorp2.putString("region_idlar", agent_list.getRegion_id());
                                editorp2.putString("kontr_idlar", agent_list.getKontr_id());
                                editorp2.putString("gruppa_idlar", agent_list.getGruppa_id());
                                editorp2.putString("brend_idlar", agent_list.getBrend_id());
                                editorp2.putString("ozgardi","1");
                                editorp2.commit();
                                dialog.dismiss();
                                // recreate() destroys and rebuilds the activity, so onCreate and
                                // onResume run again.
                                Asosiy_oyna_keraksiz.this.recreate();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.parolni_togri_kiriting, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Snackbar.make(btn_chiqish, R.string.agent_fiosini_tanlang, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
            } else if (result.equals("inter")) {
                Snackbar.make(btn_buyurtma, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(btn_buyurtma, R.string.malumot_yuklanishda_hatolik_qayta_xarakat, Snackbar.LENGTH_SHORT).show();
            }
        }

        protected void onCancelled() {

        }
    }

    /**
     * Rebuilds region_list and region_id_list from tb_region, keeping only the ids listed in
     * regionlar; with an empty regionlar, nothing is kept. It reads columns 1 and 2 of SELECT *,
     * so it depends on the region id and name being the second and third columns of tb_region. An
     * empty table shows a prompt instead.
     */
    private void Get_mal_db() {
        region_list.clear();
        region_id_list.clear();
        String sorovnoma = "SELECT * FROM " + tb_region;
        DbHelper tableClass = Splash.Mal_ulanish(Asosiy_oyna_keraksiz.this);
        Cursor cursor = tableClass.getData(sorovnoma);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String region_id = cursor.getString(1);
                String region_nomi = cursor.getString(2);

                int region = regionlar.indexOf(region_id);
                if (region >= 0) {
                    region_id_list.add(region_id);
                    region_list.add(region_nomi);
                }
            } while (cursor.moveToNext());
        } else {
            new AlertDialog.Builder(Asosiy_oyna_keraksiz.this)
                    .setTitle(R.string.yangilash)
                    .setMessage(R.string.mal_yangilamoqchimisiz)
                    .setIcon(R.drawable.refresh)
                    .setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setNegativeButton(R.string.yoq, null).show();
        }

        Splash.Mal_uzish();
    }
    /**
     * Inserts one tb_tolov row stamped with the current time. The args come in the order user_id,
     * region_id, kontr_id, summa, izox, summa_perech, and m_q_sh_7_t_k receives them in the column
     * order of the INSERT, with the formatted time in the vaqti slot.
     */
    private class Add_data extends AsyncTask<String, String, String> {
        Context context;

        Add_data(Context context) {
            this.context = context;
        }


        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(final String... args) {
            String user_id = args[0];
            String region_id = args[1];
            String kontr_id = args[2];
            String summa = args[3];
            String izox = args[4];
            String summa_perech = args[5];
            String sql = "INSERT INTO " + Splash.tb_tolov + " (region_id,kontr_id, summa, vaqti,izox,summa_perech,agent_id) VALUES (?, ?, ?, ?, ?, ?, ?)";
            Calendar calendar = Calendar.getInstance();
            // Time comes first in this pattern, HH:mm:ss dd.MM.yyyy, unlike the plain dd.MM.yyyy
            // dates of the report dialogs.
            SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
            String strDt = simpleDate.format(calendar.getTime());
            DbHelper db = Splash.Mal_ulanish(context);
            db.m_q_sh_7_t_k(region_id, kontr_id, summa, strDt, izox, summa_perech, user_id, sql);
            Splash.Mal_uzish();

            // Returns "ok" unconditionally once the insert call has returned, so the Snackbar
            // follows every completed insert.
            return "ok";
        }

        protected void onPostExecute(final String result) {
            if (result.equals("ok")) {
                Snackbar.make(btn_buyurtma, R.string.saqlandi, Snackbar.LENGTH_SHORT).show();
            }
            // Recounts tb_tolov rows, so the counter and the guard on btn_tolov_tarix see the new
            // row.
            get_kor_soni(context);
        }
    }
    /**
     * Refreshes the stored debts of one tb_kontr entry. It uses the same two-step request as
     * gt_pul, with sorov_turi=2 and the entry id as sorov_izox. The first two answer parts are
     * written as the two debts and the third as vaqti into tb_kontr, and all three are shown in
     * the btn_tolov dialog opened last.
     */
    private class ShopDebtUpdater extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        String sana = "";
        String qarz_naqd = "";
        String qarz_perech = "";
        boolean tugadi = true;
        String dokon_id = "";
        Context context;
        String holati = "";

        ShopDebtUpdater(Context context) {
            this.context = context;
        }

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
                dialog.setMessage(getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(final String... args) {
            dokon_id = args[0];
            try {
                // Both the user id and the entry id are URL-encoded before being placed in the
                // query string.
                String soro = Splash.getBaseUrl() + ApiEndpoints.in_svl + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_turi=2&sorov_izox=" + Reg_oyna.urlEncode(dokon_id);
                String sorov = "";
                try {
                    sorov = Reg_oyna.fetchText(soro);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As in gt_pul, these answers mean no request id was issued, so nothing is polled.
                if (sorov == null || sorov.equals("") || sorov.equals("no_c") || sorov.equals("no")) {
                    return "no";
                }
                while (true) {
                    if (!tugadi) {
                        return "no";
                    }

                    if (Splash.isOnline(context)) {
                        String orqali_url = Splash.getBaseUrl() + ApiEndpoints.gt_jvb + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_id=" + Reg_oyna.urlEncode(sorov);
                        String result = "";
                        try {
                            result = Reg_oyna.fetchText(orqali_url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Not-ready answers wait 500 ms and poll again, until the user cancels or
                        // connectivity is lost.
                        if (result == null || result.equals("no") || result.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                List<String> list_soni = Arrays.asList(result.split("~"));
                                if (list_soni.size() > 2) {
                                    qarz_naqd = list_soni.get(0);
                                    qarz_perech = list_soni.get(1);
                                    sana = list_soni.get(2);
                                    // An empty debt becomes "0". Others lose spaces and get a dot
                                    // as decimal separator, so "2 300,50" is stored as "2300.50".
                                    if (qarz_naqd == null || qarz_naqd.equals("")) {
                                        qarz_naqd = "0";
                                    } else {
                                        try {
                                            qarz_naqd = qarz_naqd.trim().replace(" ", "").replace(",", ".");
                                        } catch (Exception e) {
                                            Reg_oyna.XATOLIK_YOZISH(e);
                                        }
                                    }
                                    if (qarz_perech == null || qarz_perech.equals("")) {
                                        qarz_perech = "0";
                                    } else {
                                        try {
                                            qarz_perech = qarz_perech.trim().replace(" ", "").replace(",", ".");
                                        } catch (Exception e) {
                                            Reg_oyna.XATOLIK_YOZISH(e);
                                        }
                                    }
                                    try {
                                        // The three values are bound as parameters, and
                                        // sqlEscapeString quotes the id in the WHERE clause.
                                        String updateSql = "UPDATE " + tb_kontr + " SET qarzi_naqd = ?, qarzi_perech = ?, vaqti = ? WHERE kontr_id = " + DatabaseUtils.sqlEscapeString(dokon_id);
                                        DbHelper db = Splash.Mal_ulanish(context);
                                        db.m_q_sh_3_t_k(qarz_naqd, qarz_perech, sana, updateSql);
                                        Splash.Mal_uzish();
                                        // Returns only after the UPDATE. If it throws, control
                                        // falls through to tugadi = false, and the loop ends with
                                        // "no".
                                        return "ok";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            tugadi = false;
                        }
                    } else {
                        return "inter";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }
        }

        protected void onPostExecute(final String result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // Formats the normalised values for display and writes them into the static views of
            // the btn_tolov dialog opened last. Both time labels get the same sana.
            if (result.equals("ok")) {
                if (txt_qarzi_naqd != null && qarz_naqd != null) {
                    if (!qarz_naqd.equals("")) {
                        try {
                            qarz_naqd = Decimal_formatter.getDecimalFormattedString(qarz_naqd.trim().replace(" ", "").replace(",", "."));
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                    } else {
                        qarz_naqd = "0";
                    }
                    if (!qarz_naqd.equals("")) {
                        txt_qarzi_naqd.setText(qarz_naqd);
                    } else {
                        txt_qarzi_naqd.setText("0");
                    }
                }
                if (txt_qarzi_perech != null && qarz_perech != null) {
                    if (!qarz_perech.equals("")) {
                        try {
                            qarz_perech = Decimal_formatter.getDecimalFormattedString(qarz_perech.trim().replace(" ", "").replace(",", "."));
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                    } else {
                        qarz_perech = "0";
                    }
                    if (!qarz_perech.equals("")) {
                        txt_qarzi_perech.setText(qarz_perech);
                    } else {
                        txt_qarzi_perech.setText("0");
                    }
                }
                if (txt_qoldiq_vaqti_naqd != null) {
                    txt_qoldiq_vaqti_naqd.setText(sana);
                }
                if (txt_qoldiq_vaqti_perech != null) {
                    txt_qoldiq_vaqti_perech.setText(sana);
                }
            } else if (result.equals("inter")) {
                // Only ShopDebtUpdater's own check returns "inter", when connectivity is lost
                // while polling.
                Snackbar.make(btn_buyurtma, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(btn_buyurtma, R.string.malumot_yuklanishda_hatolik_qayta_xarakat, Snackbar.LENGTH_SHORT).show();
            }
        }

        protected void onCancelled() {

        }
    }
}
