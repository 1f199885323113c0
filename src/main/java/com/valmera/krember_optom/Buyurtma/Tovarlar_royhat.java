/*
 * Lists the products of one brand from the local database, each priced by the payment type saved
 * in preferences, and lets the user add a chosen quantity of a product to the pending order.
 * onResume reads the agent id, the brand and the order context, then Get_data loads the rows in
 * the background and swaps them into the adapter's list on the UI thread. A row click opens
 * Show_tovar_info, whose dialog edits price and quantity and keeps a running total. The same
 * dialog can ask the server for a fresh stock figure through Get_tovar_qoldiq, and on save it
 * hands the line to Add_data for insertion. The dialog's views and its price, quantity and
 * edit-mode values live in activity fields, so they refer to the dialog opened last.
 */
package com.valmera.krember_optom.Buyurtma;

import android.app.Activity;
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
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.valmera.krember_optom.Decimal_formatter;
import com.valmera.krember_optom.R;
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

import static com.valmera.krember_optom.Decimal_formatter.getDecimalFormattedString;
import static com.valmera.krember_optom.Reg.Reg_oyna.XATOLIK_YOZISH;

public class Tovarlar_royhat extends AppCompatActivity implements Tovar_Adapter_rec.ItemClickListener{

    ImageView btn_back;
    RecyclerView recyclerView;
    TextView txt_oyna_nomi, txt_foiz_1, txt_foiz_2, txt_summa_1, txt_summa_2, txt_summa_3;
    Tovar_Adapter_rec adapter;
    /**
     * Handed to the adapter at creation; Get_data clears and refills this same object in place
     * rather than assigning a new list, and the click, save and stock-refresh code all index into
     * it by adapter position.
     */
    ArrayList<Tovar_list> tovar_list = new ArrayList<>();

    /**
     * Quantity in the open dialog. It is set to 1 on each opening, updated by the quantity watcher
     * and the minus and plus buttons, and sent as the quantity when saving.
     */
    public double mValue_soni = 0;
    /**
     * narxi_ is the list price parsed from the clicked row. narxi is the unit price actually used
     * for totals and for saving, and it is overwritten whenever the price field is edited.
     */
    double narxi_ = 0.0, narxi = 0.0;

