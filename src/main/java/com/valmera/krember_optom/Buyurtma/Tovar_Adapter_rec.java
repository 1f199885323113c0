/*
 * Shows a fixed list of Tovar_list items in a RecyclerView with the tovar_item layout, using the
 * same row rules as TovarQidirishAdaptr but without a search. Each row shows the name, the
 * formatted price, a discount background and the basket count. A tap reports the row position to
 * the ItemClickListener given to the constructor. The adapter holds the caller's list by
 * reference, so the caller's later changes appear after a notify call.
 */
package com.valmera.krember_optom.Buyurtma;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmera.krember_optom.Decimal_formatter;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;

import java.util.ArrayList;

public class Tovar_Adapter_rec extends RecyclerView.Adapter<Tovar_Adapter_rec.ViewHolder> {
    ArrayList<Tovar_list> menu_lists;
    Context context;
    String huquqi;
    ItemClickListener itemClickListener;

    public Tovar_Adapter_rec(Context context, ArrayList<Tovar_list> menu_lists, String huquqi, ItemClickListener itemClickListener) {
        this.menu_lists = menu_lists;
        this.context = context;
        this.huquqi = huquqi;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Tovar_Adapter_rec.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tovar_item,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Tovar_Adapter_rec.ViewHolder holder, int position) {
        // position indexes the constructor's list directly, matching getItemCount.
        Tovar_list tovar_list = menu_lists.get(position);
        holder.txt_nomi.setText(tovar_list.getNomi());

        // An empty price shows "0"; a formatter exception is logged and the raw text is shown.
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

        // Skidka is tested after this, so its background wins when both flags are "1".
        if(tovar_list.getSkidka_eski().equals("1")){
            holder.image_skidka.setBackgroundResource(R.color.fbutton_color_alizarin);
        }

        if ((tovar_list.getSkidka() != null) && (tovar_list.getSkidka().equals("1"))){
            holder.image_skidka.setBackgroundResource(R.drawable.item_orqa_kok);
        }

        // A null count hides the badge; any other value is shown as text.
        if(tovar_list.getKorzina_soni()!=null){
            holder.image_korzina.setVisibility(View.VISIBLE);
            holder.image_korzina.setText(tovar_list.getKorzina_soni());
        } else {
            holder.image_korzina.setVisibility(View.GONE);
        }
        // Rows are never recycled, so the conditional backgrounds cannot leak onto another item.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return menu_lists.size();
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
            // Clicks on a holder with a negative adapter position, such as a row being removed,
            // are ignored.
            if(getAdapterPosition() >=0 ){
                itemClickListener.onItemClick(view,getAdapterPosition());
            }

        }

    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
