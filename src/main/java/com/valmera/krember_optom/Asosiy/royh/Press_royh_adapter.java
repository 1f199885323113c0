/*
 * Shows a list of Press_royh_list rows by name and narrows it to rows whose name contains the
 * typed text, ignoring case. temp_array holds the full list and menu_lists the shown one; the
 * filter reads the first and its result replaces the second, while filters marks whether a query
 * is active. getCount, getItem and getView read only the shown list, so rows change when
 * publishResults swaps it and calls notifyDataSetChanged.
 */
package com.valmera.krember_optom.Asosiy.royh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valmera.krember_optom.R;

import java.util.ArrayList;

public class Press_royh_adapter extends BaseAdapter implements Filterable {
    public class ViewHolder {
        TextView txt_nomi;
    }

    Context context;

    /**
     * Null while no query is active; after a non-empty query it refers to the same list as
     * menu_lists.
     */
    ArrayList<Press_royh_list> filters = null;
    CustomFilter customFilter;
    private int layout;

    /**
     * The constructor makes menu_lists and temp_array both refer to the caller's list itself, so
     * changes the caller makes to it appear here until a filter puts a new list in menu_lists.
     */
    ArrayList<Press_royh_list> menu_lists;
    ArrayList<Press_royh_list> temp_array;

    public Press_royh_adapter(Context context, int layout, ArrayList<Press_royh_list> reg_lists) {
        this.context = context;
        menu_lists = reg_lists;
        temp_array = reg_lists;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return filters == null ? menu_lists.size() : filters.size();
    }

    @Override
    public Press_royh_list getItem(int i) {
        return filters == null ? menu_lists.get(i) : filters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused, so every getFilter call returns the same instance.
        if (customFilter == null) {
            customFilter = new CustomFilter();
        }
        return customFilter;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        // A row view is inflated only when the list offers none to recycle; its TextView is looked
        // up once and kept in the tag, and a reused view reads it back from there.
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).
                    inflate(layout, null);

            viewHolder.txt_nomi = view.findViewById(R.id.txt_nomi);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Reads menu_lists, not filters; after publishResults both name the same list, and with no
        // query menu_lists is the full list, so the index always matches getCount.
        Press_royh_list press_royh_list = menu_lists.get(i);
        viewHolder.txt_nomi.setText(press_royh_list.getNomi());

        return view;
    }

    /**
     * As with android.widget.Filter, performFiltering runs on a worker thread and publishResults
     * runs on the UI thread. performFiltering only builds the result; publishResults puts it in
     * place, so the lists that getCount and getView read change only on the UI thread.
     */
    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // Null or empty text skips matching and hands back the full list, which is how
            // clearing the search restores every row.
            if (charSequence != null && charSequence.length() > 0) {
                // Both the query and each name are upper-cased, so matching ignores case: query
                // "ab" and name "Cabin" become "AB" and "CABIN", and the row is kept.
                charSequence = charSequence.toString().toUpperCase();
                ArrayList<Press_royh_list> natija = new ArrayList<>();

                for (int i = 0; i < temp_array.size(); i++) {
                    if (temp_array.get(i).getNomi().toUpperCase().contains(charSequence)) {
                        natija.add(temp_array.get(i));
                    }
                }
                filterResults.count = natija.size();
                filterResults.values = natija;
            } else {
                filterResults.count = temp_array.size();
                filterResults.values = temp_array;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // An empty query puts temp_array back as the shown list and clears filters; otherwise
            // both fields point at the new matches.
            menu_lists = (ArrayList<Press_royh_list>) filterResults.values;
            filters = charSequence != null && charSequence.length() > 0 ? menu_lists : null;
            notifyDataSetChanged();
        }
    }
}
