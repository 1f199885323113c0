/*
 * Lists Tovar_list items in a RecyclerView and narrows them by a name search through getFilter.
 * The constructor stores the caller's list as both menu_lists, the rows shown, and temp_array, the
 * source that every search scans. A search builds a new list of matches on the filter's worker
 * thread. publishResults then makes that list the shown list and sets filters, which getItemCount
 * and getItem consult first. Clicks report the adapter position, which refers to whichever list is
 * currently shown.
 */
package com.valmera.krember_optom.Buyurtma;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmera.krember_optom.Decimal_formatter;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;

import java.util.ArrayList;

public class TovarQidirishAdaptr extends RecyclerView.Adapter<TovarQidirishAdaptr.ViewHolder> implements Filterable {
    private int layout;
    ArrayList<Tovar_list> menu_lists;
    /**
     * Source for every search; it is assigned only in the constructor, so each query starts from
     * the full list and not from the previous matches.
     */
    ArrayList<Tovar_list> temp_array;
    Context context;
    String huquqi;

    ItemClickListener itemClickListener;
    // data is passed into the constructor
    public TovarQidirishAdaptr(Context context, ArrayList<Tovar_list> data, String huquqi, ItemClickListener itemClickListener) {
        this.context = context;
        this.menu_lists = data;
        this.itemClickListener = itemClickListener;
        temp_array = data;
        this.huquqi = huquqi;
    }

    // inflates the row layout from xml when needed

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tovar_item,parent,false);

        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Indexes menu_lists, which publishResults keeps equal to filters while a query is active,
        // so positions agree with getItemCount.
        Tovar_list tovar_list = menu_lists.get(position);
        holder.txt_nomi.setText(tovar_list.getNomi());

        // An empty price is shown as "0"; if the formatter throws, the error is logged and the raw
        // price text is shown instead.
        if(!tovar_list.getNarxi().equals("")){
            try{
                holder.txt_narxi.setText(Decimal_formatter.getDecimalFormattedString(tovar_list.getNarxi()));
            }catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
                holder.txt_narxi.setText(tovar_list.getNarxi());
            }
        }else {
            holder.txt_narxi.setText("0");
        }

        // Skidka is tested second, so its background replaces the Skidka_eski one when both are
        // "1".
        if(tovar_list.getSkidka_eski().equals("1")){
            holder.image_skidka.setBackgroundResource(R.color.fbutton_color_alizarin);
        }

        if ((tovar_list.getSkidka() != null) && (tovar_list.getSkidka().equals("1"))){
                holder.image_skidka.setBackgroundResource(R.drawable.item_orqa_kok);
        }

        // A null basket count hides the badge; any non-null text, even "0", shows it.
        if(tovar_list.getKorzina_soni()!=null){
            holder.image_korzina.setVisibility(View.VISIBLE);
            holder.image_korzina.setText(tovar_list.getKorzina_soni());
        } else {
            holder.image_korzina.setVisibility(View.GONE);
        }
        // Holders are not recycled, so the backgrounds that are set only in the branches above
        // never carry over to another item.
        holder.setIsRecyclable(false);
    }


    // total number of rows
    @Override
    public int getItemCount() {

        // filters is null while no query is active; after a non-empty query it holds the matches.
        if (filters == null) {
            return  menu_lists.size();

        } else {
            return filters.size();
        }
    }

    public Object getItem(int i) {

        if (filters == null) {
            return  menu_lists.get(i);

        } else {
            return filters.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids change when a search reorders or narrows the list.
        return i;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView txt_nomi,txt_narxi;
        ImageView image_skidka;
        TextView image_korzina;
        ViewHolder(View itemView) {
            super(itemView);
            txt_nomi = itemView.findViewById(R.id.txt_nomi);
            txt_narxi = itemView.findViewById(R.id.txt_narxi);
            image_skidka = itemView.findViewById(R.id.image_skidka);
            image_korzina = itemView.findViewById(R.id.image_korzina);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is negative (RecyclerView.NO_POSITION) when the holder has no
            // place in the current data, such as during a change, and such clicks are dropped.
            if(getAdapterPosition() >=0 ){
                itemClickListener.onItemClick(view,getAdapterPosition());
            }

        }

    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }



    ArrayList<Tovar_list> filters = null;
    CustomFilter customFilter;

    @Override
    public Filter getFilter() {

        // One filter is created on first use and reused for every query.
        if (customFilter == null) {
            customFilter = new CustomFilter();

        }
        return customFilter;
    }


    class CustomFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Both sides are upper-cased with the default locale before a substring test; for
            // example "cola" becomes "COLA" and matches "Coca-Cola 1L". A null or empty query
            // returns temp_array itself.
            if (constraint != null && constraint.length() > 0) {
                constraint = constraint.toString().toUpperCase();

                ArrayList<Tovar_list> topilgan = new ArrayList<>();
                for (int i = 0; i < temp_array.size(); i++) {

                    if (temp_array.get(i).getNomi().toUpperCase().contains(constraint)) {
                        topilgan.add(temp_array.get(i));
                    }

                }

                results.count = topilgan.size();
                results.values = topilgan;

            } else {
                results.count = temp_array.size();
                results.values = temp_array;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list with the result, here on the UI thread; temp_array keeps the
            // source for the next search. filters is null again once the query is empty.
            menu_lists = (ArrayList<Tovar_list>) results.values;
            filters = (constraint != null && constraint.length() > 0) ? menu_lists : null;
            notifyDataSetChanged();
        }


    }
}
