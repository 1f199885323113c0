/*
 * Binds a list of payment-history entries to list rows, each showing a shop name, a sum, a
 * transfer sum and a time. A row is inflated once from the given layout and reused through a
 * ViewHolder kept as the view's tag. Tolov_tarix_oyna mutates the same list in place and then
 * calls notifyDataSetChanged.
 */
package com.valmera.krember_optom.Tarix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmera.krember_optom.R;

import java.util.ArrayList;

public class Tolov_tarix_adapter extends BaseAdapter {
    Context context;
    /**
     * Holds the caller's list by reference, so it must be changed in place for new rows to appear.
     */
    ArrayList<Tolov_tarix_list> menu_lists;
    private int layout;

    public Tolov_tarix_adapter(Context context, int layout, ArrayList<Tolov_tarix_list> menuItems) {
        this.context = context;
        this.menu_lists = menuItems;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return menu_lists.size();
    }

    @Override
    public Object getItem(int i) {
        return menu_lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it is not stable across reloads.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // This holder is discarded when a recycled view supplies its own through the tag.
        ViewHolder holder = new ViewHolder();

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root layout parameters are not resolved
            // against the ListView.
            view = inflater.inflate(layout, null);

            holder.txt_nomi = view.findViewById(R.id.txt_nomi);
            holder.txt_summa = view.findViewById(R.id.txt_summa);
            holder.txt_vaqti = view.findViewById(R.id.txt_vaqti);
            // The transfer sum has its own field, so the item layout must contain txt_summa_perech
            // as well as the three shared ids.
            holder.txt_summa_perech = view.findViewById(R.id.txt_summa_perech);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Tolov_tarix_list menuItem = menu_lists.get(i);
        holder.txt_nomi.setText(menuItem.getDokon_nomi());
        holder.txt_summa.setText(menuItem.getSumma());
        // All four texts are set on every call, so recycled rows never keep the previous item's
        // values.
        holder.txt_summa_perech.setText(menuItem.getSumma_perech());
        holder.txt_vaqti.setText(menuItem.getVaqti());
        return view;
    }

    public class ViewHolder {
        TextView txt_nomi, txt_summa, txt_vaqti, txt_summa_perech;
    }
}