    /**
     * Parsed from the row's block count when that text is non-empty; if the text is empty or fails
     * to parse, the value from an earlier dialog is kept.
     */
    double blok_soni = 0;
    /**
     * Keeps at most two fraction digits and drops trailing zeros, so 3751.5 formats as "3751.5"
     * and 10.0 as "10".
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    /**
     * Filled in onResume from the two preference files. tolov_turi selects which price column
     * Get_data uses, and the value "0" blocks opening and saving the product dialog.
     */
    String brend_id = "", brend_nomi = "", kontr_id = "", user_idsi = "", reg_id = "", kontr_nomi = "", tolov_turi = "";
    boolean agent_ozgardi = false;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {

        }
    };


    /**
     * Binds views and attaches the adapter once; the data itself is loaded in onResume, so coming
     * back to this screen reloads the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tovarlar_royhat);

        btn_back = findViewById(R.id.btn_back);
        recyclerView = findViewById(R.id.listView);
        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);
        txt_foiz_1 = findViewById(R.id.txt_foiz_1);
        txt_foiz_2 = findViewById(R.id.txt_foiz_2);
        txt_summa_1 = findViewById(R.id.txt_summa_1);
        txt_summa_2 = findViewById(R.id.txt_summa_2);
        txt_summa_3 = findViewById(R.id.txt_summa_3);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Tovar_Adapter_rec(this, tovar_list, tolov_turi, this);
        recyclerView.setAdapter(adapter);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }



    /**
     * Preferences are read before Get_data starts because its background query and price choice
     * use brend_id and tolov_turi.
     */
    @Override
    protected void onResume() {
        super.onResume();

        DbHelper databaseHelper = Splash.Mal_ulanish(this);

        agent_ozgardi = false;
        // Each row overwrites user_idsi, so the last row's agent_id wins; with no rows the
        // previous value stays.
        Cursor cursor = databaseHelper.getData("SELECT agent_id FROM " + Splash.tb_agent);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                user_idsi = cursor.getString(0);
            } while (cursor.moveToNext());
            cursor.close();
        }

        // Paired with Splash.Mal_ulanish above, the same pattern the other database steps in this
        // class follow.
        Splash.Mal_uzish();

        SharedPreferences sharedPreferences = getSharedPreferences("tvr_brnd", Context.MODE_PRIVATE);
        brend_id = sharedPreferences.getString("id", "");
        brend_nomi = sharedPreferences.getString("nomi", "");

        String summa_1 = sharedPreferences.getString("summa_1", "");
        String summa_2 = sharedPreferences.getString("summa_2", "");
        String foiz_1 = sharedPreferences.getString("foiz_1", "");
        String foiz_2 = sharedPreferences.getString("foiz_2", "");

        SharedPreferences sh_byrtm = getSharedPreferences("byrtm", Context.MODE_PRIVATE);
        kontr_id = sh_byrtm.getString("dok_id", "");
        reg_id = sh_byrtm.getString("reg_id", "");
        kontr_nomi = sh_byrtm.getString("dok_nomi", "");
        tolov_turi = sh_byrtm.getString("tolov", "");

        // Only summa_1 has spaces removed before formatting; the percentages get "%" appended
        // before being passed in, and summa_2 fills two views.
        txt_summa_1.setText(getDecimalFormattedString(summa_1.replace(" ", "")));
        txt_summa_2.setText(getDecimalFormattedString(summa_2));
        txt_foiz_1.setText(getDecimalFormattedString(foiz_1 + "%"));
        txt_foiz_2.setText(getDecimalFormattedString(foiz_2 + "%"));
        txt_summa_3.setText(getDecimalFormattedString(summa_2));

        Get_data get_data = new Get_data(this);
        // On API 11 and up, execute() would queue behind other AsyncTasks on the serial executor,
        // so the thread pool is chosen to start loading at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            get_data.execute();
        }

        // The title comes from the bolim string resource, formatted with the brand name.
        txt_oyna_nomi.setText(String.format(getString(R.string.bolim), brend_nomi));
    }

    /**
     * Receives the adapter position; with tolov_turi "0" a Snackbar appears instead of the dialog,
     * otherwise the row object and its position are passed on so later steps can update that row.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (tolov_turi.equals("0")) {
            Snackbar.make(btn_back, R.string.xizirda_sizning_tovar_sotish_huquqiz_yoq, Snackbar.LENGTH_SHORT).show();
        } else {
            // Guards against a click while the list is empty.
            if (position >= 0 && tovar_list.size() > 0) {
                Show_tovar_info(Tovarlar_royhat.this, tovar_list.get(position), position);
            }
        }
    }


    /**
     * Builds a new dialog on each call and rebinds the activity's txt_summa, edt_miqdor_soni,
     * txt_qoldiq and txt_qoldiq_vaqti fields to it, which is how hisoblash and Get_tovar_qoldiq
     * reach this dialog's views.
     */
    public void Show_tovar_info(Context context, Tovar_list tovar, int position) {
        String id = tovar.getId().trim();
        String nomi = tovar.getNomi().trim();
        String brend_id = tovar.getBrend_id().trim();
        String narxi_txt = tovar.getNarxi().trim();
        String qoldiq = tovar.getQoldiq().trim();
        String vaqti = tovar.getQoldiq_vaqti();
        String blok_soni_txt = tovar.getBlok_soni();

        narxi_ = 0.0;
        if (!narxi_txt.equals("")) {
            try {
                narxi_ = Double.parseDouble(narxi_txt.replace("\u00A0", "").replace(",", "."));
            } catch (Exception e) {
                XATOLIK_YOZISH(e);
            }
        }

        if (!blok_soni_txt.equals("")) {
            try {
                blok_soni = Double.parseDouble(blok_soni_txt.trim().replace(" ", "").replace(",", "."));
            } catch (Exception e) {
                XATOLIK_YOZISH(e);
            }
        }

        // No title bar and a transparent window background; setCanceledOnTouchOutside(false) keeps
        // a stray tap outside from closing it.
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_tovar_info);
        dialog.setCanceledOnTouchOutside(false);

        final Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
        final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
        final LinearLayout btn_minus_soni = dialog.findViewById(R.id.btn_minus_soni);
        final LinearLayout btn_plus_soni = dialog.findViewById(R.id.btn_plus_soni);
        final ImageView btn_update = dialog.findViewById(R.id.btn_update);
        final ImageView btn_edit_price = dialog.findViewById(R.id.btn_edit_price);

        txt_summa = dialog.findViewById(R.id.txt_summa);
        edt_miqdor_soni = dialog.findViewById(R.id.edt_miqdor_soni);
        txt_qoldiq = dialog.findViewById(R.id.txt_qoldiq);
        txt_qoldiq_vaqti = dialog.findViewById(R.id.txt_qoldiq_vaqti);
        final EditText edt_narxi = dialog.findViewById(R.id.edt_narxi);

        final TextView txt_nomi = dialog.findViewById(R.id.txt_nomi);

        // After confirmation, starts Get_tovar_qoldiq with the product id and the row position as
        // text; its onPostExecute parses that position back to update the row.
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(Tovarlar_royhat.this)
                        .setTitle(R.string.yangilash).setMessage(R.string.tov_qoldigini_yangilash).setIcon(R.drawable.icon_update)
                        .setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new Get_tovar_qoldiq(Tovarlar_royhat.this).execute(id, position + "");
                            }
                        })
                        .setNegativeButton(R.string.yoq, null).show();
            }
        });

        // If formatting throws, the raw price text is shown instead.
        try {
            edt_narxi.setText(getDecimalFormattedString(narxi_txt));
        } catch (Exception e) {
            XATOLIK_YOZISH(e);
            edt_narxi.setText(narxi_txt);
        }

        txt_nomi.setText(nomi);
        txt_qoldiq.setText(qoldiq);
        txt_qoldiq_vaqti.setText(vaqti);
        // Set before the quantity watcher is attached further down, so this setText does not
        // trigger it; mValue_soni is set to match by hand.
        edt_miqdor_soni.setText("1");
        mValue_soni = 1;
        edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());

        // With the quantity at 1 the total starts as the shown price text, and narxi takes the
        // parsed list price.
        if (tolov_turi.equals("")) {
            if (tolov_turi.equals("0")) {
                narxi = 0;
                txt_summa.setText("0");
            } else {
                txt_summa.setText(edt_narxi.getText().toString());
                narxi = narxi_;
            }
        } else {
            txt_summa.setText(edt_narxi.getText().toString());
            narxi = narxi_;
        }

        // Toggles between editing the price and editing the quantity. change_price holds the mode,
        // the icon shows a check while the price is editable, and focus and keyboard move with the
        // mode.
        btn_edit_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (change_price) {
                    change_price = false;
                    btn_edit_price.setImageResource(R.drawable.icon_edit);
                    edt_narxi.setFocusableInTouchMode(false);
                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                    edt_miqdor_soni.setFocusableInTouchMode(true);
                    edt_miqdor_soni.requestFocus();
                    closeKeyboard();
                } else {
                    change_price = true;
                    btn_edit_price.setImageResource(R.drawable.icon_check);
                    edt_narxi.setSelection(edt_narxi.getText().length());
                    edt_narxi.setFocusableInTouchMode(true);
                    edt_narxi.requestFocus();
                    showKeyboard();
                }
            }
        });

        // Recomputes the starting total from narxi × 1 via hisoblash, replacing the text set above
        // with a whole-number total.
        hisoblash();

        // Both watchers are added after the price text was set above, so showing the initial price
        // does not re-parse it; the formatter is registered first.
        edt_narxi.addTextChangedListener(new Decimal_formatter(edt_narxi));

        edt_narxi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Spaces are stripped before parsing. Empty text sets narxi to 0 and the total to
                // 0; a parse failure keeps the previous narxi and only logs.
                if (!charSequence.toString().trim().equals("")) {
                    try {
                        narxi = Double.parseDouble(charSequence.toString().trim().replaceAll(" ", ""));
                        hisoblash();
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e);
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

        // Closing discards the edits; nothing is written to the database.
        btn_chiqish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        edt_miqdor_soni.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Unlike hisoblash, this total goes through decimalFormat and keeps up to two
            // decimals: quantity 3 at narxi 1250.5 shows 3751.5 here but 3751 from hisoblash.
            // Empty text shows 0 while mValue_soni keeps its last value.
            @Override
            public void afterTextChanged(Editable editable) {
                String miqdor = edt_miqdor_soni.getText().toString().trim();
                if (!miqdor.equals("")) {
                    try {
                        double son = Double.parseDouble(miqdor.replace(" ", "").replace(",", "."));
                        mValue_soni = son;

                        String s = decimalFormat.format(son * narxi);
                        try {
                            txt_summa.setText(getDecimalFormattedString(s));
                        } catch (Exception ee) {
                            XATOLIK_YOZISH(ee);
                            txt_summa.setText(String.format("%s", s));
                        }

                    } catch (Exception e) {
                        XATOLIK_YOZISH(e);
                    }
                } else {
                    txt_summa.setText("0");
                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                }
            }
        });

        // Empty text becomes "0"; "0" or "0.0" is left alone. Otherwise one is subtracted with a
        // floor of zero, so "2" becomes "1.0" and "0.5" becomes "0.0". The setText fires the
        // quantity watcher, which updates the total.
        btn_minus_soni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String son = edt_miqdor_soni.getText().toString().trim();
                if (son.equals("")) {
                    edt_miqdor_soni.setText("0");
                } else {
                    if (son.equals("0.0") || son.equals("0")) {
                        //hech narsa qilinmasin
                    } else {
                        try {
                            double soni = Double.parseDouble(son.replace(" ", "").replace(",", "."));
                            soni = Math.max(soni - 1, 0);
                            mValue_soni = soni;

                            edt_miqdor_soni.setText(String.format("%s", soni));
                            edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Empty text becomes "1"; otherwise one is added, so "1" becomes "2.0", and the quantity
        // watcher then updates the total.
        btn_plus_soni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String son = edt_miqdor_soni.getText().toString().trim();
                if (son.equals("")) {
                    edt_miqdor_soni.setText("1");
                } else {
                    try {
                        double soni = Double.parseDouble(son.replace(" ", "").replace(",", "."));
                        soni = soni + 1;
                        mValue_soni = soni;

                        edt_miqdor_soni.setText(String.format("%s", soni));
                        edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Payment type "0" is refused again here, and only the quantity texts "", "0.0" and "0"
        // are treated as zero.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tolov_turi.equals("0")) {
                    Snackbar.make(btn_back, R.string.xizirda_sizning_tovar_sotish_huquqiz_yoq, Snackbar.LENGTH_SHORT).show();
                } else {
                    String soni = edt_miqdor_soni.getText().toString();
                    if (soni.equals("") || soni.equals("0.0") || soni.equals("0")) {
                        Snackbar.make(btn_chiqish, R.string.tovar_miqdorini_kiriting, Snackbar.LENGTH_SHORT).show();
                    } else {
                        // Single quotes in the id are doubled so the value stays inside the SQL
                        // literal. Any unsaved line (saqlandi = 0) for this product counts as
                        // already in the cart.
                        String query = "SELECT tovar_id FROM " + Splash.tb_zakaz + " WHERE tovar_id = '" + tovar.getId().replace("'", "''") + "' AND saqlandi = 0";
                        Cursor cursor = Splash.databaseHelper.getData(query);
                        boolean savatchada = false;
                        if (cursor != null && cursor.getCount() > 0) {
                            savatchada = true;

                            cursor.moveToFirst();
                            while (cursor.moveToNext()) {

                            }
                            cursor.close();
                        }

                        Splash.Mal_uzish();

                        // A product already in the cart gets a Toast and the dialog stays open, so
                        // this check keeps at most one unsaved line per product.
                        if (savatchada) {
                            Toast.makeText(context, R.string.ushbu_tovardan_buy_bergansiz, Toast.LENGTH_SHORT).show();
                        } else {
                            // Timestamp uses the pattern time first, then day.month.year, in the
                            // device's default time zone.
                            Calendar c = Calendar.getInstance();
                            SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
                            String tm = timeformat.format(c.getTime());

                            // The argument order must match the indexes read in
                            // Add_data.doInBackground (0 is kontr_id through 8 is brend_id). The
                            // total is taken from the shown text with commas turned into dots and
                            // spaces removed.
                            new Add_data(Tovarlar_royhat.this, position).execute(kontr_id, id, narxi + "", mValue_soni + "", tolov_turi, nomi, tm, txt_summa.getText().toString().trim().replace(",", ".").replace(" ", ""), brend_id);

                            // The row shows the cart count immediately, before the insert
                            // finishes; Add_data clears it again if the insert fails.
                            tovar_list.get(position).setKorzina_soni(mValue_soni + "");
                            adapter.notifyDataSetChanged();

                            dialog.dismiss();
                        }
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * A field rather than a dialog local, so the mode carries over to the next dialog opened.
     */
    boolean change_price = false;

    /**
     * Last total computed by hisoblash, truncated to a whole number.
     */
    long jami_summa = 0;
    EditText edt_miqdor_soni;
    TextView txt_summa, txt_qoldiq, txt_qoldiq_vaqti;


    /**
     * The cast to long truncates toward zero, e.g. 1250.5 × 3 = 3751.5 gives 3751. It writes to
     * the activity's txt_summa, so it must only run after Show_tovar_info has bound that field.
     */
    private void hisoblash() {
        jami_summa = (long) (narxi * mValue_soni);
        txt_summa.setText(String.format("%s", getDecimalFormattedString(String.format("%s", jami_summa))));
    }


    /**
     * SHOW_FORCED keeps the keyboard up even when it was not opened by a tap on the field.
     */
    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown with SHOW_FORCED.
     */
    public void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }


    /**
     * Reads the brand's products in the background into its own rows list, which onPostExecute
     * then moves into tovar_list on the UI thread.
     */
    private class Get_data extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        ArrayList<Tovar_list> rows = new ArrayList<>();

        Get_data(Context context) {
            this.context = context;
        }

        /**
         * The progress dialog cannot be cancelled, so the user waits for the load; a failure to
         * show it is only logged.
         */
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
                XATOLIK_YOZISH(e);
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                DbHelper databaseHelper = Splash.Mal_ulanish(context);
                // The LEFT JOIN keeps products that have no unsaved order line, and for those
                // zak.soni is null, which becomes the row's cart count. Rows are filtered by brand
                // and sorted by name.
                Cursor cursor = databaseHelper.getData("SELECT tov.tovar_id, tov.nomi, tov.narxi_naqd, tov.narxi_per, tov.narxi_optom, tov.narxi_nasiya, tov.qoldiq, tov.blok_soni, tov.vaqti, tov.skidka, tov.skidka_eski, zak.soni FROM "
                        + Splash.tb_tovar + " AS tov LEFT JOIN (SELECT tovar_id, soni FROM " + Splash.tb_zakaz + " WHERE saqlandi = 0) AS zak ON tov.tovar_id = zak.tovar_id" +
                        " WHERE tov.brend_id = '" + brend_id.replace("'", "''") + "' ORDER BY tov.nomi ASC");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String id = cursor.getString(0);
                        String t_nomi = cursor.getString(1);
                        String naqd_narxi = cursor.getString(2);
                        String per_narxi = cursor.getString(3);
                        String optom_narxi = cursor.getString(4);
                        String nasiya_narxi = cursor.getString(5);
                        String qoldiq = cursor.getString(6);
                        String blok_soni = cursor.getString(7);
                        String qoldiq_vaqti = cursor.getString(8);
                        String skidka = cursor.getString(9);
                        String skidka_eski = cursor.getString(10);
                        String korzina_soni = cursor.getString(11);

                        // Payment type "1" picks narxi_naqd, "2" narxi_per, "3" narxi_optom and
                        // "4" narxi_nasiya; any other value gives an empty price, which
                        // Show_tovar_info parses as 0.
                        String narxi = naqd_narxi;
                        if (tolov_turi.equals("1")) {
                            narxi = naqd_narxi;
                        } else if (tolov_turi.equals("2")) {
                            narxi = per_narxi;
                        } else if (tolov_turi.equals("3")) {
                            narxi = optom_narxi;
                        } else if (tolov_turi.equals("4")) {
                            narxi = nasiya_narxi;
                        } else {
                            narxi = "";
                        }

                        // brend_id here is the activity field read in onResume; both discount
                        // values are passed through unchanged.
                        rows.add(new Tovar_list(id, t_nomi, brend_id, narxi, qoldiq, qoldiq_vaqti, blok_soni, skidka, skidka_eski, korzina_soni));
                    }
                    while (cursor.moveToNext());
                    cursor.close();

                    // Returns "ok" when at least one row was read and "no" for an empty result or
                    // an exception, so an empty brand also shows the not-found Snackbar.
                    Splash.Mal_uzish();
                    return "ok";
                } else {
                    Splash.Mal_uzish();
                    return "no";
                }

            } catch (Exception e) {
                XATOLIK_YOZISH(e);
                Splash.Mal_uzish();
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e);
            }

            try {
                // The rows read in the background replace the shown list here, on the UI thread.
                tovar_list.clear();
                tovar_list.addAll(rows);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                XATOLIK_YOZISH(e);
            }

            // The list was already replaced above, so on "no" the screen shows an empty list along
            // with the message.
            if (s.equals("no")) {
                Snackbar.make(btn_back, R.string.mal_topilmadi, Snackbar.LENGTH_SHORT).show();
            } else if (s.equals("inter")) {
                Snackbar.make(btn_back, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Fetches a product's fields from the server by id and, on success, opens the product dialog
     * with them.
     */
    private class Tovar_info_loader extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        boolean tugadi = true;
        Context context;
        Tovar_list tovar;
        int position = 0;

        Tovar_info_loader(Context context, Tovar_list tovar, int position) {
            this.context = context;
            this.tovar = tovar;
            this.position = position;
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
        protected String doInBackground(String... strings) {
            // When offline, "inter" is returned without sending a request.
            if (Splash.isOnline(context)) {

                try {
                    String url = "";

                    url = Splash.getBaseUrl() + ApiEndpoints.gt_tov_qoldiq + ApiEndpoints.p_s + "?id=" + Reg_oyna.urlEncode(tovar.getId());

                    String result = "";
                    try {
                        result = Reg_oyna.fetchText(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // null, empty, "no" and "no_c" replies all count as failure.
                    if (result != null && !result.equals("") && !result.equals("no_c") && !result.equals("no")) {

                        // Fields separated by "~" fill the name, brand id, price, stock, stock
                        // time, block count and the two discounts in order; the id and cart count
                        // come from the old object.
                        List<String> RemoteDataArray = Arrays.asList(result.split("~"));

                        if (RemoteDataArray.size() > 6) {

                            tovar = new Tovar_list(tovar.getId(), RemoteDataArray.get(0), RemoteDataArray.get(1), RemoteDataArray.get(2), RemoteDataArray.get(3), RemoteDataArray.get(4), RemoteDataArray.get(5), RemoteDataArray.get(6), RemoteDataArray.get(7), tovar.getKorzina_soni());

                            return "ok";
                        } else return "no";
                    } else
                        return "no";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "no";
            } else return "inter";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e);
            }

            // The dialog opens with the fetched object; the entry in tovar_list is not replaced.
            if (s.equals("ok")) {

                Show_tovar_info(context, tovar, position);

            } else if (s.equals("inter")) {
                Snackbar.make(btn_back, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(btn_back, R.string.malumot_yuklanishda_hatolik_qayta_xarakat, Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }


    /**
     * Inserts one order line off the UI thread; position is kept so a failed insert can clear that
     * row's cart count.
     */
    private class Add_data extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        int position;

        Add_data(Context context, int position) {
            this.context = context;
            this.position = position;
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
                XATOLIK_YOZISH(e);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Indexes follow the execute call in the save button handler.
            String kontr_id = strings[0];
            String tovar_id = strings[1];
            String narxi = strings[2];
            String soni = strings[3];
            String tolov_turi = strings[4];
            String nomi = strings[5];
            String vaqti = strings[6];
            String summa = strings[7];
            String brend_id = strings[8];

            String result;

            try {

                DbHelper databaseHelper = Splash.Mal_ulanish(context);
                // The statement uses placeholders, and m_q_sh_13_t_k receives the twelve values in
                // column order followed by the statement. region_id comes from reg_id, and
                // agent_id comes from user_idsi read in onResume.
                String query = "INSERT INTO " + Splash.tb_zakaz
                        + " (region_id, kontr_id, kontr_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, summa, agent_id, brend_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                databaseHelper.m_q_sh_13_t_k(reg_id, kontr_id, kontr_nomi, tovar_id, nomi, soni, narxi, tolov_turi, vaqti, summa, user_idsi, brend_id, query);

                Splash.Mal_uzish();
                result = "ok";

            } catch (Exception e) {
                XATOLIK_YOZISH(e);
                Splash.Mal_uzish();
                result = "no";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e);
            }

            if (s.equals("no")) {
                // Nothing was stored, so the row's cart count set on the click is taken back.
                tovar_list.get(position).setKorzina_soni(null);
                adapter.notifyDataSetChanged();
                Snackbar.make(btn_back, R.string.malumot_yuklanishda_hatolik_qayta_xarakat, Snackbar.LENGTH_SHORT).show();
            } else if (s.equals("inter")) {
                Snackbar.make(btn_back, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            } else {
                // Any result other than "no" or "inter" counts as success; doInBackground returns
                // "ok" after the insert call completes.
                Snackbar.make(btn_back, R.string.saqlandi, Snackbar.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Asks the server for a product's current stock in two steps: a request call returns a request
     * id, and the answer is then polled until it arrives, the dialog is cancelled or the
     * connection drops. A received figure is written to the local product table.
     */
    private class Get_tovar_qoldiq extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        /**
         * Results are held in fields so onPostExecute can show them.
         */
        String sana = "", qoldiq = "";
        boolean tugadi = true;
        String tovar_id = "", index = "";

        Get_tovar_qoldiq(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // The dialog stays cancellable by the back key; cancelling clears tugadi, which
                // ends the poll loop at its next check and yields "no".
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
        protected String doInBackground(String... strings) {
            tovar_id = strings[0];
            index = strings[1];

            try {
                // Registers a request of type 1 for this product; the reply body is the request id
                // used for polling.
                String url = Splash.getBaseUrl() + ApiEndpoints.in_svl + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_turi=1&sorov_izox=" + Reg_oyna.urlEncode(tovar_id);

                String sorov_id = "";
                try {
                    sorov_id = Reg_oyna.fetchText(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a usable request id there is nothing to poll, so the task fails at once.
                if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
                    return "no";
                } else {
                    // poll for the answer until it arrives or the dialog is cancelled
                    while (tugadi) {

                        // Connectivity is checked on every turn, so losing it mid-poll returns
                        // "inter".
                        if (Splash.isOnline(context)) {
                            String url1 = "";
                            try {
                                url1 = Splash.getBaseUrl() + ApiEndpoints.gt_jvb + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_id=" + Reg_oyna.urlEncode(sorov_id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String result = "";
                            try {
                                result = Reg_oyna.fetchText(url1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A null, "no" or "no_c" reply means the answer is not ready, and the
                            // loop retries after 500 ms. Any other reply ends the loop: two or
                            // more "~"-separated fields are stored and return "ok", and fewer
                            // clear tugadi and lead to "no".
                            if (result != null && !result.equals("no") && !result.equals("no_c")) {
                                try {
                                    List<String> RemoteData = Arrays.asList(result.split("~"));
                                    if (RemoteData.size() > 1) {
                                        qoldiq = RemoteData.get(0);
                                        sana = RemoteData.get(1);

                                        // An empty stock figure is stored and shown as "0".
                                        if (qoldiq.equals("")) {
                                            qoldiq = "0";
                                        }

                                        // The product id is quoted with doubled single quotes,
                                        // while stock and time are bound as parameters of
                                        // m_q_sh_2_t_k.
                                        String query = "UPDATE " + Splash.tb_tovar + " SET qoldiq = ?, vaqti = ? WHERE tovar_id = '" + tovar_id.replace("'", "''") + "'";
                                        Splash.Mal_ulanish(context).m_q_sh_2_t_k(qoldiq, sana, query);

                                        Splash.Mal_uzish();

                                        return "ok";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                tugadi = false;
                            } else {
                                Thread.sleep(500);
                            }
                        } else {
                            return "inter";
                        }

                    }
                    // Reached after a cancel or an unusable reply.
                    return "no";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e);
            }

            // Updates the views of the dialog opened last and the tovar_list row at the index
            // passed in from Show_tovar_info.
            if (s.equals("ok")) {
                if (txt_qoldiq != null) {
                    txt_qoldiq.setText(qoldiq);
                }
                if (txt_qoldiq_vaqti != null) {
                    txt_qoldiq_vaqti.setText(sana);
                }
                if (!index.equals("")) {
                    try {
                        int i = Integer.parseInt(index.trim());
                        tovar_list.get(i).setQoldiq(qoldiq);
                        tovar_list.get(i).setQoldiq_vaqti(sana);
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e);
                    }
                }
            } else if (s.equals("inter")) {
                Snackbar.make(btn_back, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(btn_back, R.string.malumot_yuklanishda_hatolik_qayta_xarakat, Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
}
