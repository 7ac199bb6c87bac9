/*
 * Binds DCard items into list rows showing the money and zeng amounts and an image, and passes a
 * tap on a row's chong button to the OnChongClick callback along with that row's card. Rows are
 * recycled through a ViewHolder stored in the view tag, so each bind resets text, visibility and
 * listener.
 */
package com.welreren.prison.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DCard;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.List;

public class CardAdapter extends BaseAdapter {
    private List<DCard> mNicks;
    private Activity mContext;
    private OnChongClick onChongClick;
    /**
     * "#.00" drops the integer zero for values below one, and getView puts it back.
     */
    private DecimalFormat df=new DecimalFormat("#.00");
    public CardAdapter(Activity context, List<DCard> nicks,OnChongClick onChongClick) {
        mContext = context;
        mNicks = nicks;
        this.onChongClick=onChongClick;
    }
    /**
     * Only replaces the list reference; rows refresh once notifyDataSetChanged is called.
     */
    public void setList(List<DCard> nicks) {
        mNicks = nicks;
    }
    @Override
    public int getCount()
    {
        return mNicks.size();
    }

    @Override
    public Object getItem(int position) {
        return mNicks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView money;
        TextView zeng;
        SimpleDraweeView image;
        View chong_btn;
        View zeng_layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.card_item, null);
            holder = new ViewHolder();
            holder.money = convertView.findViewById(R.id.money);
            holder.zeng=convertView.findViewById(R.id.zeng);
            holder.zeng_layout=convertView.findViewById(R.id.zeng_layout);
            holder.image=convertView.findViewById(R.id.image);
            holder.chong_btn=convertView.findViewById(R.id.chong_btn);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        final DCard dCard=mNicks.get(position);
        String money=df.format(dCard.getMoney())+"元";
        // For example, 0.5 formats as ".50" and 0 as ".00"; prepending "0" gives "0.50元" and
        // "0.00元".
        if(money.startsWith(".")){
            money="0"+money;
        }
        holder.money.setText(money);
        String zeng=df.format(dCard.getZeng())+"元";
        if(zeng.startsWith(".")){
            zeng="0"+zeng;
        }
        holder.zeng.setText(zeng);
        // The zeng row is hidden for zero or negative values, and visibility is set in both
        // branches so a recycled row never keeps the previous card's state.
        if(dCard.getZeng()>0){
            holder.zeng_layout.setVisibility(View.VISIBLE);
        }else{
            holder.zeng_layout.setVisibility(View.GONE);
        }
        holder.image.setImageURI(dCard.getImage());
        // The listener is replaced on every bind so a recycled button reports the card now at this
        // position.
        holder.chong_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onChongClick!=null){
                    onChongClick.OnChong(dCard);
                }
            }
        });
        return convertView;
    }
    public interface OnChongClick{
        void OnChong(DCard dCard);
    }
}
