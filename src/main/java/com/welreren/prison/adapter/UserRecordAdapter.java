/*
 * Shows DUserRecord entries as userrecord_item rows with a name, an amount, a shortened creation
 * time, a connected label and a duration. getView inflates a row only when no recycled view is
 * given and caches its views in a ViewHolder tag. The two date formats turn the stored timestamp
 * text into a shorter display form, and changeTime turns an int into a minutes:seconds string.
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
import com.welreren.prison.dto.user.DUserRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UserRecordAdapter extends BaseAdapter {
    /**
     * Must not be null; size() and get() are called on it directly.
     */
    private List<DUserRecord> mNicks;
    private Activity mContext;
    /**
     * Parse pattern the stored creation time must match; created once per adapter and reused for
     * every row.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Display pattern that drops the year and seconds.
     */
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM-dd HH:mm");

    public UserRecordAdapter(Activity mContext, ArrayList<DUserRecord> mNicks) {
        this.mContext = mContext;
        this.mNicks = mNicks;
    }

    /**
     * Replaces the list without notifying; call notifyDataSetChanged afterwards to redraw.
     */
    public void setList(List<DUserRecord> mNicks) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows are inflated and searched once; recycled rows get their holder back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.userrecord_item, null);
            holder = new ViewHolder();

            holder.pname = convertView.findViewById(R.id.pname);
            holder.money = convertView.findViewById(R.id.money);
            holder.createTime = convertView.findViewById(R.id.createTime);
            holder.connect = convertView.findViewById(R.id.connect);
            holder.time = convertView.findViewById(R.id.time);
            holder.bg = convertView.findViewById(R.id.bg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DUserRecord savebox = mNicks.get(position);
        holder.pname.setText(savebox.getPname());
        // Parses with the full pattern, then reformats with the short one; on a ParseException the
        // trace is printed and this call leaves the createTime text as it was.
        try {
            holder.createTime.setText(simpleDateFormat2.format(simpleDateFormat.parse(savebox.getCreateTime())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Shows "接通" when isConnect() is true and "未接通" otherwise.
        holder.connect.setText(savebox.isConnect() ? "接通" : "未接通");
        holder.time.setText(changeTime(savebox.getTime()));
        // A zero amount is written as plain "0"; any other amount uses its string form from
        // concatenation.
        if (savebox.getMoney() == 0) {
            holder.money.setText("0");
        } else {
            holder.money.setText(savebox.getMoney() + "");
        }
        // Even positions get the first background color and odd ones the second.
        if (position % 2 == 0) {
            holder.bg.setBackgroundColor(Color.parseColor("#EDEDED"));
        } else {
            holder.bg.setBackgroundColor(Color.parseColor("#D4D4D4"));
        }
        return convertView;
    }

    /**
     * Integer division by 60 gives the minutes and the remainder is padded to two digits: 125
     * gives "2:05", 600 gives "10:00". Minutes are not capped, so 3700 gives "61:40".
     */
    private String changeTime(int time) {
        int m = time / 60;
        String ss = (time % 60) + "";
        if (ss.length() == 1) {
            ss = "0" + ss;
        }
        return m + ":" + ss;
    }

    static class ViewHolder {
        TextView pname;
        TextView money;
        TextView createTime;
        TextView connect;
        View bg;
        TextView time;
    }
}
