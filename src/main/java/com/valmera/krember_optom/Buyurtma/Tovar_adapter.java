/*
 * Feeds Tovar_list items to an AdapterView as a BaseAdapter and inflates the layout resource given
 * to the constructor for each new row. getView stores the row's child views in a ViewHolder kept
 * as the row's tag, so a reused row skips the id lookups. It then fills in the name, the formatted
 * price and the discount background. No basket count is shown here.
 */
package com.valmera.krember_optom.Buyurtma;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmera.krember_optom.Decimal_formatter;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;

import java.util.ArrayList;

public class Tovar_adapter extends BaseAdapter {
    Context context;
    ArrayList<Tovar_list> menu_lists;
    private int layout;
    String huquqi;
    public Tovar_adapter(Context context, int layout, ArrayList<Tovar_list> menu_lists, String huquqi) {
        this.context = context;
        this.menu_lists = menu_lists;
        // The layout must contain txt_nomi, txt_narxi and image_skidka, because getView looks them
        // up by id.
        this.layout = layout;
        this.huquqi = huquqi;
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
        // The position also serves as the id.
        return i;
    }
    public class ViewHolder{
        TextView txt_nomi,txt_narxi;
        ImageView image_skidka;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();

        // A null view means a new row, which is inflated and its views cached; otherwise the
        // holder comes from the tag set when the row was first made.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(layout, null);

            viewHolder.txt_nomi = view.findViewById(R.id.txt_nomi);
            viewHolder.txt_narxi = view.findViewById(R.id.txt_narxi);
            viewHolder.image_skidka= view.findViewById(R.id.image_skidka);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Tovar_list tovar_list = menu_lists.get(i);
        viewHolder.txt_nomi.setText(tovar_list.getNomi());

        // An empty price shows "0"; a formatter failure is logged and the raw text is shown.
        if(!tovar_list.getNarxi().equals("")){
            try{
                viewHolder.txt_narxi.setText(Decimal_formatter.getDecimalFormattedString(tovar_list.getNarxi()));

            }catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
                viewHolder.txt_narxi.setText(tovar_list.getNarxi());
            }
        }else {
            viewHolder.txt_narxi.setText("0");
        }

        // A reused row first loses the discount background of the item it showed before.
        viewHolder.image_skidka.setBackgroundResource(0);
        if(tovar_list.getSkidka_eski().equals("1")){
            viewHolder.image_skidka.setBackgroundResource(R.color.fbutton_color_alizarin);
        }

        // Checked after Skidka_eski, so this background wins when both flags are "1".
        if ((tovar_list.getSkidka() != null) && (tovar_list.getSkidka().equals("1"))){
                viewHolder.image_skidka.setBackgroundResource(R.drawable.item_orqa_kok);
        }

        return view;
    }
}
