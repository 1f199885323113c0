/*
 * Adapts a list of Skidka_list rows to a list widget, showing for each row its order number, name,
 * amount and overall amount. Row views are inflated once and their TextViews cached in a tagged
 * ViewHolder, which is reused when the widget passes back a recycled row. Unlike Korzina_adapter,
 * the strings are shown exactly as stored, with no number formatting and no empty-string
 * substitution. Brend_id is carried in each row but is not displayed.
 */
package com.valmera.krember_optom.Korzina;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmera.krember_optom.R;

import java.util.ArrayList;

public class Skidka_adapter extends BaseAdapter {
    ArrayList<Skidka_list> gruppa_lists;
    Context context;
    private int layout;

    public Skidka_adapter(Context context, int layout, ArrayList<Skidka_list> gruppa_lists) {
        this.context = context;
        this.gruppa_lists = gruppa_lists;
        this.layout = layout;

    }

    @Override
    public int getCount() {
        return gruppa_lists.size();
    }

    @Override
    public Object getItem(int position) {
        return gruppa_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The newly created holder is only kept when a row is inflated; a recycled row replaces it
        // with the holder stored in its tag.
        ViewHolder holder = new ViewHolder();
        if (convertView==null){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView= inflater.inflate(layout,null);

            holder.txt_tartib=convertView.findViewById(R.id.txt_tartib);
            // The holder field names differ from the layout ids: txt_nomi is bound to
            // txt_brend_nomi and txt_summa to txt_skidka_summa, so a layout change must update
            // these lookups.
            holder.txt_nomi=convertView.findViewById(R.id.txt_brend_nomi);
            holder.txt_summa=convertView.findViewById(R.id.txt_skidka_summa);
            holder.txt_jami_summa=convertView.findViewById(R.id.txt_jami_summa);

            convertView.setTag(holder);

        }else holder=(ViewHolder) convertView.getTag();

        Skidka_list menu_list=gruppa_lists.get(position);
        // The values are displayed as stored, so any formatting must already be applied in the
        // Skidka_list strings.
        holder.txt_tartib.setText(menu_list.getTartib());
        holder.txt_nomi.setText(menu_list.getNomi());
        holder.txt_summa.setText(menu_list.getSumma());
        holder.txt_jami_summa.setText(menu_list.getJami_summa());
        return convertView;
    }

    public class ViewHolder{
        TextView txt_tartib,txt_nomi,txt_summa,txt_jami_summa;
    }
}
