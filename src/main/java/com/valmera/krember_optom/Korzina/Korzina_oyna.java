/*
 * Shows the cart: order lines saved locally for the current agent (user_idsi) and dok_id that are
 * not yet marked saved, with a running total, and lets the user edit or delete a line or close the
 * whole order. onResume must run first: it loads user_idsi, dok_id and huquqi, and every query and
 * request below depends on them. Get_data rebuilds korzina_list and jami_summa off the UI thread,
 * and the edit dialog, the delete path and the closing path all read and change that shared list.
 * The edit dialog shares the narxi and mValue_soni fields and the dialog view fields with the
 * watchers, the buttons and the background tasks. Closing an order stamps the local rows with a
 * "<number>_<letter>" key and queues one packed text record; Insert_info does a server-side
 * version of that step.
 */
package com.valmera.krember_optom.Korzina;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmera.krember_optom.Buyurtma.Tab_layout;
import com.valmera.krember_optom.Decimal_formatter;
import com.valmera.krember_optom.DbHelper;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Splash;
import com.valmera.krember_optom.m_s_y_q_l.ApiEndpoints;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fragment keeps no data of its own between visits: each onResume reloads identity,
 * preferences and cart rows, and each edit dialog re-binds the shared view fields.
 */
public class Korzina_oyna extends Fragment {

    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    /**
     * Quantity of the line open in the edit dialog. It is seeded from the row when the dialog
     * opens, replaced on every quantity text change and by the plus and minus buttons, and zeroed
     * by Get_data before each reload.
     */
    public double mValue_blok_soni;
    public double mValue_soni;

    private Handler repeatUpdateHandler = new Handler();

    EditText edt_miqdor_soni;
    /**
     * narxi is the unit price the edit dialog multiplies by mValue_soni. It is taken from the row
     * when the dialog opens, replaced as the price field is typed, and reset to 0 by Get_data.
     */
    double narxi = 0, narxi_naqd = 0, blok_soni = 0;

    Button btn_tugatish;
    /**
     * Replaced by a new instance each time Get_data finishes; the delete path only notifies
     * whichever instance is current.
     */
    Korzina_adapter adapter;
    ListView listView;
    TextView txt_summa2;
    /**
     * Row order matches the list view, so an item-click position indexes it directly. Get_data
     * clears and refills the same list object rather than replacing it.
     */
    ArrayList<Korzina_list> korzina_list = new ArrayList<>();

    /**
     * Cart total in whole units. Get_data rebuilds it from truncated line totals, and deleting a
     * line subtracts that line's total.
     */
    long jami_summa = 0;
    /**
     * These point at the views of the most recently opened edit dialog. Get_tovar_qoldiq writes
     * its stock values into txt_qoldiq and txt_qoldiq_vaqti when it finishes, so the values land
     * in whichever dialog was opened last.
     */
    TextView txt_summa, txt_qoldiq, txt_qoldiq_vaqti;

    /**
     * True while the price field is in edit mode. It lives on the fragment, so a newly opened
     * dialog starts in whatever state the last toggle left.
     */
    boolean change_price = false;

    /**
     * Up to two decimals with no grouping, e.g. 1234567 becomes "1234567" and 3.456 becomes
     * "3.46".
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    /**
     * All empty until onResume fills user_idsi, dok_id and huquqi from the database and
     * preferences.
     */
    String menu_id = "", menu_nomi = "", dok_id = "", user_idsi = "", huquqi = "";

