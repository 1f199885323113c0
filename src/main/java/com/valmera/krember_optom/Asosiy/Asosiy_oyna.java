/*
 * Runs the main screen of a sales-agent app. It shows the agent's menu cards, lets the agent start
 * or resume an order, and records payments into a local table. It also uploads queued payments and
 * orders, refreshes reference tables from the server, and opens several report screens. Choices
 * are handed to the next screen through named SharedPreferences files written just before an
 * Intent starts it. A refresh runs as a chain: Get_bosh_malumot asks the presenter for groups, and
 * each onGetResult_ callback rewrites one local table and requests the next list, ending with the
 * agent profile. The user_idsi field and several static TextViews are shared by the dialogs, the
 * callbacks and the three AsyncTask classes.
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
import android.content.res.Configuration;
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
import com.valmera.krember_optom.Hisob.Kunlik;
import com.valmera.krember_optom.Hisob.Menu_xisob;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.RegNote;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Sozlama.Sozlama_oyna;
import com.valmera.krember_optom.Splash;
import com.valmera.krember_optom.Tarix.Buyurtma_tarix_royh;
import com.valmera.krember_optom.Tarix.Tolov_tarix_list;
import com.valmera.krember_optom.Tarix.Tolov_tarix_oyna;
import com.valmera.krember_optom.Xisobot.Debit.Debitor_oyna;
import com.valmera.krember_optom.Xisobot.Xisobot_web;
import com.valmera.krember_optom.Xisobot.Xisobot_web_dt;
import com.valmera.krember_optom.Xisobot.Xisobot_web_ostatok;
import com.valmera.krember_optom.m_s_y_q_l.ApiEndpoints;
import com.valmera.krember_optom.DbHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the presenter's callback interface. The onGetResult_ methods and onError below are
 * the points where the presenter's answers enter this screen.
 */
public class Asosiy_oyna extends AppCompatActivity implements Asosiy_oyna_Interface {
    /**
     * Region names and region ids, kept as parallel lists by Get_mal_db, so index i in one matches
     * index i in the other. The single-region debtor dialog relies on this pairing.
     * Get_bosh_malumot clears both lists, so they stay empty until the refresh chain reaches its
     * last step.
     */
    List<String> region_list = new ArrayList<>();
    List<String> region_id_list = new ArrayList<>();

    /**
     * Ids passed to showDialog and matched in onCreateDialog to choose the start-date picker (1)
     * or the end-date picker (2).
     */
    int DatePicker_umumiy = 1, DatePicker_umumiy2 = 2;
    /**
     * Start date for picker 1. Each report dialog sets it to today before the picker can be
     * opened, but see onCreateDialog for when these values actually take effect.
     */
    int year_x, month_x, day_x;
    int year_x2, month_x2, day_x2;
    /**
     * Point to the date labels of whichever report dialog was opened last. Each report dialog
     * reassigns them, and the two picker listeners write into whatever they point at when a date
     * is set.
     */
    TextView txt_sana, txt_sana2;

    /**
     * user_idsi receives the agent id from the first agent row once get_user has run, and stays
     * empty before that or when the table has no rows. OstTov_korsinmi receives that row's OstTov
     * value, which chooses the radio buttons offered in the new-order dialog.
     */
    public String user_idsi = "", OstTov_korsinmi = "";
    /**
     * Reset to empty at the start of each refresh.
     */
    String tolov = "", buyurtma = "", vaqti = "";
    LinearLayout btn_buyurtma, btn_agent, btn_tolov, btn_xisobot, btn_sozlama, btn_jonatish, btn_yangilash, btn_tolov_tarix, btn_buyurtma_tarix;
    ImageView btn_pul_olish;
    TextView txt_oyna_nomi, txt_bugungi_buyurtma, txt_bugungi_tolov, txt_vaqti;
    /**
     * Static, so the AsyncTask classes and callbacks can reach them. The debt and date fields are
     * assigned from the payment dialog each time it opens, and they keep pointing at that dialog's
     * views after it closes.
     */
    static TextView txt_korzina_soni_asos, txt_qarzi_naqd, txt_qarzi_perech, txt_qoldiq_vaqti_naqd, txt_qoldiq_vaqti_perech;
    static TextView txt_sozlama, txt_tolov, txt_jonatish, txt_buyurtma, txt_xisobot, txt_tolov_;
    static TextView txt_tolov_soni, txt_buyurtma_soni, txt_yangilash;

    /**
     * Ids of the shops and regions the agent may use, split out of the agent row by get_user.
     * While they are empty, the order dialog and the date-range report list no shops, and the
     * regions list stays empty.
     */
    List<String> kontrlar = new ArrayList<>();
    List<String> regionlar = new ArrayList<>();
    CardView card_zakaz, card_tolov, card_otchot, card_jonatish;
    /**
     * Assigned to the running activity in onCreate, so it holds only the most recently created
     * instance.
     */
    public static Asosiy_oyna asosiy_oyna;
    /**
     * Progress dialog for the refresh chain. Get_bosh_malumot shows it, and onError,
     * onGetResult_gt_kontr or onGetResult_get_usr dismisses it.
     */
    ProgressDialog dialog_jonat;
    /**
     * Created in onCreate with this activity as its view. It receives the refresh requests and the
     * agent-profile request.
     */
    Asosiy_oynaPresenter asosiy_oynaPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated before the locale is applied. onResume therefore re-sets the menu
        // labels so that they show the chosen language.
        setContentView(R.layout.activity_asosiy_oyna);
        loadLocale();
        asosiy_oynaPresenter = new Asosiy_oynaPresenter(this);
        asosiy_oyna = this;

        // Menu labels whose text onResume writes again after each locale load.
        txt_buyurtma = findViewById(R.id.txt_buyurtma_);
        txt_tolov_ = findViewById(R.id.txt_tolov_);
        txt_xisobot = findViewById(R.id.txt_xisobot);
        txt_yangilash = findViewById(R.id.txt_yangilash);
        txt_jonatish = findViewById(R.id.txt_jonatish);
        txt_tolov = findViewById(R.id.txt_tolov);
        txt_sozlama = findViewById(R.id.txt_sozlama);

