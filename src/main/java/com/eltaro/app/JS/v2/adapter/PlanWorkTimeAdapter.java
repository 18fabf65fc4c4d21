/*
 * Adapts a list of sc_setime slots into item_plan_work_time rows. The adapter never changes mList
 * itself, so the DeleteListener must remove the entry from the list given here and then notify.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;

import java.util.ArrayList;

import msg.protobuf.data.Op;

/**
 * Work-time slots for a SwipeListView. Each row shows "start:00 - end:00"; swiping reveals a
 * delete view beyond the row's width that hands the row's position to the DeleteListener.
 */
public class PlanWorkTimeAdapter extends BaseAdapter {

    /**
     * Receives the position of the row whose delete view was tapped, as an index into the list
     * given to the constructor.
     */
    public interface DeleteListener {
        void delete(int postion);
    }

    private ArrayList<Op.sc_setime> mList;
    private Context mContext;
    private DeleteListener mListener;

    /**
     * Keeps the list by reference; callers refill it and notify.
     */
    public PlanWorkTimeAdapter(ArrayList<Op.sc_setime> list, Context context, DeleteListener listener) {
        mList = list;
        mContext = context;
        mListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Op.sc_setime time = mList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_plan_work_time, null);
            holder.time = (TextView) convertView.findViewById(R.id.tv_work_time);
            holder.delete = convertView.findViewById(R.id.tv_work_time_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The start and end are printed with :00 added and no zero padding; for example, 9 and 18
        // give 9:00 - 18:00.
        holder.time.setText(time.getXstart() + ":00 - " + time.getXend() + ":00");
        // Attached again on every bind, so a recycled row reports the position it now shows.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.delete(position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView time;
        View delete;
    }
}
