/*
 * Binds a list of DSVideo items into svideo_item rows for a list view and passes row button taps
 * to one OnSendClickListener. getView inflates a row only when no recycled view is given, caches
 * its child views in a ViewHolder kept as the view's tag, then fills the row from the item at that
 * position. Items with an empty create time show a send area in place of a date, while play and
 * delete work on every row. Each tap hands the bound DSVideo to the listener; with a null
 * listener, taps do nothing.
 */
package com.welreren.prison.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DSVideo;

import java.util.ArrayList;
import java.util.List;

public class SVideoSendAdapter extends BaseAdapter {
    /**
     * Must not be null, since getCount and getView call size() and get() on it directly; the
     * adapter keeps the caller's list itself.
     */
    private List<DSVideo> mNicks;
    private Activity mContext;
    private OnSendClickListener onSendClickListener;


    public SVideoSendAdapter(Activity mContext, ArrayList<DSVideo> mNicks, OnSendClickListener onSendClickListener) {
        this.mContext = mContext;
        this.onSendClickListener = onSendClickListener;
        this.mNicks = mNicks;
    }

    /**
     * Swaps the backing list only; the list view shows the new rows after notifyDataSetChanged is
     * called, which this method does not do.
     */
    public void setList(List<DSVideo> mNicks) {
        this.mNicks = mNicks;
    }

    ;

    @Override
    public int getCount() {
        return this.mNicks.size();
    }

    @Override
    public Object getItem(int position) {
        return mNicks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place rather than the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no row to recycle, so the layout is inflated and its children
        // looked up once; later binds get them back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.svideo_item, null);
            holder = new ViewHolder();
            holder.number = convertView.findViewById(R.id.number);
            holder.name = convertView.findViewById(R.id.name);
            holder.date = convertView.findViewById(R.id.date);
            holder.read = convertView.findViewById(R.id.read);
            holder.play = convertView.findViewById(R.id.play);
            holder.delete = convertView.findViewById(R.id.delete);
            holder.count = convertView.findViewById(R.id.count);
            holder.bg = convertView.findViewById(R.id.bg);

            holder.sendBtn = convertView.findViewById(R.id.sendBtn);
            holder.sendLayout = convertView.findViewById(R.id.sendLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DSVideo dsVideo = mNicks.get(position);
        // One-based row number: position 0 prints "1".
        holder.number.setText(position + 1 + "");
        holder.name.setText(dsVideo.getName());
        // TextUtils.isEmpty covers both null and "", so either case shows the send area instead of
        // the date.
        if (TextUtils.isEmpty(dsVideo.getCreateTime())) {
            holder.date.setVisibility(View.GONE);
            holder.sendLayout.setVisibility(View.VISIBLE);
            // Set again on every bind so a recycled row reports the item it now shows, captured in
            // the final dsVideo.
            holder.sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onSendClickListener != null) {
                        onSendClickListener.OnSend(dsVideo);
                    }
                }
            });
        } else {
            holder.date.setVisibility(View.VISIBLE);
            holder.sendLayout.setVisibility(View.GONE);
            holder.date.setText(dsVideo.getCreateTime());
        }


        // INVISIBLE keeps the marker's space, so rows keep the same layout whether the item is
        // read or not.
        holder.read.setVisibility(dsVideo.isRead() ? View.VISIBLE : View.INVISIBLE);
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSendClickListener != null) {
                    onSendClickListener.OnSendPlay(dsVideo);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSendClickListener != null) {
                    onSendClickListener.OnSendDelete(dsVideo);
                }
            }
        });
        // The count view is hidden on every row of this list.
        holder.count.setVisibility(View.GONE);
        // Striped rows: even positions (0, 2, …) get the first color, odd positions the second.
        if (position % 2 == 0) {
            holder.bg.setBackgroundColor(Color.parseColor("#EDEDED"));
        } else {
            holder.bg.setBackgroundColor(Color.parseColor("#D4D4D4"));
        }
        return convertView;
    }

    /**
     * Caches a row's child views so a reused row skips findViewById.
     */
    static class ViewHolder {
        TextView number;
        TextView name;
        TextView date;
        View read;
        View play;
        View delete;
        TextView count;
        View bg;
        View sendLayout;
        View sendBtn;
    }

    /**
     * Callbacks for a row's send, play and delete buttons; each gets the item bound to that row.
     */
    public interface OnSendClickListener {
        void OnSend(DSVideo dsVideo);

        void OnSendPlay(DSVideo dsVideo);

        void OnSendDelete(DSVideo dsVideo);
    }


}
