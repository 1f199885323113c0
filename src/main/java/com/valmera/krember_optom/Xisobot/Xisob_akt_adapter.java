/*
 * Binds the Xisob_akt_list rows of a list to a ListView, with one inflated row layout per item
 * showing the nomi, debit and kredit text. The adapter stores the list reference it is given, so
 * whoever owns the list changes it and then calls notifyDataSetChanged to refresh. getView
 * inflates the layout only when no recycled view is passed in. It caches the three TextViews in a
 * ViewHolder set as the view's tag, and later calls read them back from there.
 */
package com.valmera.krember_optom.Xisobot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmera.krember_optom.R;

import java.util.ArrayList;

public class Xisob_akt_adapter extends BaseAdapter {
    Context context;
    private int layout;
    ArrayList<Xisob_akt_list> menu_lists;
    
    public Xisob_akt_adapter(Context context, int layout,ArrayList<Xisob_akt_list> menu_lists) {
        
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
        // The position doubles as the id, so an item's id stays the same only while the list order
        // is unchanged.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder = new ViewHolder();
        
        if (convertView == null){
            
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layout, null);
            
            // The layout given to the constructor must contain these three ids; a missing one
            // leaves that holder field null, and the setText calls below then throw.
            holder.txt_nomi = convertView.findViewById(R.id.txt_nomi);
            holder.txt_debit = convertView.findViewById(R.id.txt_debit);
            holder.txt_kredit = convertView.findViewById(R.id.txt_kredit);

            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        
        }
        // Called for every bind, fresh or recycled, so each row always shows the current item at
        // this position.
        Xisob_akt_list menu_list = menu_lists.get(position);
            
        holder.txt_nomi.setText(menu_list.getNomi());
        holder.txt_kredit.setText(menu_list.getKredit());
        holder.txt_debit.setText(menu_list.getDebit());
        return convertView;
        
    }
    public class ViewHolder {
        TextView txt_nomi;
        TextView txt_debit;
        TextView txt_kredit;

    }

}
