/*
 * Binds a list of DPrisoner to recycled rows with a perid text and a checkbox. The checkbox only
 * shows the item's stored check flag. Changing that flag and refreshing is left to the activity.
 * Like InfoAdapter, it caches views in a ViewHolder tag and uses the position as the id.
 */
package com.welreren.prison.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.prisoner.DPrisoner;

import java.util.List;

/**
 * One DPrisoner per row with its checked state. Selection itself is handled by the activity.
 */
public class PrisonerAdapter extends BaseAdapter {
    private List<DPrisoner> mList;
    private Activity mContext;

    public PrisonerAdapter(Activity mContext, List<DPrisoner> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * Only swaps the list; the caller calls notifyDataSetChanged.
     */
    public void setList(List<DPrisoner> mList) {
        // Held by reference; a changed check flag appears after notifyDataSetChanged.
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout params of prisoner_item are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.prisoner_item, null);
            holder = new ViewHolder();
            holder.perid = convertView.findViewById(R.id.perid);
            holder.check = convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DPrisoner prisoner = mList.get(position);
        holder.perid.setText(prisoner.getPerid());
        // The state is set on every bind, so a recycled row never keeps the previous item's tick.
        holder.check.setChecked(prisoner.isCheck());
        return convertView;
    }

    static class ViewHolder {
        TextView perid;
        CheckBox check;
    }
}
