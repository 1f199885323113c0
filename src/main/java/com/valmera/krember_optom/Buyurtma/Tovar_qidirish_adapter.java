/*
 * Adapter for a searchable list of goods rows. The constructor keeps the full list in temp_array.
 * CustomFilter searches that full list by name, and publishResults swaps the matches into
 * menu_lists, which getCount, getItem and getView then read. The filters field only marks whether
 * a non-empty search is active, so each new search starts again from the full list.
 */
package com.valmera.krember_optom.Buyurtma;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmera.krember_optom.Decimal_formatter;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;

import java.util.ArrayList;

public class Tovar_qidirish_adapter extends BaseAdapter implements Filterable {

    /**
     * menu_lists is the list currently shown and is replaced on every filter pass. temp_array
     * keeps the list passed to the constructor and is never reassigned, so every search runs over
     * all items rather than over the previous result.
     */
    ArrayList<Tovar_list> menu_lists, temp_array;
    /**
     * Null while no search text is set; otherwise the same list object as menu_lists.
     */
    ArrayList<Tovar_list> filters = null;
    CustomFilter customFilter;
    Context context;
    private int layout;

    String huquqi;


    public Tovar_qidirish_adapter(Context context, int layout, ArrayList<Tovar_list> menu_lists, String huquqi) {
        this.context = context;
        this.menu_lists = menu_lists;
        this.layout = layout;
        // At this point temp_array is the same list object as menu_lists, so later changes to the
        // caller's list also show up in later searches.
        this.temp_array = menu_lists;
        this.huquqi = huquqi;

    }

    @Override
    public int getCount() {
        // Both branches give the size of the list that getView reads, because publishResults keeps
        // filters equal to menu_lists whenever it is not null.
        if (filters == null){
            return menu_lists.size();
        }else{
            return filters.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (filters == null){
            return menu_lists.get(position);
        }else{
            return filters.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so row ids change after each filter pass.
        return position;
    }

    public class ViewHolder{
        TextView txt_nomi, txt_narxi;
        ImageView image_skidka;
    }


    @Override
    public Filter getFilter() {

        // The filter is created once and reused, so repeated getFilter calls share one instance.
        if (customFilter == null){
            customFilter = new CustomFilter();
        }
        return customFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layout, null);
            holder.txt_nomi = convertView.findViewById(R.id.txt_nomi);
            holder.txt_narxi = convertView.findViewById(R.id.txt_narxi);
            holder.image_skidka = convertView.findViewById(R.id.image_skidka);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // This reads menu_lists, not filters; after a filter pass both hold the same list, so
        // positions agree with getCount.
        Tovar_list menu_list = menu_lists.get(position);

        holder.txt_nomi.setText(menu_list.getNomi());

        // An empty price shows "0". A price the formatter throws on is passed to
        // Reg_oyna.XATOLIK_YOZISH and shown unformatted.
        if (!menu_list.getNarxi().equals("")){
            try {
                holder.txt_narxi.setText(Decimal_formatter.getDecimalFormattedString(menu_list.getNarxi()));
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                holder.txt_narxi.setText(menu_list.getNarxi());
            }
        }else{
            holder.txt_narxi.setText("0");
        }


        // A reused row first loses the discount background of the item it showed before.
        holder.image_skidka.setBackgroundResource(0);
        // An old-discount flag of "1" gives the alizarin colour. It is checked before the next
        // flag, so a Skidka of "1" overrides it with the item_orqa_kok drawable.
        if (menu_list.getSkidka_eski().equals("1")){
            holder.image_skidka.setBackgroundResource(R.color.fbutton_color_alizarin);
        }


        if (menu_list.getSkidka() != null){
            if (menu_list.getSkidka().equals("1")){ // "Skidka" gi belgi qo'yib berib kelyapti
                holder.image_skidka.setBackgroundResource(R.drawable.item_orqa_kok);
            }
        }

        return convertView;
    }


    class CustomFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() > 0){
                // The name and the query are both upper-cased, which makes this a case-insensitive
                // substring test. For example, query "ab" becomes "AB" and matches "Kabel" through
                // "KABEL".
                String constraint2 = constraint.toString().toUpperCase();

                ArrayList<Tovar_list> topilgan = new ArrayList<>();

                // Called on a worker thread, so this only reads temp_array and builds a new list;
                // the shown lists stay untouched until publishResults.
                for (int i = 0; i<temp_array.size();i++){
                    if (temp_array.get(i).getNomi().toUpperCase().contains(constraint2)){
                        topilgan.add(temp_array.get(i));
                    }
                }

                results.count = topilgan.size();
                results.values = topilgan;

            }else{
                // Null or empty text returns the full list unchanged.
                results.count = temp_array.size();
                results.values = temp_array;
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the adapter reads menu_lists and filters from here on.
            menu_lists = (ArrayList<Tovar_list>) results.values;
            // An empty query sets filters back to null, so getCount again reads menu_lists, which
            // is now the full list.
            filters = (constraint != null && constraint.length() > 0) ? menu_lists : null;
            notifyDataSetChanged();
        }
    }
}
