/*
 * Binds DSifa records into sifa_item rows showing name, phone, a joined address and content.
 * getView inflates a row only when no recycled view is given, keeps its child views in a
 * ViewHolder stored as the tag, and colors rows alternately by position.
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
import com.welreren.prison.dto.sifa.DSifa;

import java.util.ArrayList;
import java.util.List;

public class SifaAdapter extends BaseAdapter {
    /**
     * Must not be null; size() and get() are called on it directly.
     */
    private List<DSifa> mNicks;
    private Activity mContext;

    public SifaAdapter(Activity mContext, ArrayList<DSifa> mNicks) {
        this.mContext = mContext;
        this.mNicks = mNicks;
    }

    /**
     * Replaces the list without notifying; call notifyDataSetChanged afterwards to redraw.
     */
    public void setList(List<DSifa> mNicks) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sifa_item, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.name);
            holder.phone = convertView.findViewById(R.id.phone);
            holder.address = convertView.findViewById(R.id.address);
            holder.content = convertView.findViewById(R.id.content);
            holder.bg = convertView.findViewById(R.id.bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DSifa sifa = mNicks.get(position);
        holder.name.setText(sifa.getName());
        holder.phone.setText(sifa.getPhone());
        // Joins province, city and address with single spaces; string concatenation prints a null
        // part as "null".
        holder.address.setText(sifa.getProvince() + " " + sifa.getCity() + " " + sifa.getAddress());
        holder.content.setText(sifa.getContent());
        // Even positions get the first background color and odd ones the second, giving striped
        // rows.
        if (position % 2 == 0) {
            holder.bg.setBackgroundColor(Color.parseColor("#EDEDED"));
        } else {
            holder.bg.setBackgroundColor(Color.parseColor("#D4D4D4"));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView phone;
        TextView address;
        TextView content;
        View bg;
    }

}
