/*
 * Uses the experience row layout plus a delete view. The adapter edits the caller's list in place,
 * so the screen that owns the list sees deletions without a callback. After each removal it
 * refreshes and recomputes the height of the hosting ListView.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.Experience;
import com.eltaro.app.JS.v2.util.CountHeight;

import java.util.List;

/**
 * Work experience rows on the edit screen. With flag true (the add form is closed) each row shows
 * a delete button that removes the entry from the caller's list, so a later save sends the list
 * without it; with flag false the rows are read-only.
 */
public class ExpericeEditAdapter extends BaseAdapter {
    private List<Experience> mList;
    private Context mContext;
    /**
     * Set only at construction, so switching between edit and read-only means building a new
     * adapter.
     */
    private boolean mFlag;

    public ExpericeEditAdapter(List<Experience> list, Context context, boolean flag) {
        mList = list;
        mContext = context;
        mFlag = flag;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Experience item = mList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_experice_edit, null);
            holder.address = (TextView) convertView.findViewById(R.id.tv_exper_address);
            holder.dept = (TextView) convertView.findViewById(R.id.tv_exper_dept);
            holder.time = (TextView) convertView.findViewById(R.id.tv_exper_time);
            holder.delete = convertView.findViewById(R.id.tv_exper_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.address.setText(item.address);
        holder.dept.setText(item.dept);
        holder.time.setText(item.stime + " - " + item.etime);
        // Visibility is set on every bind, so a recycled row never keeps another row's state.
        holder.delete.setVisibility(mFlag ? View.VISIBLE : View.GONE);
        // A new listener is attached on each bind and captures this call's position, so a recycled
        // row deletes the entry it now shows.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing by index shifts later entries down, and notifyDataSetChanged then
                // rebinds every row so their captured positions match again.
                mList.remove(position);
                notifyDataSetChanged();
                // The list is sized to its rows, so it shrinks with them.
                CountHeight.countH((ListView) parent);
            }
        });
        return convertView;
    }

    /**
     * Holds a row's views. delete is a plain View because only its visibility and clicks are used.
     */
    private class ViewHolder {
        TextView address;
        TextView dept;
        TextView time;
        View delete;
    }
}
