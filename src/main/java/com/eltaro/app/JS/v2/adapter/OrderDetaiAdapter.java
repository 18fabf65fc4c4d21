/*
 * Adapts OrderDetail entries into item_order_detai rows. Both the project and time texts are
 * parsed as HTML on every bind, and a ViewHolder in the tag serves recycled rows.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.OrderDetail;

import java.util.List;

/**
 * Rows of an order's projects: the project on the left and its time and price on the right. Both
 * texts may hold <font> HTML (the total row does).
 */
public class OrderDetaiAdapter extends BaseAdapter {
    private List<OrderDetail> mList;
    private Context mContext;

    public OrderDetaiAdapter(List<OrderDetail> list, Context context) {
        // Keeps the caller's list itself, so changes show after notifyDataSetChanged.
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
        OrderDetail item = mList.get(position);
        ViewHolder holder;
        // Both TextViews are looked up once per inflated row and kept in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_order_detai, null);
            holder.project = (TextView) convertView.findViewById(R.id.tv_order_project);
            holder.time = (TextView) convertView.findViewById(R.id.tv_order_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Plain text without markup shows unchanged, while font tags change its look; for example,
        // <font color='red'>30</font> shows 30 in red.
        holder.project.setText(android.text.Html.fromHtml(item.project));
        holder.time.setText(android.text.Html.fromHtml(item.time));
        return convertView;
    }

    /**
     * Caches the two TextViews of a row.
     */
    private class ViewHolder {
        TextView project;
        TextView time;
    }
}
