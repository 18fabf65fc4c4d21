/*
 * Lists cash withdrawal records from Data.tb_cashmoney_info messages, one item_get_cash row each.
 * A bind writes the amount, the record id and the withdrawal time. It then colours a row of
 * status-step labels from the record's state code. Rows are recycled through the ViewHolder in the
 * view tag, so the step colours and label are reset on every bind before the state is applied.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import msg.protobuf.data.Data;

public class CashHisAdapter extends BaseAdapter {

    private List<Data.tb_cashmoney_info> mList;
    private Context mContext;

    public CashHisAdapter(List<Data.tb_cashmoney_info> list, Context context) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Data.tb_cashmoney_info info = mList.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // View.inflate with a null root returns the layout unattached, and the list adds it to
            // itself.
            convertView = View.inflate(mContext, R.layout.item_get_cash, null);
            holder.cash = ((TextView) convertView.findViewById(R.id.tv_cash));
            holder.time = ((TextView) convertView.findViewById(R.id.tv_get_cash_time));
            holder.orderId = ((TextView) convertView.findViewById(R.id.tv_get_cash_id));
            holder.state0 = ((TextView) convertView.findViewById(R.id.tv_state_0));
            holder.state1 = ((TextView) convertView.findViewById(R.id.tv_state_1));
            holder.state2 = ((TextView) convertView.findViewById(R.id.tv_state_2));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The empty-string prefix turns the numeric values into text, so they are not taken as
        // string resource ids by setText(int).
        holder.cash.setText(""+info.getMoney());
        holder.orderId.setText(""+info.getId());

        System.out.println("info.getCashdate():"+info.getCashdate());
        // getCashdate is seconds and is scaled to milliseconds. The pattern puts a run of spaces
        // between the date and the HH:mm time.
        holder.time.setText(new SimpleDateFormat("yyyy-MM-dd      HH:mm").format(new Date(info.getCashdate()*1000L)));

        System.out.println("info.getState():"+info.getState());

        // The steps start grey with the layout's labels, as a reused row may show another state.
        // State 0 highlights the first step and state 1 the first two. State 2 highlights the
        // first two and relabels the second "提现失败". Any other value leaves them all grey.
        holder.state0.setTextColor(Color.parseColor("#9CA0A2"));
        holder.state1.setTextColor(Color.parseColor("#9CA0A2"));
        holder.state1.setText("提现成功");
        // The switch runs after the reset, so each case only sets what differs from the grey
        // default with the 提现成功 label.
        switch (info.getState()){
            case 0:
                holder.state0.setTextColor(Color.parseColor("#6BBF0B"));
                break;
            case 1:
                holder.state0.setTextColor(Color.parseColor("#6BBF0B"));
                holder.state1.setTextColor(Color.parseColor("#6BBF0B"));
                break;
            case 2:
                holder.state0.setTextColor(Color.parseColor("#6BBF0B"));
                holder.state1.setText("提现失败");
                holder.state1.setTextColor(Color.parseColor("#6BBF0B"));
                break;
            default:
                break;
        }

        return convertView;
    }

    private class ViewHolder {

        private TextView cash;
        private TextView time;
        private TextView orderId;
        private TextView state0;
        private TextView state1;
        private TextView state2;

    }
}
