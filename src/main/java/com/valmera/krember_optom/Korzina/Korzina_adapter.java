/*
 * Adapts a list of Korzina_list rows to a ListView-style widget, filling one inflated row layout
 * per entry with the name, price, quantity, time and total. getView creates a row's TextView
 * references once, keeps them in the row's tag, and reads them back when the widget hands a
 * recycled row in. Price and total go through Decimal_formatter, with "0" shown for an empty
 * string and the raw text shown if formatting throws. The adapter holds the caller's list
 * directly, so changes to it show up on the next getView call.
 */
package com.valmera.krember_optom.Korzina;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmera.krember_optom.Decimal_formatter;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;

import java.util.ArrayList;

public class Korzina_adapter extends BaseAdapter {
    ArrayList<Korzina_list> menu_lists;
    Context context;
    private int layout;

    public Korzina_adapter(Context context, int layout, ArrayList<Korzina_list> menu_lists) {
        this.context = context;
        this.menu_lists = menu_lists;
        this.layout = layout;

    }

    @Override
    public int getCount() {
        return menu_lists.size();
    }

    @Override
    public Object getItem(int position) {
        return menu_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are only stable while the list order is
        // unchanged.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is allocated on every call but is discarded for recycled rows in favour
        // of the tagged one.
        ViewHolder holder = new ViewHolder();
        if (convertView==null){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout's root layout parameters are not
            // applied against the list.
            convertView= inflater.inflate(layout,null);

            holder.txt_nomi=convertView.findViewById(R.id.txt_nomi);
            holder.txt_narxi=convertView.findViewById(R.id.txt_narxi);
            holder.txt_soni=convertView.findViewById(R.id.txt_soni);
            holder.txt_vaqti=convertView.findViewById(R.id.txt_vaqti);
            holder.txt_summa=convertView.findViewById(R.id.txt_summa);
            // Storing the holder as the tag is what lets the recycled branch skip the five
            // findViewById lookups.
            convertView.setTag(holder);

        }else holder=(ViewHolder) convertView.getTag();

        Korzina_list menu_list=menu_lists.get(position);
        holder.txt_nomi.setText(menu_list.getNomi());
        // An empty price is shown as "0" rather than being handed to the formatter.
        if (menu_list.getNarxi().equals("")){
            holder.txt_narxi.setText("0");
        }else {
            try {
                holder.txt_narxi.setText(Decimal_formatter.getDecimalFormattedString(menu_list.getNarxi()));
            } catch (Exception e) {
                // If formatting fails, the exception goes to Reg_oyna.XATOLIK_YOZISH and the
                // unformatted string is shown, so the row still renders.
                Reg_oyna.XATOLIK_YOZISH(e);
                holder.txt_narxi.setText(menu_list.getNarxi());
            }
        }
        holder.txt_soni.setText(menu_list.getSoni());
        holder.txt_vaqti.setText(menu_list.getVaqti());
        // The total follows the same rule as the price: an empty string shows "0", and a formatter
        // failure falls back to the raw text.
        if (menu_list.getJami().equals("")){
            holder.txt_summa.setText("0");
        }else {
            try {
                holder.txt_summa.setText(Decimal_formatter.getDecimalFormattedString(menu_list.getJami()));
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                holder.txt_summa.setText(menu_list.getJami());
            }
        }
        return convertView;
    }

    public class ViewHolder{
        TextView txt_nomi,txt_narxi,txt_soni,txt_vaqti,txt_summa;
    }
}