    /**
     * Only inflates the layout and wires the list and finish button; the rows are loaded later by
     * onResume through Get_data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_korzina_oyna, container, false);

        btn_tugatish = view.findViewById(R.id.btn_tugatish);
        listView = view.findViewById(R.id.listView);
        txt_summa2 = view.findViewById(R.id.txt_summa);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Both checks guard against a click arriving while the list is empty, e.g. just
                // after a reload that returned no rows.
                if (i >= 0) {
                    if (korzina_list.size() > 0) {
                        String[] items = {"Ўзгартириш", "Ўчириш"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("");
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The row is fetched when a menu choice is made, not when the item
                                // was tapped, using the tap position i.
                                final Korzina_list tovar_list = korzina_list.get(i);
                                // Choice index 0 opens the edit dialog; any other index goes
                                // through a confirmation and then deletes the row.
                                if (which == 0)
                                    Show_tovar_info(getContext(),tovar_list);
                                else {
                                    new AlertDialog.Builder(getContext())
                                            .setTitle(R.string.ochirish)
                                            .setMessage(R.string.tanlangan_malni_ochirmoqchimisiz)
                                            .setIcon(R.drawable.icon_delete)
                                            .setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // The row is deleted by its local Id, which is
                                                    // written into the SQL as an escaped literal.
                                                    String m_q_1 = "DELETE FROM " + Splash.tb_zakaz + " WHERE Id = " + DatabaseUtils.sqlEscapeString(String.valueOf(tovar_list.getId()));
                                                    Splash.Mal_ulanish(getContext()).queryData(m_q_1);
                                                    Splash.Mal_uzish();

                                                    // The line total was stored by Get_data as the text
                                                    // of a long, so it parses as a long. For example, a
                                                    // cart total of 50000 minus a line "12000" leaves
                                                    // 38000. If parsing fails, the error is logged and
                                                    // the total stays as it was.
                                                    String summa_str = tovar_list.getJami().replace(" ", "").replace(",", ".");
                                                    if (summa_str != null && !summa_str.equals("")) {
                                                        try {
                                                            long summa = Long.parseLong(summa_str);
                                                            jami_summa = jami_summa - summa;
                                                        } catch (Exception e) {
                                                            Reg_oyna.XATOLIK_YOZISH(e);
                                                        }
                                                    }
                                                    try {
                                                        // If the grouped formatting throws, the plain "#.##"
                                                        // text is shown instead.
                                                        txt_summa2.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", decimalFormat.format(jami_summa))));
                                                    } catch (Exception e) {
                                                        Reg_oyna.XATOLIK_YOZISH(e);
                                                        txt_summa2.setText(String.format("%s", decimalFormat.format(jami_summa)));
                                                    }

                                                    // The in-memory row is removed only after the
                                                    // database delete, so the list and the table stay in
                                                    // step without a full reload.
                                                    korzina_list.remove(i);
                                                    try {
                                                        adapter.notifyDataSetChanged();
                                                    } catch (Exception e) {
                                                        Reg_oyna.XATOLIK_YOZISH(e);
                                                    }

                                                    // Run after the list has shrunk, with the fragment's
                                                    // context.
                                                    Tab_layout.get_koz(getContext());
                                                    Snackbar.make(listView, R.string.movoffaqiyatli_ochirildi, Snackbar.LENGTH_SHORT).show();
                                                }
                                            }).setNegativeButton(R.string.yoq, null).show();
                                }
                            }
                        });
                        builder.show();
                    }
                }
            }
        });

        // Closing needs the user's confirmation. On "yes" with a non-empty cart, the rows are
        // stamped, one packed record is queued, the order counter is advanced and the activity is
        // closed.
        btn_tugatish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(getContext())
                        .setTitle("Тугатиш")
                        .setMessage("Буюртмани ёпмоқчимисиз?")
                        .setIcon(R.drawable.icon_korzina_yashil)
                        .setPositiveButton("Ха",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (korzina_list.size() > 0) {
                                            SharedPreferences zakaz_sh = getContext().getSharedPreferences(Splash.zakaz_raqam_cons, Context.MODE_PRIVATE);
                                            // Defaults apply when nothing is stored yet: counter 1
                                            // and letter "W" give the key "1_W"; counter 7 with
                                            // letter "W" gives "7_W".
                                            int z_raqam = zakaz_sh.getInt("zakaz", 1);

                                            SharedPreferences letter_sh = getContext().getSharedPreferences(Splash.letter_cons, Context.MODE_PRIVATE);
                                            String letter = letter_sh.getString("let", "W");


                                            // The cart's rows (this shop and agent, still carrying
                                            // zakaz_raqam 0) are marked saved and stamped with the
                                            // new key. This must run before the counter is
                                            // advanced below.
                                            String m_q_4 = "UPDATE " + Splash.tb_zakaz + " SET saqlandi = 1, zakaz_raqam = " + DatabaseUtils.sqlEscapeString(z_raqam + "_" + letter) + " WHERE zakaz_raqam = 0 AND kontr_id = ? AND agent_id = ?";
                                            // The helper returned by Mal_ulanish is not kept; the
                                            // next write goes through Splash.databaseHelper
                                            // instead.
                                            Splash.Mal_ulanish(getContext());
                                            Splash.databaseHelper.m_q_sh_2_t_k(dok_id, user_idsi, m_q_4);


                                            // Header of the packed record: key, agent, dok_id and
                                            // a trailing "1~". For example, key "7_W", agent "5"
                                            // and dok_id "12" give "7_W^5^12^1~".
                                            String maxsus = z_raqam + "_" + letter + "^" + user_idsi + "^" + dok_id + "^" + "1~";
                                            String malumot_info = "";
                                            try {
                                                // Each line adds "tovar_id^soni^narxi@". Two lines
                                                // continue the header above as
                                                // "101^2^3500@102^1^800@". The data comes from the
                                                // in-memory list, not from the table just updated.
                                                for (int y = 0; y < korzina_list.size(); y++) {
                                                    Korzina_list ko_list = korzina_list.get(y);
                                                    malumot_info = String.format("%s%s^%s^%s@", malumot_info, ko_list.getTovar_id(), ko_list.getSoni(), ko_list.getNarxi());
                                                }
                                            } catch (Exception e) {
                                                // If a row fails mid-loop, the error is logged and
                                                // the record keeps the lines appended so far.
                                                Reg_oyna.XATOLIK_YOZISH(e);
                                            }

                                            String malumot = maxsus + malumot_info;
                                            String m_q_5 = "INSERT INTO " + Splash.tb_zakaz_yangi + "(zakaz_raqam,malumot,kontr_id) VALUES (?,?,?)";
                                            // One row per closed order goes into the queue table,
                                            // holding the key, the packed text and dok_id.
                                            Splash.databaseHelper.m_q_sh_3_t_k(z_raqam + "_" + letter,malumot,dok_id,m_q_5);


                                            // The counter is advanced only after both writes.
                                            // commit() stores it synchronously, so the next order
                                            // gets the next number even though the activity
                                            // finishes right after.
                                            SharedPreferences.Editor editor = getActivity().getSharedPreferences(Splash.zakaz_raqam_cons, Context.MODE_PRIVATE).edit();
                                            editor.putInt("zakaz", z_raqam + 1);
                                            editor.commit();

                                            Splash.Mal_uzish();
                                            // The host activity is finished, so the next visit to
                                            // the cart starts from onResume again.
                                            getActivity().finish();
                                        } else {
                                            Snackbar.make(btn_tugatish, "Хозирда буюртма товарлар йўқ!", Snackbar.LENGTH_SHORT).show();
                                        }
                                    }
                                }).setNegativeButton("Йўқ", null).show();

            }
        });

        return view;
    }

    /**
     * Builds and shows the edit dialog for one cart line. It seeds narxi and mValue_soni from the
     * row, wires the watchers and buttons that keep the total in step, and on save writes the row
     * back and starts Get_data.
     */
    public void Show_tovar_info(final Context context, final Korzina_list tovar_list) {

        tovar_list.getId().trim();
        final String tovar_nomi = tovar_list.getNomi().trim();
        String narxi_str = tovar_list.getNarxi().trim();
        String qoldiq_str = tovar_list.getQoldiq().trim();
        String soni_str = tovar_list.getSoni().trim();

        double tovar_soni = 0;

        if (!soni_str.equals("")) {
            try {
                // A comma counts as a decimal point, e.g. "2,5" gives 2.5. An unparseable value is
                // logged and the quantity stays 0.
                tovar_soni = Double.parseDouble(soni_str.trim().replace(",","."));
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        double tovar_narxi = 0;

        if (!narxi_str.equals("")) {
            try {
                // No-break spaces are removed and commas become dots before parsing; a failure is
                // logged and the price stays 0.
                tovar_narxi = Double.parseDouble(narxi_str.replace("\u00a0", "").replace(",","."));
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        // A new dialog is built on every call; only the fragment fields below are shared between
        // dialogs.
        final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_tovar_info);
        // Only the close button or a save ends the dialog; a tap outside does not.
        dialog.setCanceledOnTouchOutside(false);


        Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
        Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
        LinearLayout btn_minus_soni = dialog.findViewById(R.id.btn_minus_soni);
        LinearLayout btn_plus_soni = dialog.findViewById(R.id.btn_plus_soni);

        ImageView btn_update = dialog.findViewById(R.id.btn_update);
        ImageView btn_edit_price = dialog.findViewById(R.id.btn_edit_price);

        txt_summa = dialog.findViewById(R.id.txt_summa);
        edt_miqdor_soni = dialog.findViewById(R.id.edt_miqdor_soni);
        txt_qoldiq = dialog.findViewById(R.id.txt_qoldiq);
        txt_qoldiq_vaqti = dialog.findViewById(R.id.txt_qoldiq_vaqti);
        final EditText edt_narxi = dialog.findViewById(R.id.edt_narxi);
        TextView txt_nomi = dialog.findViewById(R.id.txt_nomi);

        // Asks for confirmation, then starts Get_tovar_qoldiq for this product. That task polls
        // the server and fills txt_qoldiq and txt_qoldiq_vaqti when done.
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.yangilash)
                        .setMessage(R.string.tov_qoldigini_yangilash)
                        .setIcon(R.drawable.icon_update)
                        .setPositiveButton(R.string.xa, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The second argument fills the task's index parameter with an
                                // empty string.
                                new Get_tovar_qoldiq(context).execute(tovar_list.getTovar_id(), "");
                            }
                        }).setNegativeButton(R.string.yoq, null).show();
            }
        });

        try {
            // Shows the price in grouped form, falling back to the raw text if formatting throws.
            // The watchers are not attached yet, so this does not change narxi.
            edt_narxi.setText(Decimal_formatter.getDecimalFormattedString(narxi_str));
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
            edt_narxi.setText(narxi_str);
        }

        txt_nomi.setText(tovar_nomi);
        txt_qoldiq.setText(qoldiq_str);
        txt_qoldiq_vaqti.setText(tovar_list.getVaqti());

        edt_miqdor_soni.setText(soni_str);
        // mValue_soni is seeded here so that hisoblash below sees the row's quantity. The quantity
        // watcher is attached later, so the setText above does not fire it.
        mValue_soni = tovar_soni;
        edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());

        if (huquqi.equals("") && (huquqi.equals("0"))) {
            narxi = 0;
            txt_summa.setText("0");
        } else {
            // The price text is only a placeholder; hisoblash replaces it with the line total a
            // few steps later.
            txt_summa.setText(edt_narxi.getText().toString());
            narxi = tovar_narxi;
        }

        btn_chiqish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Sets the opening total to narxi × mValue_soni truncated, e.g. price 3500 and quantity 2
        // show 7000.
        hisoblash();

        // The formatting watcher is added before the parsing watcher, so it comes first in the
        // field's watcher order on every edit.
        edt_narxi.addTextChangedListener(new Decimal_formatter(edt_narxi));

        edt_narxi.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().equals("")) {
                    try {
                        // Only spaces are removed before parsing. Text that still fails to parse
                        // is logged and narxi keeps its last value. An empty field sets narxi to
                        // 0, so the total becomes 0.
                        narxi = Double.parseDouble(s.toString().trim().replaceAll(" ", ""));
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btn_edit_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap switches between the two modes. Leaving edit mode makes the price field
                // non-focusable by touch, moves focus to the quantity field and hides the
                // keyboard. Entering it does the reverse.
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

        edt_miqdor_soni.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Runs after every quantity change, including the setText calls from the plus and
                // minus buttons. The total here goes through "#.##" rounding, not truncation, so
                // 2.5 × 1001 shows "2502.5". An empty field shows a total of "0" and leaves
                // mValue_soni as it was.
                String txt_num = edt_miqdor_soni.getText().toString().trim();
                if (!txt_num.equals("")) {
                    try {
                        txt_num = txt_num.replace(" ", "").replace(",",".");
                        mValue_soni = Double.parseDouble(txt_num);

                        double son = mValue_soni * narxi;
                        String summa = decimalFormat.format(son);
                        try {
                            txt_summa.setText(Decimal_formatter.getDecimalFormattedString(summa));
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                            txt_summa.setText(String.format("%s", summa));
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

        // An empty field becomes "0". Exactly "0" or "0.0" is left as is. Otherwise one is
        // subtracted, down to zero at most, so "3" becomes "2.0" and "0.5" becomes "0.0".
        btn_minus_soni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt_soni = edt_miqdor_soni.getText().toString().trim();
                if (txt_soni.equals(""))
                    edt_miqdor_soni.setText("0");
                else {
                    if (txt_soni.equals("0.0") || txt_soni.equals("0")) {
                    } else {
                        try {
                            txt_soni = txt_soni.replace(" ", "").replace(",", ".");
                            double miqdor = Double.parseDouble(txt_soni);
                            miqdor = Math.max(miqdor - 1, 0);
                            mValue_soni = miqdor;
                            // This setText fires the quantity watcher, which parses the text again
                            // and recomputes the total.
                            edt_miqdor_soni.setText(String.format("%s", miqdor));
                            edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        btn_plus_soni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field becomes "1". Otherwise one is added and the double is written
                // back with %s, so "2" becomes "3.0" and "0.5" becomes "1.5". Parse errors are
                // only printed.
                String txt_soni = edt_miqdor_soni.getText().toString().trim();
                if (txt_soni.equals(""))
                    edt_miqdor_soni.setText("1");
                else {
                    try {
                        txt_soni = txt_soni.replace(" ", "").replace(",", ".");
                        double miqdor = Double.parseDouble(txt_soni);
                        miqdor++;
                        mValue_soni = miqdor;
                        edt_miqdor_soni.setText(String.format("%s", miqdor));
                        edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Saving requires huquqi other than "0" and a non-empty, non-zero quantity. It then
        // updates the row in place, reloads the cart and closes the dialog.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (huquqi.equals("0")) {
                    Snackbar.make(btn_chiqish, R.string.xizirda_sizning_tovar_sotish_huquqiz_yoq, Snackbar.LENGTH_SHORT).show();
                } else {
                    String miqdor = edt_miqdor_soni.getText().toString();
                    // Only the exact strings "", "0" and "0.0" count as having no quantity.
                    if (miqdor.equals("") || miqdor.equals("0.0") || miqdor.equals("0")) {
                        Snackbar.make(btn_chiqish, R.string.tovar_miqdor_kiriting, Snackbar.LENGTH_SHORT).show();
                    } else {

                        final Calendar calendar = Calendar.getInstance();
                        // The edit time is stamped in the pattern hours:minutes:seconds
                        // day.month.year.
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
                        String qaysi_waqt = simpleDateFormat.format(calendar.getTime());

                        DbHelper mal_get = Splash.Mal_ulanish(getContext());
                        // The six "?" values are bound in the order nomi, soni, narxi, qaysi,
                        // vaqti and summa. The row Id is written as an escaped literal.
                        String m_q_3 = "UPDATE " + Splash.tb_zakaz + " SET nomi = ?, soni = ?, narxi = ?, qaysi = ?, vaqti = ?,summa = ? WHERE Id = " + DatabaseUtils.sqlEscapeString(tovar_list.getId().trim());
                        // The stored total is the dialog's displayed text with commas turned into
                        // dots and spaces removed, not a new calculation.
                        mal_get.m_q_sh_6_t_k(tovar_nomi,mValue_soni + "",narxi + "",tovar_list.getQaysi(),qaysi_waqt,txt_summa.getText().toString().trim().replace(",", ".").replace(" ", ""),m_q_3);
                        Splash.Mal_uzish();

                        // The reload replaces korzina_list and jami_summa with what the table now
                        // holds. Its onPreExecute zeroes narxi and mValue_soni, which is harmless
                        // here because the update above has already read them.
                        Get_data get_data = new Get_data(getContext());
                        // On API level 11 and later, the task runs on the thread pool so it does
                        // not wait behind other AsyncTasks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else get_data.execute();
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Line total for the edit dialog. The product is truncated toward zero, e.g. 12500.5 × 3 =
     * 37501.5 gives 37501.
     */
    private void hisoblash() {
        double son = narxi * mValue_soni;

        long jami_sum = (long) son;
        txt_summa.setText(String.format("%s", Decimal_formatter.getDecimalFormattedString((String.format("%s", jami_sum)))));
    }

    public void showKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up so the price can be typed right after the field gets focus.
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void closeKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard with HIDE_IMPLICIT_ONLY, which hides it only if it was not forced
        // open.
        keyboard.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    /**
     * Runs each time the fragment becomes visible: it loads the agent id, menu and order
     * preferences and the payment right, then reloads the cart.
     */
    @Override
    public void onResume() {
        super.onResume();

        Cursor datacursor = Splash.Mal_ulanish(getActivity()).getData("SELECT agent_id FROM " + Splash.tb_agent);
        if (datacursor != null && datacursor.getCount() > 0) {
            datacursor.moveToFirst();
            // Every row is read, but each one overwrites the last, so user_idsi ends up as the
            // agent_id of the last row. With no rows it stays at its previous value.
            do {
                user_idsi = datacursor.getString(0);
            } while (datacursor.moveToNext());
        }
        if (datacursor != null) datacursor.close();
        Splash.Mal_uzish();

        SharedPreferences preferences = getContext().getSharedPreferences("tvr_mn", Context.MODE_PRIVATE);
        menu_id = preferences.getString("id", "");
        menu_nomi = preferences.getString("nomi", "");

        SharedPreferences byrtm_sh = getContext().getSharedPreferences("byrtm", Context.MODE_PRIVATE);
        dok_id = byrtm_sh.getString("dok_id", "");
        // huquqi comes from the "tolov" key. The value "0" later blocks saving an edited line.
        huquqi = byrtm_sh.getString("tolov", "");

        Get_data get_data = new Get_data(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else get_data.execute();
    }

    /**
     * Rebuilds the cart from the local tables. The query and the totals run in the background, and
     * the finished list and sum replace korzina_list and jami_summa together in onPostExecute.
     */
    private class Get_data extends AsyncTask<String, String, String> {

        Context context;
        // Built in the background, put in place of korzina_list and jami_summa on the UI thread.
        ArrayList<Korzina_list> rows = new ArrayList<>();
        long summa = 0;

        Get_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // The edit dialog's values are reset on the UI thread before the background rebuild.
            try {
                mValue_soni = 0;
                narxi = 0;
                narxi_naqd = 0;
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }
        @Override
        protected String doInBackground(String... params) {

            try {

                // The LEFT JOINs keep cart rows that have no matching product or brand, giving
                // null brend_id, gruppa_id and qoldiq for them. Only unsaved rows of this dok_id
                // and agent are read, grouped by gruppa_id.
                String m_q_3 = "SELECT zak.Id, zak.tovar_id, zak.nomi, zak.soni, zak.narxi, zak.qaysi, zak.vaqti, br.brend_id, br.gruppa_id,tov.qoldiq FROM " + Splash.tb_zakaz + " AS zak LEFT JOIN " + Splash.tb_tovar + " AS tov ON zak.tovar_id = tov.tovar_id LEFT JOIN " + Splash.tb_brend + " AS br ON tov.brend_id = br.brend_id WHERE zak.saqlandi = 0 AND zak.kontr_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(dok_id)) + " AND zak.agent_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(user_idsi)) + " ORDER BY br.gruppa_id";
                Cursor data_get = Splash.Mal_ulanish(context).getData(m_q_3);
                if (data_get != null && data_get.getCount() > 0) {
                    data_get.moveToFirst();
                    do {
                        String id = data_get.getString(0);
                        String tovar_id = data_get.getString(1);
                        String nomi = data_get.getString(2);
                        String soni = data_get.getString(3);
                        String narxi = data_get.getString(4);
                        String qaysi = data_get.getString(5);
                        String vaqti = data_get.getString(6);
                        String brend_id = data_get.getString(7);
                        String gruppa_id = data_get.getString(8);
                        String qoldiq = data_get.getString(9);

                        // Unparseable or empty quantity and price leave 0, so that line adds 0 to
                        // the total.
                        double son = 0, narx = 0;

                        if (soni != null && !soni.equals("")) {
                            try {
                                son = Double.parseDouble(soni.replace(" ", "").replace(",","."));
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }
                        }
                        if (narxi != null && !narxi.equals("")) {
                            try {
                                narx = Double.parseDouble(narxi.replace(" ", "").replace(",","."));
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }
                        }

                        // Each line total is truncated toward zero before summing, e.g. 2.5 × 3999
                        // = 9997.5 adds 9997. The cart total is therefore a sum of truncated line
                        // totals.
                        long jami_sum = (long) (son * narx);
                        summa = summa + jami_sum;

                        // The line total is stored as the text of a long; the delete handler
                        // parses it back with Long.parseLong.
                        rows.add(new Korzina_list(id, nomi, tovar_id, soni, narxi, "" + jami_sum, qaysi, vaqti,gruppa_id,brend_id,qoldiq));

                    } while (data_get.moveToNext());
                    data_get.close();
                    Splash.Mal_uzish();

                    // onPostExecute does not check this result. On "no" the rows list is empty, so
                    // the cart is shown empty with a total of 0.
                    return "ok";
                } else {
                    if (data_get != null) data_get.close();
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
        protected void onPostExecute(String unused) {
            // The swap happens on the UI thread, so the list view never sees a half-built list.
            korzina_list.clear();
            korzina_list.addAll(rows);
            jami_summa = summa;
            adapter = new Korzina_adapter(getContext(), R.layout.korzina_item, korzina_list);
            listView.setAdapter(adapter);

            try {
                txt_summa2.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", decimalFormat.format(jami_summa))));
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                txt_summa2.setText(String.format("%s", decimalFormat.format(jami_summa)));
            }
        }
    }
    /**
     * Asks the server for a product's current stock in two steps. The first request returns a
     * request id, and the task then polls for the answer every 500 ms until it arrives, the user
     * cancels, or the device goes offline. On success it updates the local product row and fills
     * the open dialog's stock fields.
     */
    private class Get_tovar_qoldiq extends AsyncTask<String, String, String> {

        ProgressDialog dialog;
        String sana = "", qoldiq = "";
        /**
         * Keeps the polling loop alive. Cancelling the progress dialog clears it, and so does an
         * answer that does not split into two parts.
         */
        boolean tugadi = true;

        String tovar_id = "", index = "";
        Context context;

        Get_tovar_qoldiq(Context context) {
            this.context = context;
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
                dialog.setMessage(Korzina_oyna.this.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the product id; params[1] is stored in index.
            tovar_id = params[0];
            index = params[1];

            String url = "";

            String sorov_id = "";
            try {
                try {
                    // First request: sorov_turi=1 with the product id. Both query values are
                    // URL-encoded.
                    url = Splash.getBaseUrl() + ApiEndpoints.in_svl + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_turi=1&sorov_izox=" + Reg_oyna.urlEncode(tovar_id);
                    try {sorov_id = Reg_oyna.fetchText(url); }catch (Exception e1){e1.printStackTrace();}

                    // No id, an empty reply, "no" or "no_c" ends the task with "no" before any
                    // polling.
                    if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")){
                        return "no";
                    }else{
                        while (tugadi) {

                            // Losing connectivity at any poll ends the task with "inter".
                            if (Splash.isOnline(context)) {

                                try {
                                    url = Splash.getBaseUrl() + ApiEndpoints.gt_jvb + ApiEndpoints.p_s + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_id=" + Reg_oyna.urlEncode(sorov_id);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    url = "";
                                }
                                String json = "";
                                try {json = Reg_oyna.fetchText(url); }catch (Exception e2){e2.printStackTrace();}

                                // A missing, "no" or "no_c" reply means the answer is not ready
                                // yet. The loop sleeps 500 ms and tries again, with no retry limit
                                // other than a cancel.
                                if (json == null || json.equals("no") || json.equals("no_c")){

                                    Thread.sleep(500);

                                }else{

                                    try {
                                        // The reply is split on "~": the first part is the stock
                                        // and the second is its time. For example, "~t" gives ["",
                                        // "t"], and the empty stock becomes "0".
                                        String[] keywords = json.split("~");
                                        List list_all = Arrays.asList(keywords);
                                        if (list_all.size() > 1) {
                                            qoldiq = (String) list_all.get(0);// 0 - qoldiq
                                            sana = (String) list_all.get(1);// 1 - sana

                                            if (qoldiq.equals("")){
                                                qoldiq = "0";
                                            }

                                            // The new stock and time are written to the product
                                            // table for this tovar_id, so later cart reloads show
                                            // them through the join.
                                            String m_q_3 = "UPDATE " + Splash.tb_tovar + " SET qoldiq = ?, vaqti = ? WHERE tovar_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(tovar_id));
                                            Splash.Mal_ulanish(context).m_q_sh_2_t_k(qoldiq, sana, m_q_3);
                                            Splash.Mal_uzish();
                                            return "ok";
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // A reply with fewer than two parts stops polling, and the
                                    // method falls through to "no".
                                    tugadi = false;
                                }
                            } else return "inter";
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "no";
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                return "no";
            }
            return "no";
        }

        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // Only "ok" fills the stock views; "inter" and every other result show an error
            // snackbar anchored on the finish button.
            if (result.equals("ok")) {
                if (txt_qoldiq != null)
                    txt_qoldiq.setText(qoldiq);
                if (txt_qoldiq_vaqti != null)
                    txt_qoldiq_vaqti.setText(sana);
            } else if (result.equals("inter")) {

                Snackbar.make(btn_tugatish, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();

            } else {

                Snackbar.make(btn_tugatish, R.string.malumot_yuklanishda_hatolik_qayta_xarakat, Snackbar.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Fetches fresh details for one cart line and, on success, opens the edit dialog with a
     * rebuilt row. The fresh name, brand, price and stock are combined with the line's own Id,
     * quantity and group.
     */
    private class LoadTovarInfo extends AsyncTask<String, String, String> {

        ProgressDialog dialog;
        Korzina_list tovar_list;
        int position = 0;
        /**
         * Cancelling the progress dialog sets this to false; the single request below runs to its
         * end regardless.
         */
        boolean tugadi = true;

        String blok_soni_str = "0";
        String qoldiq_vaqti = "0";
        String skidka = "0";

        Context context;

        LoadTovarInfo(Context context, Korzina_list tovar_list, int position) {
            this.context = context;
            this.tovar_list = tovar_list;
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
                dialog.setMessage(Korzina_oyna.this.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String url;
            String json = "";

            if (Splash.isOnline(context)) {
                try {
                    // The product id is URL-encoded into the request.
                    url = Splash.getBaseUrl() + ApiEndpoints.gt_tov_qoldiq + ApiEndpoints.p_s + "?id=" + Reg_oyna.urlEncode(tovar_list.getTovar_id());

                    try {
                        json = Reg_oyna.fetchText(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        json = "";
                    }

                    if (json != null && !json.equals("") && !json.equals("no_c") && !json.equals("no")) {

                        // With limit 0, trailing empty parts are dropped, so "a~b~~" gives only
                        // two parts and would fail the size check below.
                        String[] keywords = json.split("~", 0);
                        List list_all = Arrays.asList(keywords);

                        // At least eight parts are needed. Parts 0 to 3 are name, brand id, price
                        // and stock; parts 4 to 6 are the stock time, block count and discount.
                        if (list_all.size() > 7) {

                            // The rebuilt row keeps the line's Id, product id, quantity, qaysi,
                            // time and group, and takes name, price, brand and stock from the
                            // reply. Its line total is "0".
                            tovar_list = new Korzina_list(tovar_list.getId(), (String) list_all.get(0), tovar_list.getTovar_id(), tovar_list.getSoni(), (String) list_all.get(2), "0", tovar_list.getQaysi(), tovar_list.getVaqti(), tovar_list.getGruppa_id(), (String) list_all.get(1), (String) list_all.get(3));

                            qoldiq_vaqti = (String) list_all.get(4);
                            blok_soni_str = (String) list_all.get(5);
                            skidka = (String) list_all.get(6);

                            return "ok";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else return "inter";

            return "no";
        }

        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            if (result.equals("ok")) {
                // The edit dialog opens only after fresh data has arrived; failures show a
                // snackbar instead.
                Show_tovar_info(context, tovar_list);
            } else if (result.equals("inter")) {

                Snackbar.make(btn_tugatish, R.string.internet_bn_aloqa_past, Snackbar.LENGTH_SHORT).show();

            } else {

                Snackbar.make(btn_tugatish, R.string.malumot_yuklanishda_hatolik_qayta_xarakat, Snackbar.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Sends an order to the server. It first checks warehouse stock with the txt text. Only on an
     * "ok" reply does it fetch an order number, stamp the local rows and post one record per
     * discount group.
     */
    private class Insert_info extends AsyncTask<String, String, String> {

        ProgressDialog dialog;

        String txt = "";

        String qoldiq_sum = "0";

        ArrayList<Skidka_list> zakaz_gruppalik = new ArrayList<>();

        Context context;
        Dialog dialog_tovar_info;

        /**
         * Takes the stock-check text, the per-group totals, the product dialog to dismiss on
         * success, and the qoldiq_sum value.
         */
        Insert_info(Context context, ArrayList<Skidka_list> zakaz_gruppalik, String txt, Dialog dialog_tovar_info, String qoldiq_sum) {
            this.context = context;
            this.zakaz_gruppalik = zakaz_gruppalik;
            this.txt = txt;
            this.dialog_tovar_info = dialog_tovar_info;
            this.qoldiq_sum = qoldiq_sum;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled, so the user waits until the whole chain
            // finishes.
            dialog = new ProgressDialog(context);
            dialog.setTitle("");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(Korzina_oyna.this.getString(R.string.malumot_yuklanmoqda));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String json = "";

            if (Splash.isOnline(context)) {

                try {
                    // The stock check is a UTF-8 form POST with a single field, txt.
                    String url = Splash.getBaseUrl() + ApiEndpoints.check_product_sklad + ApiEndpoints.p_s;

                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("txt", txt));

                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(url);
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    json = client.execute(post, new BasicResponseHandler());

                } catch (Exception e) {
                    e.printStackTrace();
                    json = "";
                }


                try {
                    // No reply, or a failed request, ends with "no".
                    if (json == null || json.equals(""))
                        return "no";
                    else {
                        // Any reply other than "ok" is returned as it stands and later becomes the
                        // message of the shortage alert.
                        if (!json.equals("ok")) {
                            return json;
                        } else {

                            String url = "";

                            try {

                                // The order number is requested for this agent. A missing, empty,
                                // "no" or "no_c" reply ends with "no".
                                url = Splash.getBaseUrl() + ApiEndpoints.gt_z_raqam + ApiEndpoints.p_s + "?&us_id=" + Reg_oyna.urlEncode(user_idsi);

                                String json_that = "";
                                try {
                                    try {json_that = Reg_oyna.fetchText(url); }catch (Exception e){Reg_oyna.XATOLIK_YOZISH(e);}
                                    if (json_that == null || json_that.equals("") || json_that.equals("no") || json_that.equals("no_c")){
                                        return "no";
                                    }

                                    try {

                                        // The server reply must be a plain integer. The key then
                                        // has the form "<number>_<letter>", e.g. 2 and "Y" give
                                        // "2_Y". Only rows of this agent and shop that still
                                        // carry zakaz_raqam 0 are stamped.
                                        int zakaz_raqam  = Integer.parseInt(json_that);

                                        // The same letter preference as the finish button is used,
                                        // with the same "W" default.
                                        SharedPreferences letter_sh = getContext().getSharedPreferences(Splash.letter_cons, Context.MODE_PRIVATE);
                                        String letter = letter_sh.getString("let", "W");
                                        //2_Y
                                        String m_q_4 = "UPDATE " + Splash.tb_zakaz + " SET saqlandi = 1, zakaz_raqam = " + DatabaseUtils.sqlEscapeString(zakaz_raqam + "_" + letter) + " WHERE zakaz_raqam = 0 AND agent_id = ? AND kontr_id = ?";
                                        // Here the placeholders are bound as agent first, then
                                        // dok_id, matching the order of the WHERE clause.
                                        Splash.Mal_ulanish(getContext()).m_q_sh_2_t_k(user_idsi, dok_id, m_q_4);

                                        Splash.databaseHelper.m_q_sh_2_t_k(zakaz_raqam + "_" + letter,qoldiq_sum,"soro");

                                        // One record is posted per group. Key "2_Y", agent "5",
                                        // dok_id "12", brand "3", name "N" and huquqi "1", with
                                        // group sums 100 and 150, give "2_Y^5^12^3^N^1~100~150".
                                        for (int y = 0; y < zakaz_gruppalik.size(); y++) {

                                            Skidka_list skidka_list = zakaz_gruppalik.get(y);

                                            String zakaz_raqami = zakaz_raqam + "_" + letter;
                                            String malumot = zakaz_raqami + "^" + user_idsi + "^" + dok_id + "^" + skidka_list.getBrend_id() + "^" + skidka_list.getNomi() + "^" + huquqi + "~" + skidka_list.getSumma() + "~" + skidka_list.getJami_summa();

                                            List nameValuePairs = new ArrayList();
                                            nameValuePairs.add(new BasicNameValuePair("agent_id", user_idsi));
                                            nameValuePairs.add(new BasicNameValuePair("kontr_id", dok_id));
                                            nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                                            // Each post also carries the full key and the bare
                                            // order number as zak_id.
                                            nameValuePairs.add(new BasicNameValuePair("zakaz_raqam", zakaz_raqam + "_" + letter));
                                            nameValuePairs.add(new BasicNameValuePair("zak_id", zakaz_raqam + ""));
                                            url = Splash.getBaseUrl() + ApiEndpoints.in_zakaz + ApiEndpoints.p_s;
                                            HttpClient client = new DefaultHttpClient();
                                            HttpPost post = new HttpPost(url);
                                            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                            // Each reply overwrites json, so only the last group's
                                            // reply is returned. With no groups, json still holds
                                            // the stock check's "ok".
                                            json = client.execute(post, new BasicResponseHandler());
                                        }
                                        Splash.Mal_uzish();
                                    }catch (Exception e){
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                    }
                                    // An error inside the stamping and posting block is logged,
                                    // and json is still returned as it stood at that point.
                                    return json;
                                }catch (Exception e){
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                    return "no";
                                }

                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                                return "no";
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "no";
        }

        @Override
        protected void onPostExecute(String result) {

            if (dialog != null)
                dialog.dismiss();

            // "ok" closes the product dialog, shows a toast and finishes the host activity.
            if (result.equals("ok")) {

                try {
                    if (dialog_tovar_info != null)
                        dialog_tovar_info.dismiss();

                    Toast.makeText(context, R.string.buyurtma_berildi, Toast.LENGTH_SHORT).show();
                    getActivity().finish();

                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }

            } else {
                //tovar qoldigi tugadi

                try {
                    // Any other result, including "no", is shown as the message of an alert titled
                    // about insufficient stock. The alert has a single back button that closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.quydagi_tovar_qoldigi_yetarli_emas);
                    builder.setIcon(R.drawable.info);
                    builder.setMessage(result);
                    builder.setNegativeButton(R.string.ortga, (dialog1, which) -> {
                        dialog1.dismiss();
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The button colors are set after show(), since AlertDialog buttons exist only
                    // once the dialog is shown.
                    Button btn_negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btn_negative.setBackgroundColor(Color.TRANSPARENT);
                    btn_negative.setTextColor(Color.parseColor("#FF4572C5"));

                    Button btn_positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn_positive.setTextColor(Color.parseColor("#FF4572C5"));
                    btn_positive.setBackgroundColor(Color.TRANSPARENT);

                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        }
    }
}
