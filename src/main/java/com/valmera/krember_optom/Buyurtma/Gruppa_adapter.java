/*
 * Binds Gruppa_list items to rows by name alone, and always hides the count TextView of the row
 * layout, since Gruppa_list has no value for it. The caller's list is kept by reference, so
 * changes to it appear after notifyDataSetChanged.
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

public class Gruppa_adapter extends BaseAdapter {
    public class ViewHolder {
        TextView txt_nomi, txt_tovar_soni;
    }

    Context context;
    ArrayList<Gruppa_list> gruppa_lists;
    private int layout;

    public Gruppa_adapter(Context context, int layout, ArrayList<Gruppa_list> gruppa_lists) {
        this.context = context;
        this.gruppa_lists = gruppa_lists;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return gruppa_lists.size();
    }

    @Override
    public Object getItem(int i) {
        return gruppa_lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        // Inflates only when no recycled view is given; both TextViews are cached in the tag so a
        // reused row skips the lookups.
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).
                    inflate(layout, null);

            viewHolder.txt_nomi = view.findViewById(R.id.txt_nomi);
            viewHolder.txt_tovar_soni = view.findViewById(R.id.txt_tovar_soni);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Gruppa_list gruppa_list = gruppa_lists.get(i);
        viewHolder.txt_nomi.setText(gruppa_list.getNomi());

        // Set GONE on every bind, not only on inflate, so a recycled row never shows the count;
        // GONE also gives its space back to the layout.
        viewHolder.txt_tovar_soni.setVisibility(View.GONE);

        return view;
    }
}
