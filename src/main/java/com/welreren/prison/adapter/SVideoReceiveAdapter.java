/*
 * Lists received DSVideo entries as numbered rows with pname, creation time, a read marker and the
 * getLastTime value, and reports play taps to OnReceiveClickListener. The row layout's delete
 * button and send layout are hidden on every bind. Rows alternate between two grey backgrounds.
 * Views are recycled through a ViewHolder kept in the tag.
 */
package com.welreren.prison.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DSVideo;

import java.util.ArrayList;
import java.util.List;

public class SVideoReceiveAdapter extends BaseAdapter {
    private List<DSVideo> mNicks;
    private Activity mContext;
    private OnReceiveClickListener onReceiveClickListener;
    public SVideoReceiveAdapter(Activity context, ArrayList<DSVideo> nicks, OnReceiveClickListener onReceiveClickListener) {
        mContext = context;
        this.onReceiveClickListener=onReceiveClickListener;
        mNicks = nicks;
    }
    /**
     * Accepts any List, unlike the constructor's ArrayList, and only swaps the reference, so
     * notifyDataSetChanged is still needed.
     */
    public void setList(List<DSVideo> nicks) {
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
        TextView date;
        TextView number;
        TextView name;
        TextView count;
        View play;
        View delete;
        View read;
        View bg;
        View sendLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.svideo_item, null);
            holder = new ViewHolder();
            holder.number=convertView.findViewById(R.id.number);
            holder.name = convertView.findViewById(R.id.name);
            holder.date = convertView.findViewById(R.id.date);
            holder.read=convertView.findViewById(R.id.read);
            holder.play=convertView.findViewById(R.id.play);
            holder.delete=convertView.findViewById(R.id.delete);
            holder.count=convertView.findViewById(R.id.count);
            holder.bg=convertView.findViewById(R.id.bg);
            holder.sendLayout=convertView.findViewById(R.id.sendLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DSVideo dsVideo=mNicks.get(position);
        // Numbering is one-based: position 0 shows "1".
        holder.number.setText(""+(position+1));
        holder.name.setText(dsVideo.getPname());
        holder.date.setText(dsVideo.getCreateTime());
        holder.sendLayout.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not a
        // video is read.
        holder.read.setVisibility(dsVideo.isRead()?View.VISIBLE:View.INVISIBLE);
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onReceiveClickListener!=null){
                    onReceiveClickListener.OnReceivePlay(dsVideo);
                }
            }
        });
        // Concatenating with "" turns the value into text before it is set, whatever type
        // getLastTime returns.
        holder.count.setText(""+dsVideo.getLastTime());
        holder.delete.setVisibility(View.GONE);
        // Even positions get the lighter #EDEDED and odd ones the darker #D4D4D4, which stripes
        // the rows; both branches set a colour, so recycled rows come out right.
        if(position%2==0){
            holder.bg.setBackgroundColor(Color.parseColor("#EDEDED"));
        }else {
            holder.bg.setBackgroundColor(Color.parseColor("#D4D4D4"));
        }
        return convertView;
    }

    public interface OnReceiveClickListener{
        void OnReceivePlay(DSVideo dsVideo);
    }
}
