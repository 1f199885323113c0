/*
 * Shows a searchable list of goods read from the local Splash.tb_tovar table and lets the user add
 * a chosen quantity of one item to the local Splash.tb_zakaz table. onCreate reads the agent row
 * (user_idsi and the colon-separated ids in brendlar) and the "byrtm" preferences. onResume then
 * starts Get_data, which loads, filters and sorts rows off the UI thread and swaps them into
 * tovar_list. Tapping a row opens the dialog built by Show_tovar_info, whose watchers and buttons
 * keep mValue_soni, narxi and the total in txt_summa in step, and saving hands the values to
 * Add_data. The refresh button runs Get_tovar_qoldiq, which asks the server, polls for the answer
 * and writes it to the local table, the open dialog and the list item.
 */
package com.valmera.krember_optom.Buyurtma;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmera.krember_optom.ApiClient;
import com.valmera.krember_optom.ApiInterface;
import com.valmera.krember_optom.Decimal_formatter;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.RegNote;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Splash;
import com.valmera.krember_optom.m_s_y_q_l.ApiEndpoints;
import com.valmera.krember_optom.DbHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implementing the adapter's ItemClickListener lets the adapter, which receives this activity as
 * its listener, report row taps straight into onItemClick.
 */
public class Barcha_tovarlar extends AppCompatActivity implements TovarQidirishAdaptr.ItemClickListener {
    ImageView btn_back;
    RecyclerView listView;
    EditText edt_qidirish;

    TovarQidirishAdaptr adapter;
    /**
     * The same list object is handed to the adapter and is never replaced. Get_data clears and
     * refills it in place, so the adapter keeps seeing the current rows. Get_tovar_qoldiq changes
     * its elements by index.
     */
    ArrayList<Tovar_list> tovar_list = new ArrayList<>();

    /**
     * These views are looked up again each time Show_tovar_info builds a dialog, so background
     * tasks write into whichever dialog was opened last. They are null until the first dialog is
     * shown, which is why Get_tovar_qoldiq checks them before use.
     */
    TextView txt_summa, txt_qoldiq, txt_qoldiq_vaqti;
    EditText edt_miqdor_soni;
    /**
     * Quantity of the open dialog. It is reset to 1 when a dialog opens and updated by the plus
     * and minus buttons and the quantity watcher. It is sent to Add_data as text, so 2 becomes
     * "2.0".
     */
    public double mValue_soni = 0;
    /**
     * Tracks whether the edit button last switched focus to the value field. As a field, it
     * carries over from one dialog to the next.
     */
    boolean change_price = false;

    /**
     * Holds narxi times mValue_soni cast to long by hisoblash, so any fraction is dropped.
     */
    long jami_summa = 0;
    /**
     * narxi_ is the value parsed from the tapped row. narxi is the value currently used for totals
     * and for saving, and it follows what is typed into the value field.
     */
    double narxi_=0,narxi=0;

    /**
     * Formats with at most two fraction digits and no grouping. For example, 2.5 × 3.3 gives
     * "8.25" and 3 × 1000 gives "3000".
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    boolean agent_ozgardi=false;
    /**
     * Filled in onCreate by splitting the agent row's text on ":", so "5:7:12" becomes
     * ["5","7","12"]. Get_data shows only items whose brend_id equals one of these strings
     * exactly. If it stays empty, onResume does not load anything.
     */
    List<String> brendlar = new ArrayList<String>();

    /**
     * Read from the "byrtm" preferences in onCreate, except user_idsi, which comes from the agent
     * table. They default to the empty string.
     */
    String kontr_id = "",user_idsi ="",reg_id ="",kontr_nomi ="",tolov_turi ="";
    /**
     * Taken from the "barcha_tovar" preferences on every resume. "0" limits the list to rows with
     * skidka_eski = '1', and any other value shows all rows.
     */
    String qaysi_tovar="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loading is not started here. It happens in onResume, after brendlar and tolov_turi have
        // been filled below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcha_tovarlar);

