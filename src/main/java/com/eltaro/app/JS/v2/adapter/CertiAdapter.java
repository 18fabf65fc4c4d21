/*
 * Adapts a list of certificate image URLs into one item_certi cell each. Picasso loads every image
 * and shows pic_user when loading fails.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltaro.app.JS.v2.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Read-only grid of certificate pictures loaded from their URLs.
 */
public class CertiAdapter extends BaseAdapter {
    private List<String> mList;
    private Context mContext;

    public CertiAdapter(List<String> list, Context context) {
        // Keeps the caller's list itself rather than a copy, so changes to it appear after
        // notifyDataSetChanged.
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
        if (convertView == null) {
            // A cell is inflated only when no recycled view is given. A recycled cell is loaded
            // again, and Picasso replaces any earlier request on the same ImageView.
            convertView = View.inflate(mContext, R.layout.item_certi, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_certi);
        Picasso.with(mContext).load(mList.get(position)).error(R.drawable.pic_user).into(image);
        return convertView;
    }
}
