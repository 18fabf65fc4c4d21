/*
 * Adapts a list of Experience entries into item_experice rows that show address, dept, and start
 * and end joined by a dash. Recycled rows are reused through a ViewHolder kept in the view's tag.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.Experience;

import java.util.List;

/**
 * Read-only work experience rows: employer, position and "start - end".
 */
public class ExpericeAdapter extends BaseAdapter {
    private List<Experience> mList;
    private Context mContext;

    public ExpericeAdapter(List<Experience> list, Context context) {
        // Keeps the caller's list itself, so the adapter shows later changes once it is notified.
        mList = list;
        mContext = context;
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
        Experience item = mList.get(position);
        ViewHolder holder;
        // A new row looks up its three TextViews once and stores them in the tag, and a recycled
        // row takes them back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_experice, null);
            holder.address = (TextView) convertView.findViewById(R.id.tv_exper_address);
            holder.dept = (TextView) convertView.findViewById(R.id.tv_exper_dept);
            holder.time = (TextView) convertView.findViewById(R.id.tv_exper_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.address.setText(item.address);
        holder.dept.setText(item.dept);
        // String concatenation shows stime and etime exactly as stored, and a null value appears
        // as the text null.
        holder.time.setText(item.stime + " - " + item.etime);
        return convertView;
    }

    /**
     * Caches a row's views so that getView does not search the layout again.
     */
    private class ViewHolder {
        TextView address;
        TextView dept;
        TextView time;
    }
}
