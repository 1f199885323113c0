/*
 * Binds a list of Brend_list items to rows showing each Nomi and its Soni text. The caller's list
 * is kept by reference, so its owner changes that list and calls notifyDataSetChanged to refresh
 * the rows.
 */
package com.valmera.krember_optom.Buyurtma;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmera.krember_optom.R;

import java.util.ArrayList;

public class Brend_adapter extends BaseAdapter {
    public class ViewHolder {
        TextView txt_nomi, txt_tovar_soni;
    }

    Context context;
    ArrayList<Brend_list> brend_list;
    private int layout;

    public Brend_adapter(Context context, int layout, ArrayList<Brend_list> brend_list) {
        this.context = context;
        this.brend_list = brend_list;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return brend_list.size();
    }

    @Override
    public Object getItem(int i) {
        return brend_list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids move when the list contents change.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        // Inflates a row only when no recycled view is given, caching both TextViews in the tag so
        // reused rows skip findViewById.
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).
                    inflate(layout, null);
            viewHolder.txt_tovar_soni = view.findViewById(R.id.txt_tovar_soni);
            viewHolder.txt_nomi = view.findViewById(R.id.txt_nomi);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Brend_list brend_list = this.brend_list.get(i);
        viewHolder.txt_nomi.setText(brend_list.getNomi());
        // Soni is a String, so the CharSequence form of setText is used; an int passed here would
        // be read as a string resource id instead.
        viewHolder.txt_tovar_soni.setText(brend_list.getSoni());

        return view;
    }
}
