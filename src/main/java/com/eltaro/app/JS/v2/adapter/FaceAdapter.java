/*
 * Lists work-experience entries in an editable row layout, each showing start time, address and
 * department. Each row also has a delete image whose drawable is the entry's img resource id.
 * Tapping that image removes the entry, redraws the list and shows a short toast. Rows are
 * recycled through the ViewHolder kept in the view tag.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.Experience;

import java.util.ArrayList;
import java.util.List;

public class FaceAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Experience> mDatas;

    public FaceAdapter(Context context, List<Experience> data) {
        mContext = context;
        // The cast requires the caller to pass an ArrayList, or a ClassCastException is thrown. A
        // null list passes the cast, and getCount then reports 0.
        mDatas = (ArrayList<Experience>) data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder handler;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.personage_work_experience_item_edit,
                    parent, false);
            handler = new ViewHolder();
            handler.time = (TextView) convertView.findViewById(R.id.time);
            handler.address = (TextView) convertView.findViewById(R.id.address);
            handler.dept = (TextView) convertView.findViewById(R.id.dept);
            handler.del = (ImageView) convertView.findViewById(R.id.del);
            convertView.setTag(handler);
        } else {
            handler = (ViewHolder) convertView.getTag();
        }
        Experience data = mDatas.get(position);
        handler.time.setText(data.stime);
        handler.address.setText(data.address);
        handler.dept.setText(data.dept);
        // img is used as a drawable resource id.
        handler.del.setImageResource(data.img);

        // The listener is set on every bind, so it uses this row's current position. After a
        // removal, later entries shift down by one on the redraw.
        handler.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry from the same list object the caller passed in, then redraws.
                mDatas.remove(position);
                notifyDataSetChanged();
                Toast.makeText(mContext, "删除", Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView time, address, dept;
        ImageView del;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }
}