        btn_buyurtma = findViewById(R.id.btn_buyurtma);
        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);
        btn_agent = findViewById(R.id.btn_agent);
        btn_sozlama = findViewById(R.id.btn_sozlama);
        btn_tolov = findViewById(R.id.btn_tolov);
        btn_xisobot = findViewById(R.id.btn_xisobot);
        txt_bugungi_buyurtma = findViewById(R.id.txt_bugungi_buyurtma);
        txt_bugungi_tolov = findViewById(R.id.txt_bugungi_tolov);
        // Badge holding the number of unsaved order lines in the current month; get_kor_soni shows
        // or hides it.
        txt_korzina_soni_asos = findViewById(R.id.txt_korzina_soni);
        txt_vaqti = findViewById(R.id.txt_vaqti);
        btn_pul_olish = findViewById(R.id.btn_pul_olish);
        btn_jonatish = findViewById(R.id.btn_jonatish);
        btn_yangilash = findViewById(R.id.btn_yangilash);
        // Counter labels filled by get_kor_soni. The history buttons below read their text to
        // decide whether there is anything to open.
        txt_tolov_soni = findViewById(R.id.txt_tolov_soni);
        txt_buyurtma_soni = findViewById(R.id.txt_buyurtma_soni);
        btn_tolov_tarix = findViewById(R.id.btn_tolov_tarix);
        btn_buyurtma_tarix = findViewById(R.id.btn_buyurtma_tarix);
        card_zakaz = findViewById(R.id.card_zakaz);
        card_tolov = findViewById(R.id.card_tolov);
        card_otchot = findViewById(R.id.card_otchot);
        card_jonatish = findViewById(R.id.card_jonatish);
        // Opens payment history unless the payment counter reads "0". The check compares label
        // text, so it depends on what get_kor_soni last wrote there.
        btn_tolov_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txt_tolov_soni.getText().toString().equals("0")) {
                    Snackbar.make(btn_buyurtma, R.string.tolovlar_yoq, Snackbar.LENGTH_SHORT).show();
                } else {
                    // CLEAR_TOP together with SINGLE_TOP reuses an instance of the target activity
                    // already in this task instead of stacking a second copy. Every screen
                    // launched from here uses the same pair.
                    Intent intent = new Intent(Asosiy_oyna.this, Tolov_tarix_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
        // Opens the order history unless the saved-order counter reads "0".
        btn_buyurtma_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txt_buyurtma_soni.getText().toString().equals("0")) {
                    Snackbar.make(btn_buyurtma, R.string.buyurtmalar_yoq, Snackbar.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Asosiy_oyna.this, Buyurtma_tarix_royh.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
        // Asks for confirmation, then uploads the queued payments and orders in the background
        // with Upl_data.
        btn_jonatish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Asosiy_oyna.this);
                alertDialog.setTitle(R.string.yangilash);
                alertDialog.setMessage(R.string.malumotlarni_jonatmoqchimisiz);
                alertDialog.setIcon(R.drawable.icon_upload_qora);
                alertDialog.setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An AsyncTask instance can run only once, so each confirmation builds a
                        // new one.
                        Upl_data upl_data = new Upl_data(Asosiy_oyna.this);
                        // executeOnExecutor exists from API 11. The thread pool lets this upload
                        // run alongside other AsyncTasks instead of queueing behind them on the
                        // default serial executor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            upl_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            upl_data.execute();
                        }
                    }
                });
                alertDialog.setNegativeButton(R.string.yoq, null);
                alertDialog.show();
            }
        });
        // Report picker: a dialog with six radio options, each of which opens its own parameter
        // dialog.
        btn_xisobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every dialog in this screen uses the same setup: no title bar, a transparent
                // window background so that only the layout's own shape shows, and no dismissal on
                // an outside touch.
                final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_xisobot);
                dialog.setCanceledOnTouchOutside(false);

                Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
                Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);

                final RadioButton radio_xisobot_kun = dialog.findViewById(R.id.radio_xisobot_kun);
                final RadioButton radio_akt_sverka = dialog.findViewById(R.id.radio_akt_sverka);

                final RadioButton radio_xisobot_debit_kredit = dialog.findViewById(R.id.radio_xisobot_debit_kredit);
                final RadioButton radio_xisobot_dk_region = dialog.findViewById(R.id.radio_xisobot_dk_region);
                final RadioButton radio_dt_xisobot = dialog.findViewById(R.id.radio_dt_xisobot);
                final RadioButton radio_ostatok = dialog.findViewById(R.id.radio_ostatok);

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

                // The options are tested in a fixed order and the first checked one is opened.
                // With none checked the picker simply closes.
                btn_saqlash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (radio_xisobot_kun.isChecked()) {
                            Show_dialog_kunlik();
                        } else if (radio_akt_sverka.isChecked()) {
                            Show_dialog_akt_sverka();
                        } else if (radio_xisobot_debit_kredit.isChecked()) {
                            Show_dialog_debitor_sverka();
                        } else if (radio_xisobot_dk_region.isChecked()) {
                            Show_dialog_dk_region();
                        } else if (radio_dt_xisobot.isChecked()) {
                            Show_dialog_dt_xisobot();
                        } else if (radio_ostatok.isChecked()) {
                            Show_dialog_ostatok();
                        }
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        // Payment dialog. The agent picks a shop, may refresh its debt from the server, enters a
        // cash sum and/or a transfer sum plus a note, and saves the payment into the local payment
        // table.
        btn_tolov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // One-element arrays let the anonymous listeners below change these values,
                    // because Java lets them capture only effectively final locals. dokon_son
                    // stays -1 until a shop is tapped, and both refresh and save check it.
                    int[] dokon_son = {-1};
                    String[] tanlang_dok_id = {""};
                    String[] tanlang_reg_id = {""};
                    String[] tanlang_reg_nomi = {""};
                    String[] tanlang_dok_nomi = {""};

                    final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_tolov_oyna);
                    dialog.setCanceledOnTouchOutside(false);
                    // Rebuilt each time the dialog opens, so debts saved by UpdateDebtTask appear
                    // the next time it is opened.
                    ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();

                    Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
                    Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
                    final TextView txt_dokon = dialog.findViewById(R.id.combo_dokon);
                    final TextView txt_region = dialog.findViewById(R.id.combo_region);
                    // Assigned to the static fields so that UpdateDebtTask.onPostExecute can write
                    // a refreshed debt into this dialog.
                    txt_qarzi_naqd = dialog.findViewById(R.id.txt_qarzi_naqd);
                    txt_qarzi_perech = dialog.findViewById(R.id.txt_qarzi_perech);
                    txt_qoldiq_vaqti_naqd = dialog.findViewById(R.id.txt_qoldiq_vaqti_naqd);
                    txt_qoldiq_vaqti_perech = dialog.findViewById(R.id.txt_qoldiq_vaqti_perech);

                    ImageView btn_update = dialog.findViewById(R.id.btn_update);
                    EditText edt_summa = dialog.findViewById(R.id.edt_summa);
                    EditText edt_trfr_summa = dialog.findViewById(R.id.edt_summa_perech);
                    EditText edt_izox = dialog.findViewById(R.id.edt_izox);
                    // Does nothing until a shop is chosen. After that it asks for confirmation and
                    // runs UpdateDebtTask with the shop's id.
                    btn_update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dokon_son[0] >= 0) {
                                // The id is captured when the refresh button is pressed. Picking
                                // another shop while the confirmation is open therefore does not
                                // change which shop is queried.
                                String dokon_id = tanlang_dok_id[0];

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Asosiy_oyna.this);
                                alertDialog.setTitle(R.string.yangilash);
                                alertDialog.setMessage(R.string.dokon_qarzini_kiriting);
                                alertDialog.setIcon(R.drawable.icon_update);
                                alertDialog.setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UpdateDebtTask updateDebtTask = new UpdateDebtTask(Asosiy_oyna.this);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            updateDebtTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dokon_id);
                                        } else {
                                            updateDebtTask.execute(dokon_id);
                                        }
                                    }
                                });
                                alertDialog.setNegativeButton(R.string.yoq, null);
                                alertDialog.show();
                            }
                        }
                    });

                    pressroyh_lists.clear();
                    txt_dokon.setText(R.string.dokon_nomini_tanlang);
                    DbHelper dbHelper = Splash.Mal_ulanish(Asosiy_oyna.this);
                    // Loads every shop with its stored debts, its debt date and its region name.
                    // The LEFT JOIN keeps shops whose region row is missing, with a null region
                    // name. Unlike the order dialog, this list is not filtered by kontrlar.
                    Cursor cursor = dbHelper.getData("SELECT kon.region_id, kon.kontr_id, kon.nomi, kon.qarzi_naqd, kon.qarzi_perech, kon.vaqti, reg.nomi FROM " + Splash.tb_kontr + " AS kon LEFT JOIN " + Splash.tb_region + " AS reg ON kon.region_id = reg.region_id");
                    // moveToFirst comes before a do-while whose body reads the current row, so an
                    // empty cursor has to be excluded by the count check first.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String reg_id = cursor.getString(0);
                            String dok_id = cursor.getString(1);
                            String nomi = cursor.getString(2);
                            String qarzi_naqd = cursor.getString(3);
                            String qarzi_perech = cursor.getString(4);
                            String vaqti = cursor.getString(5);
                            String reg_nomi = cursor.getString(6);
                            Press_royh_list list = new Press_royh_list(reg_id, reg_nomi, dok_id, nomi, qarzi_naqd, qarzi_perech, vaqti);
                            pressroyh_lists.add(list);
                        } while (cursor.moveToNext());
                    }
                    // Matches the Splash.Mal_ulanish call above. The list is complete before any
                    // picker shows it.
                    Splash.Mal_uzish();

                    // Opens a searchable list of the loaded shops. Each opening builds a fresh
                    // adapter over the same pressroyh_lists.
                    final View.OnClickListener openDokonListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog1 = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            Objects.requireNonNull(dialog1.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            dialog1.setContentView(R.layout.dialog_royh);
                            dialog1.setCanceledOnTouchOutside(false);
                            dialog1.setCancelable(true);

                            ImageView btn_ortga = dialog1.findViewById(R.id.btn_ortga);
                            ListView listView = dialog1.findViewById(R.id.listView);

                            btn_ortga.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog1.dismiss();
                                }
                            });

                            final Press_royh_adapter royh_adapter1 = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, pressroyh_lists);
                            listView.setAdapter(royh_adapter1);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The tapped item is read through the adapter and not by index
                                    // into pressroyh_lists. The adapter's filter can change which
                                    // entry sits at a given position.
                                    if (royh_adapter1.getCount() > 0 && position >= 0) {
                                        dokon_son[0] = position;
                                        Press_royh_list list = royh_adapter1.getItem(position);
                                        txt_dokon.setText(list.getNomi());
                                        tanlang_dok_id[0] = list.getId();
                                        tanlang_dok_nomi[0] = list.getNomi();

                                        tanlang_reg_id[0] = list.getReg_id();
                                        tanlang_reg_nomi[0] = list.getReg_nomi();

                                        String qarzi_naqd = list.getQarzi_naqd();
                                        String qarzi_perech = list.getQarzi_perech();
                                        String vaqti = list.getVaqti();
                                        // An empty stored debt is shown as "0". If formatting
                                        // throws, the raw stored text is shown instead.
                                        if (!qarzi_naqd.equals("")) {
                                            try {
                                                txt_qarzi_naqd.setText(Decimal_formatter.getDecimalFormattedString(qarzi_naqd));
                                            } catch (Exception e) {
                                                Reg_oyna.XATOLIK_YOZISH(e);
                                                txt_qarzi_naqd.setText(qarzi_naqd);
                                            }
                                        } else {
                                            txt_qarzi_naqd.setText("0");
                                        }

                                        if (!qarzi_perech.equals("")) {
                                            try {
                                                txt_qarzi_perech.setText(Decimal_formatter.getDecimalFormattedString(qarzi_perech));
                                            } catch (Exception e) {
                                                Reg_oyna.XATOLIK_YOZISH(e);
                                                txt_qarzi_perech.setText(qarzi_perech);
                                            }
                                        } else {
                                            txt_qarzi_perech.setText("0");
                                        }
                                        txt_region.setText(list.getReg_nomi());
                                        // Both date labels show the same value, because the shop
                                        // row keeps one vaqti for both debts.
                                        txt_qoldiq_vaqti_naqd.setText(vaqti);
                                        txt_qoldiq_vaqti_perech.setText(vaqti);
                                        dialog1.dismiss();
                                    }
                                }
                            });

                            EditText edt_search = dialog1.findViewById(R.id.edt_search);
                            // Each keystroke hands the whole search text to the adapter's filter.
                            edt_search.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    royh_adapter1.getFilter().filter(s);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            dialog1.show();
                        }
                    };

                    txt_dokon.setOnClickListener(openDokonListener);

                    btn_chiqish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // A Decimal_formatter watches each sum field while it is typed.
                    edt_summa.addTextChangedListener(new Decimal_formatter(edt_summa));
                    edt_trfr_summa.addTextChangedListener(new Decimal_formatter(edt_trfr_summa));

                    btn_saqlash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Spaces are stripped, so a field showing 1 250 000 is stored as
                            // 1250000.
                            String summa = edt_summa.getText().toString().trim().replace(" ", "");
                            String summa_perech = edt_trfr_summa.getText().toString().trim().replace(" ", "");
                            String izox = edt_izox.getText().toString().trim();
                            // Saving needs a tapped shop with a non-empty id and at least one of
                            // the two sums. An empty transfer sum becomes "0". An empty cash sum
                            // stays "" when only the transfer sum was typed.
                            if (dokon_son[0] >= 0 && !tanlang_dok_id[0].equals("")) {

                                if (summa.equals("") && summa_perech.equals("")) {
                                    Snackbar.make(btn_chiqish, R.string.iltimos_summa_kiriting, Snackbar.LENGTH_SHORT).show();
                                } else {
                                    String dok_id = tanlang_dok_id[0];
                                    String reg_id = tanlang_reg_id[0];
                                    if (summa_perech.equals("")) {
                                        summa_perech = "0";
                                    }
                                    Tolov_tarix_list tarix_list = new Tolov_tarix_list(summa, summa_perech, "", reg_id, dok_id, izox);
                                    // Insert_tolov receives the dialog so it can close it once the
                                    // row is stored. The transfer sum travels inside tarix_list,
                                    // while the cash sum and the note go as task arguments.
                                    Insert_tolov insert_tolov = new Insert_tolov(Asosiy_oyna.this, dialog, tarix_list);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        insert_tolov.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user_idsi, reg_id, dok_id, summa, izox);
                                    } else {
                                        insert_tolov.execute(user_idsi, reg_id, dok_id, summa, izox);
                                    }
                                }
                            } else {
                                Snackbar.make(btn_chiqish, R.string.region_dokon_nomini_tanlang, Snackbar.LENGTH_SHORT).show();
                            }

                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });
        btn_sozlama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Asosiy_oyna.this, Sozlama_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // Starting an order first looks for an unsaved line (saqlandi = 0) belonging to this
        // agent. If one with a shop id exists, the agent is sent back into that order instead of
        // picking a new shop.
        btn_buyurtma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // sqlLiteral quotes the agent id, so 12 enters the query as '12'.
                    Cursor data = Splash.Mal_ulanish(Asosiy_oyna.this).getData("SELECT region_id, kontr_id, kontr_nomi, qaysi FROM " + Splash.tb_zakaz + " WHERE saqlandi = 0 AND agent_id = " + sqlLiteral(user_idsi) + " LIMIT 1");
                    if (data != null && data.getCount() > 0) {
                        data.moveToFirst();
                        String region_id = "", kontr_id = "", kontr_nomi = "", qaysi = "";
                        // With LIMIT 1 the loop reads exactly one row.
                        do {
                            region_id = data.getString(0);
                            kontr_id = data.getString(1);
                            kontr_nomi = data.getString(2);
                            qaysi = data.getString(3);
                        } while (data.moveToNext());

                        // Resuming writes four keys to the "byrtm" file, and reg_nomi is not among
                        // them, so it keeps whatever an earlier order left. The name stored is
                        // kontr_nomi from the order row, without the region suffix that the
                        // new-order path adds.
                        if (!kontr_id.equals("")) {
                            SharedPreferences pref2 = Asosiy_oyna.this.getSharedPreferences("byrtm", MODE_PRIVATE);
                            SharedPreferences.Editor sherPref2 = pref2.edit();
                            sherPref2.putString("dok_id", kontr_id);
                            sherPref2.putString("dok_nomi", kontr_nomi);
                            sherPref2.putString("reg_id", region_id);
                            sherPref2.putString("tolov", qaysi);
                            sherPref2.commit();
                            Intent intent = new Intent(Asosiy_oyna.this, Tab_layout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            // Reached only when an order is resumed. The return skips building the
                            // new-order dialog.
                            Splash.Mal_uzish();
                            return;
                        }
                    }

                    // No unsaved order to resume: the rest of the handler builds the new-order
                    // dialog, using the same one-element-array pattern as the payment dialog.
                    int[] dokon_son = {-1};
                    String[] tan_dok_id = {""};
                    String[] tan_reg_id = {""};
                    String[] tan_reg_nomi = {""};
                    String[] tan_dok_nomi = {""};
                    ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();


                    Splash.Mal_uzish();

                    final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_buyurtma);
                    dialog.setCanceledOnTouchOutside(false);

                    Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
                    Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
                    final TextView txt_dokon = dialog.findViewById(R.id.combo_dokon);
                    final TextView txt_region = dialog.findViewById(R.id.combo_region);
                    final RadioButton radio_naqd = dialog.findViewById(R.id.radio_naqd);
                    final RadioButton radio_per = dialog.findViewById(R.id.radio_per);
                    final RadioButton radio_optom = dialog.findViewById(R.id.radio_optom);
                    final RadioButton radio_nasiya = dialog.findViewById(R.id.radio_nasiya);
                    // OstTov_korsinmi chooses which radio buttons are shown and which one is
                    // preselected. For example, "4" shows radio_naqd and radio_per with radio_naqd
                    // checked, and "7" shows radio_naqd, radio_per and radio_optom. Any other
                    // value, including an empty one, shows none of them and checks nothing.
                    // radio_nasiya is not touched, so its visibility comes from the layout.
                    switch (OstTov_korsinmi) {
                        case "1":
                            radio_naqd.setVisibility(View.VISIBLE);
                            radio_naqd.setChecked(true);
                            break;
                        case "2":
                            radio_per.setVisibility(View.VISIBLE);
                            radio_per.setChecked(true);
                            break;
                        case "3":
                            radio_optom.setVisibility(View.VISIBLE);
                            radio_optom.setChecked(true);
                            break;
                        case "4":
                            radio_naqd.setVisibility(View.VISIBLE);
                            radio_per.setVisibility(View.VISIBLE);
                            radio_naqd.setChecked(true);
                            break;
                        case "5":
                            radio_naqd.setVisibility(View.VISIBLE);
                            radio_optom.setVisibility(View.VISIBLE);
                            radio_naqd.setChecked(true);
                            break;
                        case "6":
                            radio_optom.setVisibility(View.VISIBLE);
                            radio_per.setVisibility(View.VISIBLE);
                            radio_optom.setChecked(true);
                            break;
                        case "7":
                            radio_optom.setVisibility(View.VISIBLE);
                            radio_per.setVisibility(View.VISIBLE);
                            radio_naqd.setVisibility(View.VISIBLE);
                            radio_naqd.setChecked(true);
                            break;
                    }
                    // Each of the four listeners unchecks the other three, so at most one of them
                    // stays checked.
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
                    DbHelper dbHelper = Splash.Mal_ulanish(Asosiy_oyna.this);
                    // Only shops whose id appears in kontrlar are listed, so an agent with an
                    // empty kontrlar list sees an empty picker.
                    Cursor cursor = dbHelper.getData("SELECT kon.region_id, kon.kontr_id, kon.nomi, reg.nomi FROM " + Splash.tb_kontr + " AS kon LEFT JOIN " + Splash.tb_region + " AS reg ON kon.region_id = reg.region_id");
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String reg_id = cursor.getString(0);
                            String dok_id = cursor.getString(1);
                            String nomi = cursor.getString(2);
                            String reg_nomi = cursor.getString(3);
                            if (kontrlar.indexOf(dok_id) >= 0) {
                                Press_royh_list list = new Press_royh_list(reg_id, reg_nomi, dok_id, nomi);
                                pressroyh_lists.add(list);
                            }
                        } while (cursor.moveToNext());
                    }
                    Splash.Mal_uzish();
                    // Same searchable shop picker as in the payment dialog. It fills only ids and
                    // names, and errors are logged instead of thrown.
                    final View.OnClickListener openDokonListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                final Dialog dialog1 = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                Objects.requireNonNull(dialog1.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                dialog1.setContentView(R.layout.dialog_royh);
                                dialog1.setCanceledOnTouchOutside(false);
                                dialog1.setCancelable(true);

                                ImageView btn_ortga = dialog1.findViewById(R.id.btn_ortga);
                                ListView listView = dialog1.findViewById(R.id.listView);

                                btn_ortga.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog1.dismiss();
                                    }
                                });

                                final Press_royh_adapter royh_adapter1 = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, pressroyh_lists);
                                listView.setAdapter(royh_adapter1);
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (royh_adapter1.getCount() > 0 && position >= 0) {
                                            dokon_son[0] = position;
                                            Press_royh_list list = royh_adapter1.getItem(position);
                                            txt_dokon.setText(list.getNomi());

                                            tan_dok_id[0] = list.getId();
                                            tan_reg_id[0] = list.getReg_id();
                                            tan_reg_nomi[0] = list.getReg_nomi();
                                            tan_dok_nomi[0] = list.getNomi();

                                            txt_region.setText(list.getReg_nomi());
                                            dialog1.dismiss();
                                        }
                                    }
                                });

                                EditText edt_search = dialog1.findViewById(R.id.edt_search);
                                edt_search.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        royh_adapter1.getFilter().filter(s);
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });
                                dialog1.show();
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }
                        }
                    };
                    txt_dokon.setOnClickListener(openDokonListener);
                    btn_chiqish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The checked radio button becomes the "tolov" key: radio_naqd "1", radio_per
                    // "2", radio_optom "3", radio_nasiya "4", or "" when none is checked.
                    btn_saqlash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (dokon_son[0] >= 0) {
                                    String dok_id = tan_dok_id[0];
                                    String dok_nomi = tan_dok_nomi[0];
                                    String reg_id = tan_reg_id[0];
                                    String reg_nomi = tan_reg_nomi[0];
                                    String buyurtma = "";
                                    if (radio_naqd.isChecked()) {
                                        buyurtma = "1";
                                    } else if (radio_per.isChecked()) {
                                        buyurtma = "2";
                                    } else if (radio_optom.isChecked()) {
                                        buyurtma = "3";
                                    } else if (radio_nasiya.isChecked()) {
                                        buyurtma = "4";
                                    }

                                    try {
                                        SharedPreferences pref2 = Asosiy_oyna.this.getSharedPreferences("byrtm", MODE_PRIVATE);
                                        SharedPreferences.Editor sherPref2 = pref2.edit();
                                        sherPref2.putString("dok_id", dok_id);
                                        // The shop name is stored with its region appended, so
                                        // shop A in region B is saved as "A (B)".
                                        sherPref2.putString("dok_nomi", dok_nomi + " (" + reg_nomi + ")");
                                        sherPref2.putString("reg_id", reg_id);
                                        sherPref2.putString("reg_nomi", reg_nomi);
                                        sherPref2.putString("tolov", buyurtma);
                                        // commit stores the values before the Intent is sent.
                                        sherPref2.commit();
                                        Intent intent = new Intent(Asosiy_oyna.this, Tab_layout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                    }

                                } else {
                                    Snackbar.make(btn_chiqish, R.string.region_dokon_nomini_tanlang, Snackbar.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });

        // get_user runs before the refresh prompt, so user_idsi and the card visibility are ready.
        // The button handlers read them only later, when clicked.
        get_user();
        // Manual refresh: confirm, then run the same chain that the startup prompt starts.
        btn_yangilash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Asosiy_oyna.this);
                alertDialog.setTitle(R.string.yangilash);
                alertDialog.setMessage(R.string.mal_yangilamoqchimisiz);
                alertDialog.setIcon(R.drawable.icon_update);
                alertDialog.setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Get_bosh_malumot(Asosiy_oyna.this);
                    }
                });
                alertDialog.setNegativeButton(R.string.yoq, null);
                alertDialog.show();
            }
        });


        // Every call of onCreate ends by asking whether to reload the reference data from the
        // server.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Asosiy_oyna.this);
        alertDialog.setTitle(R.string.yangilash);
        alertDialog.setMessage(R.string.mal_yangilamoqchimisiz);
        alertDialog.setIcon(R.drawable.icon_update);
        alertDialog.setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Get_bosh_malumot(Asosiy_oyna.this);
            }
        });
        alertDialog.setNegativeButton(R.string.yoq, null);
        alertDialog.show();
    }


    /**
     * Daily report dialog. It saves the chosen date under "sana" in "xisb" and opens Kunlik when
     * radio_xisobot_kun is checked, otherwise Menu_xisob. The dialog stays open after either
     * launch.
     */
    private void Show_dialog_kunlik() {
        final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_xisobot_oyna);
        dialog.setCanceledOnTouchOutside(false);

        Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
        Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);

        final RadioButton radio_xisobot_kun = dialog.findViewById(R.id.radio_xisobot_kun);
        txt_sana = dialog.findViewById(R.id.txt_sana);
        // Picker 1 is set to today, and txt_sana now points at this dialog's label.
        final Calendar calendar = Calendar.getInstance();
        year_x = calendar.get(Calendar.YEAR);
        month_x = calendar.get(Calendar.MONTH);
        day_x = calendar.get(Calendar.DAY_OF_MONTH);
        txt_sana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DatePicker_umumiy);
            }
        });

        // dd.MM.yyyy is the form that every report dialog and both picker listeners write, and the
        // one that the range checks parse.
        final SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd.MM.yyyy");
        String bugun = dateFormat1.format(calendar.getTime());
        txt_sana.setText(bugun);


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

        // The date is saved before the branch, so it is stored whichever screen opens.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sana1 = txt_sana.getText().toString();
                SharedPreferences pref2 = Asosiy_oyna.this.getSharedPreferences("xisb", MODE_PRIVATE);
                SharedPreferences.Editor sherPref2 = pref2.edit();
                sherPref2.putString("sana", sana1);
                sherPref2.commit();

                if (radio_xisobot_kun.isChecked()) {
                    Intent intent = new Intent(Asosiy_oyna.this, Kunlik.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Asosiy_oyna.this, Menu_xisob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

        dialog.show();
    }

    /**
     * Report over a date range with an optional region or shop filter. It stores its choices in
     * "akt_sverka" and opens Xisobot_web_dt.
     */
    private void Show_dialog_dt_xisobot() {
        final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_xisobot_akt_sverka2);
        dialog.setCanceledOnTouchOutside(false);

        final Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
        Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);

        final TextView txt_region = dialog.findViewById(R.id.combo_region);
        final TextView txt_dokon = dialog.findViewById(R.id.combo_dokon);

        ImageView btn_clear_dokon = dialog.findViewById(R.id.btn_clear_dokon);
        ImageView btn_clear_region = dialog.findViewById(R.id.btn_clear_region);

        // At most one of these is non-null at a time: picking a region clears the shop, and
        // picking a shop clears the region.
        final Press_royh_list[] tan_region = {null};
        final Press_royh_list[] tan_dokon = {null};

        // These locals shadow the region_list field, which holds plain names. Within this method
        // region_list means the local list of items.
        final ArrayList<Press_royh_list> region_list = new ArrayList<>();
        final ArrayList<Press_royh_list> dokon_list = new ArrayList<>();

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

        SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd.MM.yyyy");
        String bugun = dateFormat1.format(calendar.getTime());
        txt_sana.setText(bugun);
        txt_sana2.setText(bugun);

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

        btn_clear_region.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tan_region[0] = null;
                txt_region.setText(R.string.region_nomi);
            }
        });
        // Clearing the shop also clears the region, because a shop choice had written its region
        // into the region label.
        btn_clear_dokon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tan_dokon[0] = null;
                txt_dokon.setText(R.string.dokon_nomini_tanlang);
                tan_region[0] = null;
                txt_region.setText(R.string.region_nomi);
            }
        });

        region_list.clear();
        dokon_list.clear();
        txt_dokon.setText(R.string.dokon_nomini_tanlang);
        txt_region.setText(R.string.region_nomi);

        DbHelper dbHelper = Splash.Mal_ulanish(Asosiy_oyna.this);
        // Shops are filtered by kontrlar and regions by regionlar, so each picker offers only what
        // the agent may use.
        Cursor cursor = dbHelper.getData("SELECT kon.region_id, kon.kontr_id, kon.nomi,  reg.nomi FROM " + Splash.tb_kontr + " AS kon LEFT JOIN " + Splash.tb_region + " AS reg ON kon.region_id = reg.region_id");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String region_id = cursor.getString(0);
                String dokon_id = cursor.getString(1);
                String dokon_nomi = cursor.getString(2);
                String region_nomi = cursor.getString(3);
                if (kontrlar.contains(dokon_id)) {
                    Press_royh_list list = new Press_royh_list(region_id, region_nomi, dokon_id, dokon_nomi);
                    dokon_list.add(list);
                }
            } while (cursor.moveToNext());
        }
        cursor = dbHelper.getData("SELECT region_id, nomi FROM " + Splash.tb_region);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String region_id = cursor.getString(0);
                String region_nomi = cursor.getString(1);
                if (regionlar.contains(region_id)) {
                    Press_royh_list list = new Press_royh_list(region_id, region_nomi);
                    region_list.add(list);
                }
            } while (cursor.moveToNext());
        }
        Splash.Mal_uzish();
        // Picking a region resets the shop label and clears tan_dokon.
        txt_region.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog1 = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog1.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog1.setContentView(R.layout.dialog_royh);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setCancelable(true);

                ImageView btn_ortga = dialog1.findViewById(R.id.btn_ortga);
                ListView listView = dialog1.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });


                final Press_royh_adapter rgn_adapter1 = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, region_list);
                listView.setAdapter(rgn_adapter1);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (rgn_adapter1.getCount() > 0 && position >= 0) {
                            Press_royh_list list = rgn_adapter1.getItem(position);
                            txt_dokon.setText(R.string.dokon_nomini_tanlang);
                            txt_region.setText(list.getNomi());
                            tan_dokon[0] = null;
                            tan_region[0] = list;
                            dialog1.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog1.findViewById(R.id.edt_search);
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        rgn_adapter1.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                dialog1.show();
            }
        });
        // Picking a shop writes its region name into the region label but leaves tan_region null.
        // The region id is taken from the shop when saving.
        txt_dokon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog1 = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog1.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog1.setContentView(R.layout.dialog_royh);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setCancelable(true);

                ImageView btn_ortga = dialog1.findViewById(R.id.btn_ortga);
                ListView listView = dialog1.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });


                final Press_royh_adapter dok_adapter2 = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, dokon_list);
                listView.setAdapter(dok_adapter2);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (dok_adapter2.getCount() > 0 && position >= 0) {
                            Press_royh_list list = dok_adapter2.getItem(position);
                            txt_dokon.setText(list.getNomi());
                            txt_region.setText(list.getReg_nomi());

                            tan_dokon[0] = list;
                            tan_region[0] = null;

                            dialog1.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog1.findViewById(R.id.edt_search);
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        dok_adapter2.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                dialog1.show();
            }
        });
        // Ids default to "0" and names to "" when nothing is chosen. A shop supplies both its own
        // id and its region's id. A region choice supplies only the region and leaves dokon_id at
        // "0".
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String region_id = "0";
                String region_nomi = "";
                String dokon_id = "0";
                String dokon_nomi = "";


                if (tan_dokon[0] != null) {
                    region_id = tan_dokon[0].getReg_id();

                    dokon_id = tan_dokon[0].getId();
                    region_nomi = tan_dokon[0].getReg_nomi();
                    dokon_nomi = tan_dokon[0].getNomi();
                }
                if (tan_region[0] != null) {
                    region_id = tan_region[0].getId();
                    region_nomi = tan_region[0].getNomi();
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                try {
                    Date dt1 = dateFormat.parse(txt_sana.getText().toString());
                    Date dt2 = dateFormat.parse(txt_sana2.getText().toString());
                    // !dt2.before(dt1) accepts equal dates, so a one-day range passes. An end date
                    // before the start shows a toast and keeps the dialog open.
                    if (!dt2.before(dt1)) {
                        SharedPreferences pref2 = Asosiy_oyna.this.getSharedPreferences("akt_sverka", MODE_PRIVATE);
                        SharedPreferences.Editor sherPref2 = pref2.edit();
                        String sana1 = txt_sana.getText().toString();
                        String sana2 = txt_sana2.getText().toString();
                        sherPref2.putString("sana1", sana1);
                        sherPref2.putString("sana2", sana2);
                        sherPref2.putString("reg_id", region_id);
                        sherPref2.putString("reg_nomi", region_nomi);
                        sherPref2.putString("dok_id", dokon_id);
                        sherPref2.putString("dok_nomi", dokon_nomi);
                        sherPref2.commit();
                        Intent intent = new Intent(Asosiy_oyna.this, Xisobot_web_dt.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.sanalarni_togri_kiriting, Toast.LENGTH_SHORT).show();
                    }
                } catch (ParseException e1) {

                }
            }
        });

        dialog.show();
    }

    /**
     * Reconciliation dialog. A shop is required, and with a valid date range it writes the same
     * keys to "akt_sverka" as the range report does, then opens Xisobot_web.
     */
    private void Show_dialog_akt_sverka() {
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_xisobot_akt_sverka);
        dialog.setCanceledOnTouchOutside(false);

        final Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
        Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);

        final TextView txt_region = dialog.findViewById(R.id.combo_region);
        final TextView txt_dokon = dialog.findViewById(R.id.combo_dokon);
        int[] dokon_son = {-1};

        String[] tanlang_dok_id = {""};
        String[] tanlang_reg_id = {""};
        String[] tanlang_reg_nomi = {""};
        String[] tanlang_dok_nomi = {""};
        ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();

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

        SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd.MM.yyyy");
        String bugun = dateFormat1.format(calendar.getTime());
        txt_sana.setText(bugun);
        txt_sana2.setText(bugun);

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
        DbHelper dbHelper = Splash.Mal_ulanish(Asosiy_oyna.this);
        // Every shop is listed here, without the kontrlar filter used by the order dialog.
        Cursor cursor = dbHelper.getData("SELECT kon.region_id, kon.kontr_id, kon.nomi, kon.qarzi_naqd, kon.qarzi_perech, kon.vaqti, reg.nomi FROM " + Splash.tb_kontr + " AS kon LEFT JOIN " + Splash.tb_region + " AS reg ON kon.region_id = reg.region_id");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String reg_id = cursor.getString(0);
                String dok_id = cursor.getString(1);
                String nomi = cursor.getString(2);
                String qarzi_naqd = cursor.getString(3);
                String qarzi_perech = cursor.getString(4);
                String vaqti = cursor.getString(5);
                String reg_nomi = cursor.getString(6);
                Press_royh_list list = new Press_royh_list(reg_id, reg_nomi, dok_id, nomi);
                pressroyh_lists.add(list);
            } while (cursor.moveToNext());
        }
        Splash.Mal_uzish();

        final View.OnClickListener openDokonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog1 = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog1.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog1.setContentView(R.layout.dialog_royh);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setCancelable(true);

                ImageView btn_ortga = dialog1.findViewById(R.id.btn_ortga);
                ListView listView = dialog1.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });

                final Press_royh_adapter royh_adapter1 = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, pressroyh_lists);
                listView.setAdapter(royh_adapter1);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (royh_adapter1.getCount() > 0 && position >= 0) {
                            dokon_son[0] = position;
                            Press_royh_list list = royh_adapter1.getItem(position);
                            txt_dokon.setText(list.getNomi());
                            tanlang_dok_id[0] = list.getId();

                            tanlang_reg_id[0] = list.getReg_id();
                            tanlang_reg_nomi[0] = list.getReg_nomi();
                            tanlang_dok_nomi[0] = list.getNomi();

                            txt_region.setText(list.getReg_nomi());
                            dialog1.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog1.findViewById(R.id.edt_search);
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        royh_adapter1.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                dialog1.show();
            }
        };
        txt_dokon.setOnClickListener(openDokonListener);

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dokon_son stays -1 until a shop is tapped, so the snackbar appears until a
                // choice is made.
                if (dokon_son[0] >= 0) {
                    String dok_id = tanlang_dok_id[0];
                    String dok_nomi = tanlang_dok_nomi[0];
                    String reg_id = tanlang_reg_id[0];
                    String reg_nomi = tanlang_reg_nomi[0];
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    try {
                        Date dt1 = dateFormat.parse(txt_sana.getText().toString());
                        Date dt2 = dateFormat.parse(txt_sana2.getText().toString());
                        if (!dt2.before(dt1)) {
                            SharedPreferences pref2 = Asosiy_oyna.this.getSharedPreferences("akt_sverka", MODE_PRIVATE);
                            SharedPreferences.Editor sherPref2 = pref2.edit();
                            String sana1 = txt_sana.getText().toString();
                            String sana2 = txt_sana2.getText().toString();
                            sherPref2.putString("sana1", sana1);
                            sherPref2.putString("sana2", sana2);
                            sherPref2.putString("reg_id", reg_id);
                            sherPref2.putString("reg_nomi", reg_nomi);
                            sherPref2.putString("dok_id", dok_id);
                            sherPref2.putString("dok_nomi", dok_nomi);
                            sherPref2.commit();
                            Intent intent = new Intent(Asosiy_oyna.this, Xisobot_web.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.sanalarni_togri_kiriting, Toast.LENGTH_SHORT).show();
                        }
                    } catch (ParseException e1) {

                    }
                } else {
                    Snackbar.make(btn_chiqish, R.string.gerion_va_dokon_nomini_tanlang, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }


    /**
     * Debtor report for one region, chosen from a Spinner, over a date range. It writes to
     * "debit_sverka" and opens Debitor_oyna, and the dialog stays open afterwards.
     */
    private void Show_dialog_debitor_sverka() {
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_xisobot_debit_kredit);
        dialog.setCanceledOnTouchOutside(false);

        Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
        Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);

        final Spinner combo_region = dialog.findViewById(R.id.combo_region);
        txt_sana = dialog.findViewById(R.id.txt_sana);
        txt_sana2 = dialog.findViewById(R.id.txt_sana2);

        // The Spinner shows the region_list field built by Get_mal_db. It is empty until the first
        // refresh chain has finished.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(Asosiy_oyna.this, R.layout.spin_item, region_list);
        adapter.setDropDownViewResource(R.layout.spin_item);
        combo_region.setAdapter(adapter);

        final Calendar calendar = Calendar.getInstance();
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

        final SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd.MM.yyyy");
        String bugun = dateFormat1.format(calendar.getTime());
        txt_sana.setText(bugun);
        txt_sana2.setText(bugun);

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

        // The selection is read when saving, so this listener has nothing to do.
        combo_region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItemPosition returns -1 (AdapterView.INVALID_POSITION) when the
                // Spinner has no items, which leads to the snackbar. Otherwise one index reads
                // both parallel lists, so position 2 gives region_id_list[2] and region_list[2].
                if (combo_region.getSelectedItemPosition() >= 0) {
                    String region_id = region_id_list.get(combo_region.getSelectedItemPosition());
                    String region_nomi = region_list.get(combo_region.getSelectedItemPosition());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    try {
                        Date dt1 = dateFormat.parse(txt_sana.getText().toString());
                        Date dt2 = dateFormat.parse(txt_sana2.getText().toString());
                        if (!dt2.before(dt1)) {
                            SharedPreferences pref2 = Asosiy_oyna.this.getSharedPreferences("debit_sverka", MODE_PRIVATE);
                            SharedPreferences.Editor sherPref2 = pref2.edit();
                            String sana1 = txt_sana.getText().toString();
                            String sana2 = txt_sana2.getText().toString();
                            sherPref2.putString("sana1", sana1);
                            sherPref2.putString("sana2", sana2);
                            sherPref2.putString("reg_id", region_id);
                            sherPref2.putString("reg_nomi", region_nomi);
                            sherPref2.commit();
                            Intent intent = new Intent(Asosiy_oyna.this, Debitor_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.sanalarni_togri_kiriting, Toast.LENGTH_SHORT).show();
                        }
                    } catch (ParseException e1) {

                    }
                } else {
                    Snackbar.make(btn_chiqish, R.string.region_dokon_nomini_tanlang, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Stock report dialog with optional group, brand and product filters and a single date. The
     * choices go to "ostatok" before Xisobot_web_ostatok opens.
     */
    private void Show_dialog_ostatok() {
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_ostatok_tovar);
        dialog.setCanceledOnTouchOutside(false);

        Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
        Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
        final TextView combo_gruppa = dialog.findViewById(R.id.combo_gruppa);
        final TextView combo_brend = dialog.findViewById(R.id.combo_brend);
        final TextView combo_tovar = dialog.findViewById(R.id.combo_tovar);

        // Each filter id stays "0" until an item is picked. The three choices are independent, so
        // picking a group does not narrow the brands or products offered.
        final String[] tanlang_gruppa_id = {"0"};
        final String[] tanlang_brend_id = {"0"};
        final String[] tanlang_tovar_id = {"0"};
        ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
        ArrayList<Press_royh_list> brend_list = new ArrayList<>();
        ArrayList<Press_royh_list> tovar_list = new ArrayList<>();

        txt_sana = dialog.findViewById(R.id.txt_sana);
        final Calendar calendar = Calendar.getInstance();
        year_x = calendar.get(Calendar.YEAR);
        month_x = calendar.get(Calendar.MONTH);
        day_x = calendar.get(Calendar.DAY_OF_MONTH);

        txt_sana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DatePicker_umumiy);
            }
        });

        final SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd.MM.yyyy");
        String bugun = dateFormat1.format(calendar.getTime());
        txt_sana.setText(bugun);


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

        DbHelper dbHelper = Splash.Mal_ulanish(Asosiy_oyna.this);

        // Groups, brands and products are loaded in full, without regard to the agent's region or
        // shop lists. The empty strings fill the region fields of the four-argument item.
        Cursor cursor = dbHelper.getData("SELECT gruppa_id, nomi FROM " + Splash.tb_gruppa);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String id = cursor.getString(0);
                String nomi = cursor.getString(1);
                pressroyh_lists.add(new Press_royh_list("", "", id, nomi));
            } while (cursor.moveToNext());
        }
        cursor = dbHelper.getData("SELECT brend_id, nomi FROM " + Splash.tb_brend);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String id = cursor.getString(0);
                String nomi = cursor.getString(1);
                brend_list.add(new Press_royh_list("", "", id, nomi));
            } while (cursor.moveToNext());
        }
        cursor = dbHelper.getData("SELECT tovar_id, nomi FROM " + Splash.tb_tovar);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String id = cursor.getString(0);
                String nomi = cursor.getString(1);
                tovar_list.add(new Press_royh_list("", "", id, nomi));
            } while (cursor.moveToNext());
        }

        Splash.Mal_uzish();

        // Brand picker. A tap stores the brand id and shows its name; the search box filters the
        // list.
        combo_brend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog1 = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog1.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog1.setContentView(R.layout.dialog_royh);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setCancelable(true);

                ImageView btn_ortga = dialog1.findViewById(R.id.btn_ortga);
                ListView listView = dialog1.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });

                final Press_royh_adapter brend_adapter = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, brend_list);
                listView.setAdapter(brend_adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (brend_adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = brend_adapter.getItem(position);
                            combo_brend.setText(list.getNomi());
                            tanlang_brend_id[0] = list.getId();
                            dialog1.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog1.findViewById(R.id.edt_search);
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        brend_adapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                dialog1.show();
            }
        });
        // Product picker, built the same way over tovar_list.
        combo_tovar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog1 = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog1.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog1.setContentView(R.layout.dialog_royh);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setCancelable(true);

                ImageView btn_ortga = dialog1.findViewById(R.id.btn_ortga);
                ListView listView = dialog1.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });

                final Press_royh_adapter tovar_adapter = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, tovar_list);
                listView.setAdapter(tovar_adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (tovar_adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = tovar_adapter.getItem(position);
                            combo_tovar.setText(list.getNomi());
                            tanlang_tovar_id[0] = list.getId();
                            dialog1.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog1.findViewById(R.id.edt_search);
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        tovar_adapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                dialog1.show();
            }
        });
        // Group picker over pressroyh_lists, which holds the groups here.
        combo_gruppa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog1 = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog1.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog1.setContentView(R.layout.dialog_royh);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setCancelable(true);

                ImageView btn_ortga = dialog1.findViewById(R.id.btn_ortga);
                ListView listView = dialog1.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });

                final Press_royh_adapter adapter1 = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, pressroyh_lists);
                listView.setAdapter(adapter1);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (adapter1.getCount() > 0 && position >= 0) {
                            Press_royh_list list = adapter1.getItem(position);
                            combo_gruppa.setText(list.getNomi());
                            tanlang_gruppa_id[0] = list.getId();
                            dialog1.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog1.findViewById(R.id.edt_search);
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        adapter1.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                dialog1.show();
            }
        });
        // There is no date check here: the single date is stored as shown, together with the three
        // ids.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gruppa_id = tanlang_gruppa_id[0];
                String brend_id = tanlang_brend_id[0];
                String tovar_id = tanlang_tovar_id[0];
                try {
                    String sana1 = txt_sana.getText().toString();
                    SharedPreferences pref2 = Asosiy_oyna.this.getSharedPreferences("ostatok", MODE_PRIVATE);
                    SharedPreferences.Editor sherPref2 = pref2.edit();
                    sherPref2.putString("sana", sana1);
                    sherPref2.putString("gruppa_id", gruppa_id);
                    sherPref2.putString("brend_id", brend_id);
                    sherPref2.putString("tovar_id", tovar_id);
                    sherPref2.commit();
                    Intent intent = new Intent(Asosiy_oyna.this, Xisobot_web_ostatok.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });
        dialog.show();
    }

    /**
     * Debtor report for all regions. It uses the same "debit_sverka" keys as the single-region
     * dialog, with reg_id and reg_nomi set to empty strings.
     */
    private void Show_dialog_dk_region() {
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_xisobot_dk_region);
        dialog.setCanceledOnTouchOutside(false);

        Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
        Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);

        txt_sana = dialog.findViewById(R.id.txt_sana);
        txt_sana2 = dialog.findViewById(R.id.txt_sana2);

        final Calendar calendar = Calendar.getInstance();
        year_x = calendar.get(Calendar.YEAR);
        month_x = calendar.get(Calendar.MONTH);
        day_x = calendar.get(Calendar.DAY_OF_MONTH);

        year_x2 = calendar.get(Calendar.YEAR);
        month_x2 = calendar.get(Calendar.MONTH);
        day_x2 = calendar.get(Calendar.DAY_OF_MONTH);

        txt_sana.setOnClickListener(v -> showDialog(DatePicker_umumiy));
        txt_sana2.setOnClickListener(v -> showDialog(DatePicker_umumiy2));

        final SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd.MM.yyyy");
        String bugun = dateFormat1.format(calendar.getTime());
        txt_sana.setText(bugun);
        txt_sana2.setText(bugun);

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
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                try {
                    Date dt1 = dateFormat.parse(txt_sana.getText().toString());
                    Date dt2 = dateFormat.parse(txt_sana2.getText().toString());
                    if (!dt2.before(dt1)) {
                        // Shares the "debit_sverka" file with the single-region dialog, so these
                        // empty values replace any region stored there.
                        SharedPreferences pref2 = Asosiy_oyna.this.getSharedPreferences("debit_sverka", MODE_PRIVATE);
                        SharedPreferences.Editor sherPref2 = pref2.edit();
                        String sana1 = txt_sana.getText().toString();
                        String sana2 = txt_sana2.getText().toString();
                        sherPref2.putString("sana1", sana1);
                        sherPref2.putString("sana2", sana2);
                        sherPref2.putString("reg_id", "");
                        sherPref2.putString("reg_nomi", "");
                        sherPref2.commit();
                        Intent intent = new Intent(Asosiy_oyna.this, Debitor_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.sanalarni_togri_kiriting, Toast.LENGTH_SHORT).show();
                    }
                } catch (ParseException e1) {

                }
            }
        });
        dialog.show();
    }


    /**
     * Empty; the refresh chain shows and closes dialog_jonat itself.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Deletes the local payment row whose Id the server returned. A null, empty or "no" result
     * leaves the row in place.
     */
    @Override
    public void onGetResult_intlv(String result) {
        if (result != null && !result.equals("") && !result.equals("no")) {
            String query = "DELETE FROM " + Splash.tb_tolov + " WHERE Id = " + sqlLiteral(result);
            Splash.databaseHelper.queryData(query);
        }
    }

    /**
     * Quotes a value for direct use in SQL. DatabaseUtils.sqlEscapeString wraps it in single
     * quotes and doubles any quote inside, so 12 becomes '12' and O'B becomes 'O''B'. null becomes
     * the keyword NULL.
     */
    private static String sqlLiteral(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Same rule for the order table: only a usable server answer removes the row with that Id.
     */
    @Override
    public void onGetResult_inby(String result) {
        if (result != null && !result.equals("") && !result.equals("no")) {
            String query = "DELETE FROM " + Splash.tb_zakaz + " WHERE Id = " + sqlLiteral(result);
            Splash.databaseHelper.queryData(query);
        }
    }

    /**
     * Closes the refresh dialog. Nothing further is requested, so the chain stops at the step that
     * failed.
     */
    @Override
    public void onError(String error) {
        if (dialog_jonat != null)
            dialog_jonat.dismiss();
    }

    /**
     * Counts and labels are refreshed on every return to this screen, so a language changed in
     * settings appears on the menu.
     */
    @Override
    protected void onResume() {
        super.onResume();
        get_kor_soni(this);
        loadLocale();
        txt_sozlama.setText(getString(R.string.sozlama));
        txt_tolov.setText(getString(R.string.tolov));
        txt_jonatish.setText(getString(R.string.jonatish));
        txt_yangilash.setText(getString(R.string.yangilash));
        txt_xisobot.setText(getString(R.string.xisobot));
        txt_tolov_.setText(getString(R.string.tolov));
        txt_buyurtma.setText(getString(R.string.buyurtma));
    }

    public void loadLocale() {
        // The language code is read from "lang" in "Sett", defaulting to "ru".
        String language = getSharedPreferences("Sett", Context.MODE_PRIVATE).getString("lang", "ru");
        setLocale(language);
    }

    /**
     * Sets the JVM default locale and updates the base context's resource configuration. It also
     * writes the code back, so the stored value matches the one just applied.
     */
    private void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Sett", Context.MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    /**
     * Reads the first agent row and fills user_idsi and OstTov_korsinmi. It shows each menu card
     * whose flag is "1", and splits the allowed region and shop ids into lists.
     */
    private void get_user() {
        Cursor data = Splash.Mal_ulanish(Asosiy_oyna.this).getData("SELECT agent_id, fio, regionlar, kontrlar, zakaz, tolov, otchot, OstTov FROM " + Splash.tb_agent + " LIMIT 1");
        String fio = "";
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            user_idsi = data.getString(0);
            fio = data.getString(1);
            String regionlar_str = data.getString(2);
            String kontrlar_str = data.getString(3);
            String zakaz = data.getString(4);
            String tolov = data.getString(5);
            String otchot = data.getString(6);
            OstTov_korsinmi = data.getString(7);

            // The order flag controls both the order card and the order-history button.
            if (zakaz.equals("1")) {
                card_zakaz.setVisibility(View.VISIBLE);
                btn_buyurtma_tarix.setVisibility(View.VISIBLE);
            } else {
                card_zakaz.setVisibility(View.GONE);
                btn_buyurtma_tarix.setVisibility(View.GONE);
            }
            // The upload card is shown when orders or payments are enabled, since Upl_data sends
            // both.
            if (tolov.equals("1") || zakaz.equals("1")) {
                card_jonatish.setVisibility(View.VISIBLE);
            } else {
                card_jonatish.setVisibility(View.GONE);
            }
            if (tolov.equals("1")) {
                card_tolov.setVisibility(View.VISIBLE);
                btn_tolov_tarix.setVisibility(View.VISIBLE);
            } else {
                card_tolov.setVisibility(View.GONE);
                btn_tolov_tarix.setVisibility(View.GONE);
            }
            if (otchot.equals("1")) {
                card_otchot.setVisibility(View.VISIBLE);
            } else {
                card_otchot.setVisibility(View.GONE);
            }

            // Ids are separated by ":", so "3:7:12" gives ["3", "7", "12"]. An empty string keeps
            // the previous list, which on first use is the initial empty list. Arrays.asList
            // returns a fixed-size list, so these lists can be read but not grown.
            if (!regionlar_str.equals("")) {
                regionlar = Arrays.asList(regionlar_str.split(":"));
            }
            if (!kontrlar_str.equals("")) {
                kontrlar = Arrays.asList(kontrlar_str.split(":"));
            }
        }

        // With no agent row fio stays "", and the title reads "()".
        txt_oyna_nomi.setText("(" + fio + ")");
        Splash.Mal_uzish();
    }

    /**
     * Starts the refresh chain. It clears the in-memory fields and shows dialog_jonat, and if
     * online asks the presenter for product groups. When offline, or on an exception, it closes
     * the dialog and shows Show_internet_yoq.
     */
    private void Get_bosh_malumot(Context context) {

        tolov = "";
        buyurtma = "";
        vaqti = "";
        region_list.clear();
        region_id_list.clear();

        // A new ProgressDialog replaces dialog_jonat on each refresh. It cannot be cancelled, so
        // only the chain's callbacks or onError close it.
        dialog_jonat = new ProgressDialog(context);
        dialog_jonat.setTitle("");
        dialog_jonat.setCancelable(false);
        dialog_jonat.setCanceledOnTouchOutside(false);
        dialog_jonat.setMessage(getString(R.string.malumot_yuklanmoqda));
        dialog_jonat.show();
        try {
            if (Splash.isOnline(this)) {
                dialog_jonat.setMessage(getString(R.string.tovar_gri_yuklanmoqda));
                asosiy_oynaPresenter.gt_gruppa();
            } else {
                dialog_jonat.dismiss();
                Show_internet_yoq(context);
            }
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
            dialog_jonat.dismiss();
            Show_internet_yoq(context);
        }
    }

    /**
     * First step of the chain. Every old group row is deleted, and the table's AUTOINCREMENT
     * counter in SQLite's sqlite_sequence is removed, so new rows are numbered from 1 again. An
     * empty list leaves the table empty. The step then requests products.
     */
    @Override
    public void onGetResult_gt_gruppa(List<gt_gruppa> list) {
        String query = "DELETE FROM " + Splash.tb_gruppa;
        String query2 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_gruppa + "'";
        Splash.databaseHelper.queryData(query);
        Splash.databaseHelper.queryData(query2);
        if (list.size() > 0) {
            Splash.databaseHelper.add_gruppa_trans(list);
        }
        try {
            dialog_jonat.setMessage(getString(R.string.tovar_yuklanmoqda));
            asosiy_oynaPresenter.gt_tvr();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Same replace-and-continue pattern for products, then brands are requested.
     */
    @Override
    public void onGetResult_gt_tvr(List<gt_tvr> list) {
        String query = "DELETE FROM " + Splash.tb_tovar;
        String query2 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_tovar + "'";
        Splash.databaseHelper.queryData(query);
        Splash.databaseHelper.queryData(query2);
        if (list.size() > 0) {
            Splash.databaseHelper.m_q_sh_9_t_k_transaction(list);
        }
        dialog_jonat.setMessage(getString(R.string.brend_yuklanmoqda));
        asosiy_oynaPresenter.gt_brend();
    }

    /**
     * Brands are replaced, then regions are requested.
     */
    @Override
    public void onGetResult_gt_brend(List<gt_brend> list) {
        String query = "DELETE FROM " + Splash.tb_brend;
        String query2 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_brend + "'";
        Splash.databaseHelper.queryData(query);
        Splash.databaseHelper.queryData(query2);
        if (list.size() > 0) {
            Splash.databaseHelper.add_brend_trans(list);
        }
        try {
            dialog_jonat.setMessage(getString(R.string.region_yuklanmoqda));
            asosiy_oynaPresenter.gt_rgn();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Regions are replaced, then shops are requested.
     */
    @Override
    public void onGetResult_gt_rgn(List<gt_rgn> list) {
        String query = "DELETE FROM " + Splash.tb_region;
        String query2 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_region + "'";
        Splash.databaseHelper.queryData(query);
        Splash.databaseHelper.queryData(query2);
        if (list.size() > 0) {
            Splash.databaseHelper.add_region_trans(list);
        }
        try {
            dialog_jonat.setMessage(getString(R.string.dokon_yuklanmoqda));
            asosiy_oynaPresenter.gt_kontr();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Shops are inserted even when the list is empty, unlike in the earlier steps. The agent
     * profile is then requested with user_idsi, and dialog_jonat is dismissed while that request
     * is still running.
     */
    @Override
    public void onGetResult_gt_kontr(List<gt_kontr> list) {
        String query = "DELETE FROM " + Splash.tb_kontr;
        String query2 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_kontr + "'";
        Splash.databaseHelper.queryData(query);
        Splash.databaseHelper.queryData(query2);
        Splash.databaseHelper.add_kontr_trans(list);
        try {
            asosiy_oynaPresenter.getRegInfo(user_idsi);
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }

        if (dialog_jonat != null)
            dialog_jonat.dismiss();
    }

    /**
     * Last step of the chain. It overwrites the agent table with the fresh profile; the UPDATE has
     * no WHERE clause, so every row receives these values. Afterwards get_user reloads the flags
     * and id lists, Get_mal_db rebuilds the region lists, and get_kor_soni redraws the counters.
     */
    @Override
    public void onGetResult_get_usr(RegNote regNote) {
        DbHelper dbHelper = Splash.Mal_ulanish(Asosiy_oyna.this);
        String sql = "UPDATE " + Splash.tb_agent + " SET agent_id = ?," +
                "fio = ?, " +
                "boshagan = ?, " +
                "parol = ?, " +
                "regionlar = ?, " +
                "kontrlar = ?, " +
                "gruppalar = ?, " +
                "brendlar = ?, " +
                "telefon = ?, " +
                "zakaz = ?, " +
                "tolov = ?, " +
                "otchot = ?, " +
                "OstTov = ?";
        try {
            // Thirteen values fill the thirteen placeholders in the order of the SET clause,
            // followed by the SQL text.
            dbHelper.m_q_sh_14_t_k(regNote.getAgent_id(), regNote.getFio(), regNote.getBoshagan(), regNote.getParol(), regNote.getRegion_id(), regNote.getKontr_id(), regNote.getGruppa_id(), regNote.getBrend_id(), regNote.getTelefon(), regNote.getZakaz(), regNote.getTolov(), regNote.getOtchot(), regNote.getOstTov(), sql);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Splash.Mal_uzish();

        try {
            if (dialog_jonat != null)
                dialog_jonat.dismiss();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
        Splash.Mal_uzish();
        get_user();
        Get_mal_db();
        get_kor_soni(this);
    }

    /**
     * Rebuilds region_list and region_id_list from the region table, keeping only ids listed in
     * regionlar. It reads columns 1 and 2 of SELECT *, so it depends on the table's column order,
     * and column 0 is skipped.
     */
    private void Get_mal_db() {
        region_list.clear();
        region_id_list.clear();
        Cursor data = Splash.Mal_ulanish(this).getData("SELECT * FROM " + Splash.tb_region);
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            do {
                String id = data.getString(1);
                String nomi = data.getString(2);
                if (regionlar.indexOf(id) >= 0) {
                    region_id_list.add(id);
                    region_list.add(nomi);
                }
            } while (data.moveToNext());
        }
        Splash.Mal_uzish();

    }

    /**
     * Shows the no-connection dialog. Cancelling it with back opens it again. Retry checks the
     * connection and, if online, reloads the agent row and restarts the refresh chain; if still
     * offline it opens another copy and shows a toast. The negative button only closes the dialog.
     */
    private void Show_internet_yoq(Context context) {
        final AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.errer);
        builder.setIcon(R.drawable.info);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Show_internet_yoq(context);
            }
        });

        builder.setMessage(R.string.internet_bn_aloqani_tekshiring);

        builder.setPositiveButton(R.string.qayta_urinish, (dialog, which) -> {
            if (Splash.isOnline(context)) {
                dialog.dismiss();
                get_user();
                Get_bosh_malumot(this);
            } else {
                Show_internet_yoq(context);
                Toast.makeText(context, R.string.internet_bn_aloqa_yoq, Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(R.string.ortga, (dialog, which) -> {
            dialog.dismiss();
        });

        // getButton returns null until the dialog has been shown, which is why the buttons are
        // styled after show().
        final AlertDialog alertDialog1 = builder.create();
        alertDialog1.show();
        final Button btnNegative = alertDialog1.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setBackgroundColor(Color.TRANSPARENT);
        // #FF4572C5 is an opaque ARGB colour. Both buttons get the same text colour on a
        // transparent background.
        btnNegative.setTextColor(Color.parseColor("#FF4572C5"));
        final Button btnPositive = alertDialog1.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextColor(Color.parseColor("#FF4572C5"));
        btnPositive.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Redraws the three counters, each only when its static label exists. It first deletes order
     * rows whose vaqti lacks the current month, so lines from earlier months leave the order table
     * whether saved or not.
     */
    public void get_kor_soni(Context context) {
        if (txt_korzina_soni_asos != null) {
            DbHelper dbHelper = Splash.Mal_ulanish(context);
            Calendar calendar = Calendar.getInstance();
            final SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM.yyyy");
            String bu_oy = dateFormat1.format(calendar.getTime());
            // The month is formatted as MM.yyyy and wrapped in %, so the pattern matches a vaqti
            // that contains the current month and year anywhere in its text.
            dbHelper.queryData("DELETE FROM " + Splash.tb_zakaz + " WHERE vaqti NOT LIKE '%" + bu_oy + "%' ");

            // Counts this agent's unsaved lines in the current month. The badge is hidden at zero
            // and otherwise shows the row count.
            Cursor data = dbHelper.getData("SELECT * FROM " + Splash.tb_zakaz + " WHERE saqlandi = 0 AND vaqti LIKE '%" + bu_oy + "%' AND agent_id = " + sqlLiteral(user_idsi));
            if (data != null && data.getCount() > 0) {
                txt_korzina_soni_asos.setVisibility(View.VISIBLE);
                txt_korzina_soni_asos.setText(String.format("%s", data.getCount()));
            } else {
                txt_korzina_soni_asos.setVisibility(View.GONE);
            }
            data.close();
            Splash.Mal_uzish();
        }

        if (txt_buyurtma_soni != null) {
            // GROUP BY zakaz_raqam returns one row per order number, so three lines of one order
            // count as 1. This count is not filtered by agent, and zero is shown rather than
            // hidden.
            Cursor data = Splash.Mal_ulanish(context).getData("SELECT * FROM " + Splash.tb_zakaz + " WHERE saqlandi = 1 GROUP BY zakaz_raqam");
            if (data != null && data.getCount() > 0) {
                txt_buyurtma_soni.setVisibility(View.VISIBLE);
                txt_buyurtma_soni.setText(String.format("%s", data.getCount()));
            } else {
                txt_buyurtma_soni.setVisibility(View.VISIBLE);
                txt_buyurtma_soni.setText("0");
            }
            data.close();
            Splash.Mal_uzish();
        }
        if (txt_tolov_soni != null) {
            Splash.Mal_ulanish(context);
            // Counts every row in the payment table.
            String q = "SELECT * FROM " + Splash.tb_tolov;
            Cursor data = Splash.databaseHelper.getData(q);
            if (data != null && data.getCount() > 0) {
                txt_tolov_soni.setVisibility(View.VISIBLE);
                txt_tolov_soni.setText(String.format("%s", data.getCount()));
            } else {
                txt_tolov_soni.setVisibility(View.VISIBLE);
                txt_tolov_soni.setText("0");
            }
            data.close();
            Splash.Mal_uzish();
        }
    }

    /**
     * Uploads the local payment queue and then the order queue, one HTTP POST per row, deleting
     * each row that the server accepts.
     */
    private class Upl_data extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        int zakaz_raqami = 0;
        boolean olindi = false;
        Context context;
        String holati = "";

        Upl_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // zakaz_raqami is read from the preferences named by Splash.zakaz_raqam_cons
                // before the upload starts.
                SharedPreferences preferences = context.getSharedPreferences(Splash.zakaz_raqam_cons, MODE_PRIVATE);
                zakaz_raqami = preferences.getInt("zakaz", 0);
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
        protected void onProgressUpdate(String... values) {
            // Shows the queue-size message published from doInBackground; values[0] is the only
            // value published.
            if (dialog != null)
                dialog.setMessage(values[0]);
        }

        /**
         * Returns 'inter' when the device is offline before sending starts, and 'no' when posting
         * an item or reading the queue failed with an error. Otherwise it returns 'ok', also when
         * the server refused some items, so the success message does not mean every row left the
         * device.
         */
        @Override
        protected String doInBackground(String... args) {
            DbHelper dbHelper = Splash.Mal_ulanish(context);
            if (Splash.isOnline(context)) {
                Cursor cursor_tolov = null;
                try {
                    // Only payments with yuklandi = 0 are sent.
                    cursor_tolov = dbHelper.getData("SELECT Id, region_id, kontr_id, summa, vaqti, izox, summa_perech FROM " + Splash.tb_tolov + " WHERE yuklandi = 0");
                    if (cursor_tolov != null && cursor_tolov.getCount() > 0) {
                        cursor_tolov.moveToFirst();
                        publishProgress("Тўловлар жўнатилмоқда...(" + cursor_tolov.getCount() + " та )");
                        do {
                            String tolov_id = cursor_tolov.getString(0);
                            String region_id = cursor_tolov.getString(1);
                            String kontr_id = cursor_tolov.getString(2);
                            String summa = cursor_tolov.getString(3);
                            String vaqti = cursor_tolov.getString(4);
                            String izox = cursor_tolov.getString(5);
                            String summa_perech = cursor_tolov.getString(6);
                            // Line breaks in the note are replaced by spaces before sending.
                            izox = izox.replace("\n", " ");
                            // With no agent id the payments are skipped and stay queued, while the
                            // order loop below still runs.
                            if (!user_idsi.equals("")) {
                                try {
                                    // The endpoint URL is built from Splash.getBaseUrl() and two
                                    // ApiEndpoints constants.
                                    String in_tlv = Splash.getBaseUrl() + ApiEndpoints.in_tlv + ApiEndpoints.p_s;
                                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                                    nameValuePairs.add(new BasicNameValuePair("us_id", user_idsi));
                                    nameValuePairs.add(new BasicNameValuePair("reg_id", region_id));
                                    nameValuePairs.add(new BasicNameValuePair("dok_id", kontr_id));
                                    nameValuePairs.add(new BasicNameValuePair("summa", summa));
                                    nameValuePairs.add(new BasicNameValuePair("summa_perech", summa_perech));
                                    nameValuePairs.add(new BasicNameValuePair("vaqti", vaqti));
                                    nameValuePairs.add(new BasicNameValuePair("izox", izox));
                                    nameValuePairs.add(new BasicNameValuePair("Id", tolov_id));
                                    HttpClient httpClient = new DefaultHttpClient();
                                    HttpPost httpPost = new HttpPost(in_tlv);
                                    // UTF-8 form encoding keeps non-Latin names and notes intact.
                                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    String res;
                                    try {
                                        // BasicResponseHandler returns the body as text and throws
                                        // for status codes of 300 and above. That lands in the
                                        // catch below and marks the run as "no".
                                        res = httpClient.execute(httpPost, new BasicResponseHandler());
                                    } finally {
                                        // A new client each time: shut its connection manager down.
                                        httpClient.getConnectionManager().shutdown();
                                    }
                                    // Any reply other than null, "", "no" or "no_c" counts as
                                    // accepted and the local row is deleted. A refused row stays
                                    // for the next upload.
                                    if (res != null && !res.equals("") && !res.equals("no") && !res.equals("no_c")) {
                                        String query = "DELETE FROM " + Splash.tb_tolov + " WHERE Id = " + sqlLiteral(tolov_id);
                                        dbHelper.queryData(query);
                                    }
                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                    // One failing row marks the run as "no", but the loop goes on
                                    // to the next row.
                                    holati = "no";
                                }
                            }
                        } while (cursor_tolov.moveToNext());
                    }
                    cursor_tolov.close();
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    holati = "no";
                }
                try {
                    // Orders are sent from the queue table. The order table loses only the lines
                    // whose order number the server accepts.
                    String sql = "SELECT Id, zakaz_raqam, malumot, kontr_id, vaqti FROM " + Splash.tb_zakaz_yangi;
                    Cursor cursor = Splash.databaseHelper.getData(sql);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            publishProgress("Буюртмалар жўнатилмоқда..(" + cursor.getCount() + " та )");
                            do {
                                String z_id = cursor.getString(0);
                                String buyurtma = cursor.getString(2);
                                String kontr_id = cursor.getString(3);
                                String vaqti = cursor.getString(4);
                                String z_raqam = cursor.getString(1);

                                try {
                                    String page_url = Splash.getBaseUrl() + ApiEndpoints.in_zakaz + ApiEndpoints.p_s;
                                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                                    nameValuePairs.add(new BasicNameValuePair("agent_id", user_idsi));
                                    nameValuePairs.add(new BasicNameValuePair("kontr_id", kontr_id));
                                    nameValuePairs.add(new BasicNameValuePair("malumot", buyurtma));
                                    nameValuePairs.add(new BasicNameValuePair("vaqti", vaqti));
                                    nameValuePairs.add(new BasicNameValuePair("zakaz_raqam", z_raqam));
                                    // The part of the order number before the first "_" is sent as
                                    // zak_id, so "15_3" gives "15". A number without "_" is sent
                                    // whole.
                                    String[] zakaz_ids = z_raqam.split("_");
                                    nameValuePairs.add(new BasicNameValuePair("zak_id", zakaz_ids[0]));
                                    HttpClient httpClient = new DefaultHttpClient();
                                    HttpPost httpPost = new HttpPost(page_url);
                                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    String res;
                                    try {
                                        res = httpClient.execute(httpPost, new BasicResponseHandler());
                                    } finally {
                                        // A new client each time: shut its connection manager down.
                                        httpClient.getConnectionManager().shutdown();
                                    }
                                    if (res != null && !res.equals("") && !res.equals("no") && !res.equals("no_c")) {
                                        // Acceptance removes every line with that order number
                                        // from the order table, and the queue row by its Id.
                                        String query = "DELETE FROM " + Splash.tb_zakaz + " WHERE zakaz_raqam = " + sqlLiteral(z_raqam);
                                        String query2 = "DELETE FROM " + Splash.tb_zakaz_yangi + " WHERE Id = " + sqlLiteral(z_id);
                                        dbHelper.queryData(query);
                                        Splash.databaseHelper.queryData(query2);
                                    }
                                } catch (Exception e) {
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                    holati = "no";
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    holati = "no";
                }
                return holati.equals("no") ? "no" : "ok";
            } else {
                return "inter";
            }
        }

        @Override
        protected void onPostExecute(String item) {
            try {
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // After the upload, get_user reloads the agent row and get_kor_soni below redraws the
            // counters, so cards and badges reflect the shrunken queues.
            Splash.Mal_uzish();
            get_user();
            if (zakaz_raqami != 0 && olindi) {
                SharedPreferences pref = getSharedPreferences(Splash.zakaz_raqam_cons, MODE_PRIVATE);
                SharedPreferences.Editor sherPref = pref.edit();
                sherPref.putInt("zakaz", zakaz_raqami);
                sherPref.commit();
            }
            if (item.equals("no")) {
                Snackbar.make(btn_buyurtma, R.string.yuklanishda_xatolik, Snackbar.LENGTH_SHORT).show();
            } else if (item.equals("inter")) {
                Snackbar.make(btn_buyurtma, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(btn_buyurtma, R.string.yuklandi, Snackbar.LENGTH_SHORT).show();
            }
            get_kor_soni(context);
        }
    }

    /**
     * Stores one payment in the local payment table stamped with the current time. Nothing is sent
     * to the server here; Upl_data sends it later.
     */
    private class Insert_tolov extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        Tolov_tarix_list tolov_list;
        Dialog dialog_tolov;

        Insert_tolov(Context context, Dialog dialog_, Tolov_tarix_list tolov_list_) {
            this.context = context;
            dialog_tolov = dialog_;
            tolov_list = tolov_list_;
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
        protected String doInBackground(String... args) {
            // Arguments arrive in the order the payment dialog passes them: user id, region id,
            // shop id, cash sum, note.
            String user_id = args[0];
            String region_id = args[1];
            String dok_id = args[2];
            String summa = args[3];
            String izox = args[4];
            Calendar calendar = Calendar.getInstance();
            // The time is formatted as dd.MM.yyyy HH:mm:ss in the device's default time zone.
            String vaqti = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(calendar.getTime());

            Splash.Mal_ulanish(context);
            // Placeholders bind the six values, so quotes inside the note are passed as data and
            // not as SQL.
            String sql = "INSERT INTO " + Splash.tb_tolov + " (region_id, kontr_id, summa, vaqti, izox, summa_perech) VALUES (?, ?, ?, ?, ?, ?)";
            Splash.databaseHelper.m_q_sh_6_t_k(region_id, dok_id, summa, vaqti, izox, tolov_list.getSumma_perech(), sql);

            Splash.Mal_uzish();
            // The method returns "ok" whenever it completes, so onPostExecute refreshes the
            // counters, shows the success message and closes the payment dialog.
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            Splash.Mal_uzish();
            if (result.equals("no")) {
                Snackbar.make(btn_buyurtma, R.string.yuklanishda_xatolik, Snackbar.LENGTH_SHORT).show();
            } else if (result.equals("inter")) {
                Snackbar.make(btn_buyurtma, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            } else {
                get_kor_soni(Asosiy_oyna.this);

                Snackbar.make(btn_buyurtma, R.string.yuklandi, Snackbar.LENGTH_SHORT).show();
                dialog_tolov.dismiss();
            }
        }
    }

    /**
     * Asks the server for one shop's current debts. It posts a request, polls for the answer, and
     * stores the reply both in the shop table and in the open payment dialog.
     */
    private class UpdateDebtTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        String sana = "", qarz_naqd = "", qarz_perech = "";
        /**
         * Polling flag, cleared when the progress dialog is cancelled or when a final reply
         * arrives.
         */
        boolean tugadi = true;
        Context context;
        String dokon_id = "";

        UpdateDebtTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // setCancelable is not called, so the dialog stays cancelable by back. Cancelling
                // it stops the polling loop after its current pass.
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
        protected String doInBackground(String... args) {
            try {
                dokon_id = args[0];
                // Creates the request with sorov_turi=2 and the shop id as sorov_izox. Both
                // user-supplied values pass through Reg_oyna.urlEncode before being placed in the
                // query string.
                String url = Splash.getBaseUrl() + ApiEndpoints.in_svl + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_turi=2&sorov_izox=" + Reg_oyna.urlEncode(dokon_id);

                String sorov_id = "";
                try {
                    // fetchText is called from doInBackground, off the main thread.
                    sorov_id = Reg_oyna.fetchText(url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The reply is the request id used for polling. A null, empty, "no" or "no_c"
                // reply ends the task with "no".
                if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
                    return "no";
                }

                // poll for the answer until it arrives, the dialog is cancelled or the connection drops
                while (tugadi) {
                    if (Splash.isOnline(context)) {
                        String gt_url = "";
                        try {
                            gt_url = Splash.getBaseUrl() + ApiEndpoints.gt_jvb + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_id=" + Reg_oyna.urlEncode(sorov_id);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        String result = "";
                        try {
                            result = Reg_oyna.fetchText(gt_url);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // A null, 'no' or 'no_c' reply means the answer is not ready yet, so the
                        // loop sleeps half a second and asks again. Any other reply is taken as
                        // final, whether usable or not.
                        if (result == null || result.equals("no") || result.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                // A usable reply has at least three "~"-separated parts: the first
                                // goes to qarz_naqd, the second to qarz_perech and the third to
                                // sana. The amounts lose their spaces and take "." as the decimal
                                // mark, so "1 250,50" becomes "1250.50", and an empty amount
                                // becomes "0".
                                List<String> list = Arrays.asList(result.split("~"));
                                if (list.size() > 2) {
                                    qarz_naqd = list.get(0);
                                    qarz_perech = list.get(1);
                                    sana = list.get(2);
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
                                    // Saves the values into the chosen shop's row, so the next
                                    // payment dialog lists them. The list already built by the
                                    // open dialog keeps the old values.
                                    String sql = "UPDATE " + Splash.tb_kontr + " SET qarzi_naqd = ?, qarzi_perech = ?, vaqti = ? WHERE kontr_id = " + sqlLiteral(dokon_id);
                                    DbHelper dbHelper = Splash.Mal_ulanish(context);
                                    dbHelper.m_q_sh_3_t_k(qarz_naqd, qarz_perech, sana, sql);
                                    Splash.Mal_uzish();
                                    // Returns right after saving, so no further poll is made.
                                    return "ok";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reached when the reply has fewer than three parts or parsing threw.
                            // The loop then ends and the task returns "no".
                            tugadi = false;
                        }
                    } else {
                        // Losing the connection during polling ends the task with "inter".
                        return "inter";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String item) {
            try {
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // Only "ok" touches the payment dialog's labels. The stored numbers are formatted
            // again for display, and a formatting error leaves the plain number showing.
            if (item.equals("ok")) {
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
                // The same date goes to both date labels.
                if (txt_qoldiq_vaqti_naqd != null) {
                    txt_qoldiq_vaqti_naqd.setText(sana);
                }
                if (txt_qoldiq_vaqti_perech != null) {
                    txt_qoldiq_vaqti_perech.setText(sana);
                }
            } else if (item.equals("inter")) {
                Snackbar.make(btn_buyurtma, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(btn_buyurtma, R.string.malumot_yuklanishda_hatolik_qayta_xarakat, Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Called by the deprecated showDialog API, which keeps the dialog it creates for each id and
     * shows that same instance on later calls. The year, month and day fields therefore set the
     * picker only the first time each id is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DatePicker_umumiy)
            return new DatePickerDialog(this, dpickerListener, year_x, month_x, day_x);
        else if (id == DatePicker_umumiy2)
            return new DatePickerDialog(this, dpickerListener2, year_x2, month_x2, day_x2);

        // Any other id gets no dialog.
        return null;
    }

    /**
     * Writes the picked date into txt_sana as dd.MM.yyyy. DatePicker months are 0-based, so the
     * month is incremented: oy 2 becomes "03." and oy 9 becomes "10.". Day 7 becomes "07.", so the
     * result is "07.03." followed by the year.
     */
    private DatePickerDialog.OnDateSetListener dpickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yil, int oy, int kun) {
            String oy1 = "";
            String kun1 = "";
            try {
                // oy < 9 tests the 0-based value, which matches month < 10 after the increment,
                // the case that needs a leading zero.
                if (oy < 9) {
                    oy++;
                    oy1 = "0" + String.valueOf(oy) + ".";
                } else {
                    oy++;
                    oy1 = String.valueOf(oy) + ".";
                }
                if (kun < 10) {
                    kun1 = "0" + String.valueOf(kun) + ".";
                } else {
                    kun1 = String.valueOf(kun) + ".";
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            String sana = kun1 + oy1 + yil;
            txt_sana.setText(sana);
        }
    };

    /**
     * Same formatting, written into the end-date label txt_sana2.
     */
    private DatePickerDialog.OnDateSetListener dpickerListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yil, int oy, int kun) {

            String oy1 = "";
            String kun1 = "";
            try {
                if (oy < 9) {
                    oy++;
                    oy1 = "0" + String.valueOf(oy) + ".";
                } else {
                    oy++;
                    oy1 = String.valueOf(oy) + ".";
                }
                if (kun < 10) {
                    kun1 = "0" + String.valueOf(kun) + ".";
                } else {
                    kun1 = String.valueOf(kun) + ".";
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            String sana = kun1 + oy1 + yil;
            txt_sana2.setText(sana);
        }
    };
    /**
     * Set by the first back press and reset 1.5 seconds later.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * A second back press within 1500 ms leaves the screen. The first press only shows a hint.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Snackbar.make(btn_buyurtma, R.string.chiqish_un_ortga_tugmasini_bosing, Snackbar.LENGTH_SHORT).show();
        // new Handler() binds to the main thread's Looper here, so the flag is reset on the UI
        // thread.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 1500);
    }
}
