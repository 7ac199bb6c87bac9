/*
 * Binds DImage items into rows with picture, name, hot count and price, in one of two modes set by
 * dimagesdata. When dimagesdata is null each row offers buy and show buttons. Otherwise each row
 * shows a check mark, filled when the image's id is among dimagesdata's use ids, plus a full
 * button. Each click is passed, with the row's DImage, to the OnImageClickListener if one is set.
 * A ViewHolder kept in the view tag lets recycled rows skip the view lookups.
 */
package com.welreren.prison.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DImage;
import com.welreren.prison.dto.DImages;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    private ArrayList<DImage> mNicks;
    private Context mContext;
    private OnImageClickListener onImageClickListener;
    /**
     * Null selects buy mode; a non-null value selects check mode and supplies the ids drawn as
     * checked.
     */
    private DImages dimagesdata;
    public ImageAdapter(Context context, ArrayList<DImage> nicks, OnImageClickListener onImageClickListener, DImages dimagesdata) {
        mContext = context;
        this.dimagesdata=dimagesdata;
        mNicks = nicks;
        this.onImageClickListener=onImageClickListener;
    }
    /**
     * Replaces the list and the mode together without notifying; the list redraws once
     * notifyDataSetChanged is called.
     */
    public void setList(ArrayList<DImage> nicks,DImages dimagesdata) {
        this.dimagesdata=dimagesdata;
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
        SimpleDraweeView image;
        TextView name;
        TextView hot;
        TextView price;
        View image_buy;
        View image_show;
        ImageView use_check;
        View full_btn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.image_item2, null);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.image);
            holder.name=convertView.findViewById(R.id.name);
            holder.hot=convertView.findViewById(R.id.hot);
            holder.price=convertView.findViewById(R.id.price);
            holder.image_buy=convertView.findViewById(R.id.image_buy);
            holder.image_show=convertView.findViewById(R.id.image_show);
            holder.use_check=convertView.findViewById(R.id.use_check);
            holder.full_btn=convertView.findViewById(R.id.full_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DImage dImage=mNicks.get(position);
        // The image string is parsed into a Uri for the drawee view.
        holder.image.setImageURI(Uri.parse(dImage.getImage()));
        holder.name.setText("名称:"+dImage.getName());
        holder.hot.setText("热度:"+dImage.getHot());
        holder.price.setText("价格:"+dImage.getPrice());
        // All four controls get their visibility set in both branches, so a row recycled from the
        // other mode never keeps stale buttons.
        if(dimagesdata==null){
            holder.use_check.setVisibility(View.GONE);
            holder.full_btn.setVisibility(View.GONE);
            holder.image_buy.setVisibility(View.VISIBLE);
            holder.image_show.setVisibility(View.VISIBLE);
            holder.image_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onImageClickListener!=null){
                        onImageClickListener.OnBuy(dImage);
                    }
                }
            });
            holder.image_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onImageClickListener!=null){
                        onImageClickListener.OnShow(dImage);
                    }
                }
            });

        }else{
            // The check state is worked out again on every bind from getUseids(), so once the
            // caller changes that collection a redraw updates the marks.
            if(dimagesdata.getUseids().contains(dImage.getId())){
                holder.use_check.setImageResource(R.drawable.radio_check);
            }else{
                holder.use_check.setImageResource(R.drawable.radio_normal);
            }
            holder.use_check.setVisibility(View.VISIBLE);
            holder.image_buy.setVisibility(View.GONE);
            holder.full_btn.setVisibility(View.VISIBLE);
            holder.image_show.setVisibility(View.GONE);
            // Tapping the check only reports the image; the adapter itself does not change the
            // checked state.
            holder.use_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onImageClickListener!=null){
                        onImageClickListener.OnCheck(dImage);
                    }
                }
            });
            holder.full_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onImageClickListener!=null){
                        onImageClickListener.OnFull(dImage);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * OnCheck and OnFull fire only in check mode, and OnBuy and OnShow only in buy mode.
     */
    public interface OnImageClickListener{
        void OnCheck(DImage dImage);
        void OnFull(DImage dImage);
        void OnBuy(DImage dImage);
        void OnShow(DImage dImage);
    }
}
