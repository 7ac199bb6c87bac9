/*
 * Binds a list of DInfo to recycled list rows. Each row gets an image, a title and content text.
 * It uses a ViewHolder stored in the view's tag, so findViewById runs only when a row is first
 * inflated. The list reference is swapped by setList, and the adapter never changes the list's
 * contents.
 */
package com.welreren.prison.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welreren.prison.R;
import com.welreren.prison.dto.DInfo;

import java.util.List;

/**
 * One DInfo per row: image, title and content.
 */
public class InfoAdapter extends BaseAdapter {
    private List<DInfo> mList;
    private Activity mContext;

    public InfoAdapter(Activity mContext, List<DInfo> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * Only swaps the list; the caller calls notifyDataSetChanged.
     */
    public void setList(List<DInfo> mList) {
        // Also holds the new list by reference, so later changes to it show up on the next
        // refresh.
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
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // No parent is given to inflate, so the root layout params in info_item are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.info_item, null);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.image);
            holder.title = convertView.findViewById(R.id.title);
            holder.content = convertView.findViewById(R.id.content);
            // The holder rides on the view, and a recycled row reuses it through getTag.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DInfo info = mList.get(position);
        // Visibility is set both ways because a recycled row may have hidden its image for an
        // earlier item. An empty or null image hides the view.
        if (TextUtils.isEmpty(info.getImage())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // Fresco loads the image on its own pipeline, set up in MyApplication.
            holder.image.setImageURI(Uri.parse(info.getImage()));
        }
        holder.title.setText(info.getTitle());
        holder.content.setText(info.getContent());
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView content;
    }
}