        btn_back = findViewById(R.id.btn_back);
        listView = findViewById(R.id.listView);
        edt_qidirish = findViewById(R.id.edt_qidirish);
        // A RecyclerView shows nothing until it has a layout manager, so this is set before the
        // adapter is attached.
        listView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new TovarQidirishAdaptr(this, tovar_list, tolov_turi, this);
        listView.setAdapter(adapter);

        edt_qidirish.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke passes the whole current text to the adapter's filter. The
                // filtering itself is done by the adapter.
                adapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Reads the agent table synchronously on the UI thread before the first list load.
        DbHelper dbHelper = Splash.Mal_ulanish(Barcha_tovarlar.this);

        agent_ozgardi=false;
        Cursor cursor = null;
        String query_select = "SELECT agent_id,brendlar FROM " + Splash.tb_agent;
        cursor = dbHelper.getData(query_select);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Every row overwrites user_idsi and brendlar, so when the table has several rows the
            // last one read wins.
            do {
                user_idsi = cursor.getString(0);
                String brend_ids = cursor.getString(1);
                brendlar = Arrays.asList(brend_ids.split(":"));
            } while (cursor.moveToNext());
            cursor.close();
        }
        // Called whether or not rows were found. The cursor itself is closed only inside the
        // branch above.
        Splash.Mal_uzish();


        // The "byrtm" preferences supply the values that Add_data writes with every saved row and
        // the tolov_turi that picks the value column in Get_data.
        SharedPreferences sett = getSharedPreferences("byrtm", MODE_PRIVATE);
        kontr_id = sett.getString("dok_id", "");
        reg_id = sett.getString("reg_id", "");

        kontr_nomi = sett.getString("dok_nomi", "");
        tolov_turi = sett.getString("tolov", "");

    }

    @Override
    protected void onResume() {
        // The list is reloaded on every resume, so its LEFT JOIN count of pending rows and its
        // filter mode reflect changes made while the activity was hidden.
        super.onResume();
        SharedPreferences settings = getSharedPreferences("barcha_tovar", MODE_PRIVATE);
        qaysi_tovar = settings.getString("qaysi", "1");
        if(qaysi_tovar.equals("0")) {
            edt_qidirish.setHint(R.string.skidka_qidirish);
        }else {
            edt_qidirish.setHint(R.string.barcha_qidirish);
        }
        // With no brand ids the load is skipped entirely. The list then stays as it was and no
        // message is shown.
        if (brendlar.size() > 0) {
            Get_data getdata = new Get_data(Barcha_tovarlar.this);
            // From HONEYCOMB on, plain execute() runs tasks one after another, so the thread pool
            // lets this load run alongside other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getdata.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                getdata.execute();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // tolov_turi "0" blocks opening the dialog. The same check is repeated on the dialog's
        // save button.
        if (tolov_turi.equals("0")){
            Snackbar.make(btn_back, R.string.xizirda_sizning_tovar_sotish_huquqiz_yoq, BaseTransientBottomBar.LENGTH_SHORT).show();
        } else {
            if (position >= 0 && tovar_list.size() > 0) {
                // The item is taken from the adapter rather than from tovar_list, so the position
                // is resolved against the adapter's current contents.
                Show_tovar_info(Barcha_tovarlar.this, (Tovar_list) adapter.getItem(position));

            }
        }
    }

    public void Show_tovar_info(Context context, Tovar_list tv_l) {
        String tovar_id = tv_l.getId().trim();
        String tovar_nomi = tv_l.getNomi().trim();
        String brend_id = tv_l.getBrend_id().trim();
        String narx_ = tv_l.getNarxi().trim();
        String qoldiq_ = tv_l.getQoldiq().trim();
        String qoldiq_vaqti_ = tv_l.getQoldiq_vaqti();
        // Reset first, so a value that is missing or cannot be parsed leaves 0 rather than the
        // previous item's value.
        narxi_ = 0;
        if (!narx_.equals("")) {
            try {
                String narx_toza = narx_.replace("\u00A0", "");
                narx_toza = narx_toza.replace(",", ".");
                narxi_ = Double.parseDouble(narx_toza);
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        // The dialog has no title and a transparent window background. It ignores outside touches,
        // so it closes only through its buttons or the back key.
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
        dialog.setContentView(R.layout.dialog_tovar_info);
        dialog.setCanceledOnTouchOutside(false);

        Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
        Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
        LinearLayout btn_minus = dialog.findViewById(R.id.btn_minus_soni);
        LinearLayout btn_plus = dialog.findViewById(R.id.btn_plus_soni);
        ImageView btn_update = dialog.findViewById(R.id.btn_update);
        ImageView btn_edit_narx = dialog.findViewById(R.id.btn_edit_price);

        txt_summa = dialog.findViewById(R.id.txt_summa);
        edt_miqdor_soni = dialog.findViewById(R.id.edt_miqdor_soni);

        txt_qoldiq = dialog.findViewById(R.id.txt_qoldiq);
        txt_qoldiq_vaqti = dialog.findViewById(R.id.txt_qoldiq_vaqti);

        EditText edt_narxi = dialog.findViewById(R.id.edt_narxi);
        TextView txt_nomi = dialog.findViewById(R.id.txt_nomi);

        // Each tap toggles which field takes input. The first tap makes the value field focusable,
        // moves the cursor to its end and shows the keyboard. The next tap hands focus back to the
        // quantity field and hides the keyboard.
        btn_edit_narx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (change_price) {
                    change_price = false;
                    btn_edit_narx.setImageResource(R.drawable.icon_edit);
                    edt_narxi.setFocusableInTouchMode(false);
                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                    edt_miqdor_soni.setFocusableInTouchMode(true);
                    edt_miqdor_soni.requestFocus();
                    closeKeyboard();
                } else {
                    change_price = true;
                    btn_edit_narx.setImageResource(R.drawable.icon_check);
                    edt_narxi.setSelection(edt_narxi.getText().length());
                    edt_narxi.setFocusableInTouchMode(true);
                    edt_narxi.requestFocus();
                    showKeyboard();
                }
            }
        });

        // Added before the parsing watcher below, so watchers on this field run in that order.
        edt_narxi.addTextChangedListener(new Decimal_formatter(edt_narxi));

        edt_narxi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Ordinary spaces are removed before parsing, so "12 500" gives 12500.0. A comma
                // is not converted here, so "12,5" throws, is logged, and narxi keeps its previous
                // value. An empty field sets narxi to 0, so the total shows 0.
                String narx_text = charSequence.toString().trim();
                if (!narx_text.equals("")) {
                    try {
                        narxi = Double.parseDouble(narx_text.replaceAll(" ", ""));
                        hisoblash();
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                } else {
                    narxi = 0;
                    hisoblash();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. On "yes" it passes the item id and the item's
                // position in tovar_list, as a string, to Get_tovar_qoldiq.
                new AlertDialog.Builder(Barcha_tovarlar.this)
                        .setTitle(R.string.yangilash)
                        .setMessage(R.string.tov_qoldigini_yangilash)
                        .setIcon(R.drawable.icon_update)
                        .setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // indexOf returns -1 when tv_l is not in tovar_list.
                                // Get_tovar_qoldiq then fails to update the list item inside its
                                // try block, but still updates the dialog's views.
                                new Get_tovar_qoldiq(Barcha_tovarlar.this).execute(tovar_id, String.valueOf(tovar_list.indexOf(tv_l)));
                            }
                        })
                        .setNegativeButton(R.string.yoq, null).show();
            }
        });

        try {

            // setText fires the value watcher above, which sets narxi and runs hisoblash with the
            // previous dialog's mValue_soni. The lines below then overwrite both values and
            // recompute the total.
            edt_narxi.setText(Decimal_formatter.getDecimalFormattedString(narx_));
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
            edt_narxi.setText(narx_);
        }

        txt_nomi.setText(tovar_nomi);
        txt_qoldiq.setText(qoldiq_);
        txt_qoldiq_vaqti.setText(qoldiq_vaqti_);

        // The quantity watcher is attached only further down, so this initial "1" does not trigger
        // it. mValue_soni is set by hand instead.
        edt_miqdor_soni.setText("1");
        mValue_soni = 1.0;
        edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());

        // When tolov_turi is empty or "0", the total starts at 0 even though the value field shows
        // a number. Otherwise narxi takes the parsed row value narxi_, not the formatted text.
        if (tolov_turi.equals("") || tolov_turi.equals("0")) {
            narxi = 0.0;
            txt_summa.setText("0");
        } else {
            txt_summa.setText(edt_narxi.getText().toString());
            narxi = narxi_;
        }
        // Sets the opening total. With narxi 12500.5 and quantity 1, this gives (long) 12500.5 =
        // 12500, which replaces the text set just above.
        hisoblash();

        btn_chiqish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Only afterTextChanged does work. It runs for typed input and for the setText calls made
        // by the plus and minus buttons.
        edt_miqdor_soni.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Spaces are removed but commas are not, unlike the plus and minus handlers. The
                // total is formatted with "#.##" instead of being truncated as in hisoblash. With
                // narxi 1000.5, typing 3 shows 3001.5, while editing the value field shows 3001.
                // An empty field shows 0 but leaves mValue_soni unchanged.
                final String edt_soni = edt_miqdor_soni.getText().toString().trim();
                if (!edt_soni.equals("")) {
                    try {
                        double eski_soni = Double.parseDouble(edt_soni.replace(" ", ""));
                        mValue_soni = eski_soni;
                        String str_sm = decimalFormat.format(eski_soni * narxi);
                        try {
                            txt_summa.setText(Decimal_formatter.getDecimalFormattedString(str_sm));
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                            txt_summa.setText(String.format("%s", str_sm));
                        }
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                } else {
                    txt_summa.setText("0");
                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                }
            }
        });

        btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field becomes "0", and "0" or "0.0" is left alone. Otherwise the
                // quantity drops by one but not below zero, so "2.5" becomes "1.5" and "0.5"
                // becomes "0.0". setText then fires the quantity watcher, which recomputes the
                // total.
                final String edt_soni = edt_miqdor_soni.getText().toString().trim();
                if (edt_soni.equals("")) {
                    edt_miqdor_soni.setText("0");
                } else {
                    if (edt_soni.equals("0.0") || edt_soni.equals("0")) {
                        // already zero, nothing to decrease
                    } else {
                        try {
                            double eski_soni = Double.parseDouble(edt_soni.replace(" ", "").replace(",", "."));
                            eski_soni = Math.max(eski_soni - 1, 0);
                            mValue_soni = eski_soni;
                            edt_miqdor_soni.setText(String.format("%s", eski_soni));
                            edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field becomes "1". Otherwise the quantity rises by one, and the double
                // is written back through %s, so "1" becomes "2.0".
                final String edt_soni = edt_miqdor_soni.getText().toString().trim();
                if (edt_soni.equals("")) {
                    edt_miqdor_soni.setText("1");
                } else {
                    try {
                        double eski_soni = Double.parseDouble(edt_soni.replace(" ", "").replace(",", "."));
                        eski_soni = eski_soni + 1;
                        mValue_soni = eski_soni;
                        edt_miqdor_soni.setText(String.format("%s", eski_soni));
                        edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The save handler repeats the tolov_turi check from onItemClick.
                if (tolov_turi.equals("0")) {
                    Snackbar.make(btn_back, R.string.xizirda_sizning_tovar_sotish_huquqiz_yoq, BaseTransientBottomBar.LENGTH_SHORT).show();
                } else {
                    final String miqdor = edt_miqdor_soni.getText().toString();
                    // Only the exact strings "", "0.0" and "0" count as no quantity. Text such as
                    // "0.00" goes on to be saved.
                    if (miqdor.equals("") || miqdor.equals("0.0") || miqdor.equals("0")) {
                        Snackbar.make(btn_chiqish, R.string.tovar_miqdor_kiriting, BaseTransientBottomBar.LENGTH_SHORT).show();
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        // The timestamp is built in the device's default time zone, with time
                        // before date, and stored as text in the saved row.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
                        String nowTime = dateFormat.format(calendar.getTime());

                        Barcha_tovarlar.Add_data add_data_ = new Barcha_tovarlar.Add_data(Barcha_tovarlar.this);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // The order of these nine values must match the s[0]–s[8] reads in
                            // Add_data.doInBackground. narxi and mValue_soni go through
                            // Double.toString, for example "12500.5" and "1.0". The total text
                            // loses spaces, and its commas become points.
                            add_data_.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, kontr_id, tovar_id, narxi + "", mValue_soni + "", tolov_turi, tovar_nomi, nowTime, txt_summa.getText().toString().trim().replace(",", ".").replace(" ", ""), brend_id);
                        } else {
                            add_data_.execute(kontr_id, tovar_id, narxi + "", mValue_soni + "", tolov_turi, tovar_nomi, nowTime, txt_summa.getText().toString().trim().replace(",", ".").replace(" ", ""), brend_id);
                        }
                        // The dialog closes as soon as the task starts. The outcome appears later
                        // as a Snackbar anchored to btn_back.
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Fetches one item's fields from the server, rebuilds the Tovar_list from them and then opens
     * the dialog for it. The item id and korzina_soni are kept from the passed object.
     */
    private class Tovar_info_loader extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        boolean tugadi = true;
        Context context;
        Tovar_list tovar;
        int position = 0;

        Tovar_info_loader(Context ctx, Tovar_list tv_l, int index_) {
            context = ctx;
            tovar = tv_l;
            position = index_;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog only clears tugadi. doInBackground here
                        // does not read it.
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
        protected String doInBackground(String... s) {
            // When offline, no request is made and the result is "inter".
            if (Splash.isOnline(context)) {
                try {
                    String url1 = Splash.getBaseUrl() + ApiEndpoints.gt_tov_qoldiq + ApiEndpoints.p_s + "?id=" + Reg_oyna.urlEncode(tovar.getId());
                    String result = "";
                    try {
                        result = Reg_oyna.fetchText(url1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // "", "no_c" and "no" count as no data. A failed fetch leaves result "", so it
                    // also ends as "no".
                    if (result != null && !result.equals("") && !result.equals("no_c") && !result.equals("no")) {
                        List<String> qismlar = Arrays.asList(result.split("~", 0));
                        // At least eight "~"-separated parts are required. split with limit 0
                        // drops trailing empty strings, so an answer whose last fields are empty
                        // yields fewer parts and is rejected.
                        if (qismlar.size() > 7) {
                            tovar = new Tovar_list(
                                    tovar.getId(),
                                    qismlar.get(0),
                                    qismlar.get(1),
                                    qismlar.get(2),
                                    qismlar.get(3),
                                    qismlar.get(4),
                                    qismlar.get(5),
                                    qismlar.get(6),
                                    qismlar.get(7),
                                    tovar.getKorzina_soni());
                            return "ok";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return "inter";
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
            if (result.equals("ok")) {
                // The refreshed object is shown in the dialog only. tovar_list keeps the old
                // object.
                Show_tovar_info(context, tovar);
            } else if (result.equals("inter")) {
                Snackbar.make(btn_back, R.string.internet_bn_aloqa_past, BaseTransientBottomBar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(btn_back, R.string.malumot_yuklanishda_hatolik_qayta_xarakat, BaseTransientBottomBar.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Uses whichever narxi, mValue_soni and txt_summa belong to the latest dialog. The cast
     * truncates toward zero, so 3 × 1000.5 = 3001.5 becomes 3001 before formatting.
     */
    private void hisoblash() {
        jami_summa = (long) (narxi * mValue_soni);
        txt_summa.setText(String.format("%s", Decimal_formatter.getDecimalFormattedString(String.format("%s", jami_summa))));
    }

    /**
     * toggleSoftInput flips the keyboard's current state rather than forcing it on. This one and
     * closeKeyboard rely on being called alternately, as the edit button's toggle does.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    /**
     * Sends tel, parol and mac through ApiInterface.g_reg with Retrofit's asynchronous enqueue.
     * The callbacks run on Android's main thread and leave this activity's state unchanged.
     */
    void getRegInfo(String tel, String parol, String mac) {
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<RegNote> call = apiInterface.g_reg(tel, parol, mac);
        call.enqueue(new retrofit2.Callback<RegNote>() {
            @Override
            public void onResponse(Call<RegNote> call, Response<RegNote> response) {
                if (response.isSuccessful()) {
                    response.body();
                }
            }

            @Override
            public void onFailure(Call<RegNote> call, Throwable t) {
            }
        });
    }

    /**
     * Builds the full list in its own rows collection on a worker thread. Only onPostExecute, on
     * the UI thread, copies it into tovar_list, so the adapter never sees a half-built list.
     */
    private class Get_data extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        ArrayList<Tovar_list> rows = new ArrayList<>();

        Get_data(Context cx) {
            context = cx;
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
        protected String doInBackground(String... s) {
            try {
                DbHelper dbHelper = Splash.Mal_ulanish(context);
                String skidka_tek = "";
                // The filter is applied only in mode "0". Both modes sort by item name in
                // ascending order.
                if (qaysi_tovar.equals("0"))
                    skidka_tek = " WHERE tov.skidka_eski = '1' ";

                String ordered =skidka_tek+"  ORDER BY tov.nomi ASC";
                // The LEFT JOIN keeps items with no pending row (saqlandi = 0), and zak.soni is
                // then null. An item with several pending rows appears once for each of them.
                String query = "SELECT tov.tovar_id, tov.nomi, tov.narxi_naqd, tov.narxi_per, tov.narxi_optom, tov.narxi_nasiya, tov.qoldiq, tov.blok_soni, tov.vaqti, tov.brend_id, tov.skidka, tov.skidka_eski, zak.soni FROM "
                        + Splash.tb_tovar + " AS tov LEFT JOIN (SELECT tovar_id, soni FROM "+Splash.tb_zakaz+" WHERE saqlandi = 0) AS zak ON tov.tovar_id = zak.tovar_id  " + ordered;

                Cursor cursor = dbHelper.getData(query);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        String narxi_naqd = cursor.getString(2);
                        String narxi_per = cursor.getString(3);
                        String narxi_optom = cursor.getString(4);
                        String narxi_nasiya = cursor.getString(5);
                        String qoldiq = cursor.getString(6);
                        String blok_soni = cursor.getString(7);
                        String vaqti = cursor.getString(8);

                        String brend_id = cursor.getString(9);
                        String skidka = cursor.getString(10);
                        String skidka_eski = cursor.getString(11);
                        String korzina_soni = cursor.getString(12);

                        // tolov_turi "1" to "4" picks one of four value columns. Any other value,
                        // including "" or "0", leaves narx empty, which Show_tovar_info turns into
                        // 0.
                        String narx = "";
                        if (tolov_turi.equals("1")) {
                            narx = narxi_naqd;
                        } else if (tolov_turi.equals("2")) {
                            narx = narxi_per;
                        } else if (tolov_turi.equals("3")) {
                            narx = narxi_optom;
                        } else if (tolov_turi.equals("4")) {
                            narx = narxi_nasiya;
                        }

                        // Rows whose brend_id is not among the agent's ids are skipped, but the
                        // task still returns "ok". A brand filter that matches nothing therefore
                        // gives an empty list with no message.
                        if (brendlar.indexOf(brend_id)>=0) {
                            rows.add(new Tovar_list(
                                    id,
                                    nomi,
                                    brend_id,
                                    narx,
                                    qoldiq,
                                    vaqti,
                                    blok_soni,
                                    skidka,
                                    skidka_eski, korzina_soni));
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    Splash.Mal_uzish();
                    return "ok";
                } else {
                    // No rows at all gives "no". onPostExecute still clears tovar_list and then
                    // shows the not-found message.
                    Splash.Mal_uzish();
                    return "no";
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                Splash.Mal_uzish();
                return "no";
            }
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
            try {
                // The rows read in the background replace the shown list here, on the UI thread.
                tovar_list.clear();
                tovar_list.addAll(rows);
                adapter.notifyDataSetChanged();
                listView.requestLayout();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            if (result.equals("no")) {
                Snackbar.make(btn_back, R.string.mal_topilmadi, BaseTransientBottomBar.LENGTH_SHORT).show();
            } else if (result.equals("inter")) {
                Snackbar.make(btn_back, R.string.internet_bn_aloqa_past, BaseTransientBottomBar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Two-step refresh of one item. The first call registers a request and returns its id. The
     * task then polls every 500 ms for the answer, which it writes to Splash.tb_tovar, the open
     * dialog and the tovar_list element.
     */
    private class Get_tovar_qoldiq extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        String sana = "", qoldiq = "";
        /**
         * The polling loop runs while this is true. The cancel listener clears it on the UI
         * thread, and a malformed answer or an exception clears it on the worker thread. Either
         * way the task ends with "no".
         */
        boolean tugadi = true;

        String tovar_id = "";
        String index = "";

        Get_tovar_qoldiq(Context cx) {
            context = cx;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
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
        protected String doInBackground(String... s) {
            // s[0] is the item id and s[1] is the item's tovar_list index as a string, as passed
            // by the dialog's refresh button.
            tovar_id = s[0];
            index = s[1];
            try {
                String url = Splash.getBaseUrl() + ApiEndpoints.in_svl + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_turi=1&sorov_izox=" + Reg_oyna.urlEncode(tovar_id);
                String sorov_id = "";
                try {
                    sorov_id = Reg_oyna.fetchText(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty id, "no_c" or "no", including the "" left by a failed fetch, ends the
                // task at once with "no".
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    // poll for the answer until it arrives or the dialog is cancelled
                    while (tugadi) {
                        // Connectivity is checked on every pass, so losing it mid-poll returns
                        // "inter" immediately.
                        if (Splash.isOnline(context)) {
                            try {
                                String url1 = Splash.getBaseUrl() + ApiEndpoints.gt_jvb + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_id=" + Reg_oyna.urlEncode(sorov_id);
                                String natija = "";
                                try {
                                    natija = Reg_oyna.fetchText(url1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // null, "no" and "no_c" mean no answer yet, so the loop sleeps and
                                // asks again. A failed fetch leaves "" instead. "".split("~")
                                // gives one part, so it falls through to tugadi = false and ends
                                // as "no".
                                if (natija == null || natija.equals("no") || natija.equals("no_c")) {
                                    Thread.sleep(500);
                                } else {
                                    try {
                                        List<String> qismlar = Arrays.asList(natija.split("~"));
                                        // The first two "~" parts are the stored count and its
                                        // timestamp text. An answer that begins with "~" gives an
                                        // empty first part, which is stored as "0".
                                        if (qismlar.size() > 1) {
                                            qoldiq = qismlar.get(0);
                                            sana = qismlar.get(1);

                                            if (qoldiq.equals(""))
                                                qoldiq = "0";

                                            // tovar_id is placed inside the SQL text. qoldiq and
                                            // sana are passed separately, in the order of the two
                                            // ? placeholders.
                                            String query = "UPDATE " + Splash.tb_tovar + " SET qoldiq = ?, vaqti = ? WHERE tovar_id = '" + tovar_id + "'";
                                            DbHelper dbHelper = Splash.Mal_ulanish(context);
                                            dbHelper.m_q_sh_2_t_k(qoldiq, sana, query);
                                            Splash.Mal_uzish();
                                            return "ok";
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Reached when the answer has fewer than two parts or parsing
                                    // threw, so polling stops instead of repeating a malformed
                                    // answer.
                                    tugadi = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                tugadi = false;
                            }
                        } else {
                            return "inter";
                        }
                    }
                } else {
                    return "no";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "no";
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
            if (result.equals("ok")) {
                // The text views belong to the most recently opened dialog. The null checks cover
                // the case where no dialog was ever built.
                if (txt_qoldiq != null) {
                    txt_qoldiq.setText(qoldiq);
                }
                if (txt_qoldiq_vaqti != null) {
                    txt_qoldiq_vaqti.setText(sana);
                }
                if(!index.equals("")){
                    try {
                        // The element is changed in place through its setters. A stale or -1 index
                        // throws here, is logged, and leaves the list unchanged.
                        int pos = Integer.parseInt(index.trim());
                        tovar_list.get(pos).setQoldiq(qoldiq);
                        tovar_list.get(pos).setQoldiq_vaqti(sana);
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                }
            } else if (result.equals("inter")) {
                Snackbar.make(btn_back, R.string.internet_bn_aloqa_past, BaseTransientBottomBar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(btn_back, R.string.malumot_yuklanishda_hatolik_qayta_xarakat, BaseTransientBottomBar.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Writes one pending row to Splash.tb_zakaz. It passes the twelve values in column order, with
     * reg_id, kontr_nomi and user_idsi taken from the activity and the rest from the nine
     * parameters.
     */
    private class Add_data extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;

        Add_data(Context cx) {
            context = cx;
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
        protected String doInBackground(String... s) {
            String kont_id = s[0];
            String tovar_id = s[1];
            String narx = s[2];
            String soni = s[3];
            String tolov = s[4];
            String tv_nomi = s[5];
            String vaqti = s[6];
            String summa_ = s[7];
            String brend_id = s[8];
            try {
                DbHelper dbHelper = Splash.Mal_ulanish(context);
                String query_insert = "INSERT INTO " + Splash.tb_zakaz + " (region_id, kontr_id, kontr_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, summa,agent_id,brend_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                // The argument order must match the column list above: reg_id goes to region_id
                // and so on, with user_idsi going to agent_id. The SQL string is passed last.
                dbHelper.m_q_sh_13_t_k(reg_id, kont_id, kontr_nomi, tovar_id, tv_nomi, soni, narx, tolov, vaqti, summa_, user_idsi, brend_id, query_insert);
                Splash.Mal_uzish();
                return "ok";
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                Splash.Mal_uzish();
                return "no";
            }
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

            // Any result other than "no" or "inter", in practice "ok", shows the saved message.
            if (result.equals("no")) {
                Snackbar.make(btn_back, R.string.malumot_yuklanishda_hatolik_qayta_xarakat, BaseTransientBottomBar.LENGTH_SHORT).show();
            } else if (result.equals("inter")) {
                Snackbar.make(btn_back, R.string.internet_bn_aloqa_past, BaseTransientBottomBar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(btn_back, R.string.saqlandi, BaseTransientBottomBar.LENGTH_SHORT).show();
            }
        }
    }
}
