/*
 * Shows weekly bill records from protobuf Data.bills_info messages, one item_bill_new row each. A
 * bind writes the bdate field, the count and the amount as text, plus the week start time
 * formatted as a full date. Recycled rows reuse the ViewHolder stored in the view tag, and every
 * field is rewritten on each bind.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import msg.protobuf.data.Data;

public class BillNewAdapter extends BaseAdapter {

    private List<Data.bills_info> mList;
    private Context mContext;

    public BillNewAdapter(List<Data.bills_info> list, Context context) {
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
        Data.bills_info billInfo = mList.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_bill_new, null);
            holder.billCountTv = ((TextView) convertView.findViewById(R.id.tv_bill_count_new));
            holder.billGetTv = ((TextView) convertView.findViewById(R.id.tv_bill_week_income));
            holder.weekTv = ((TextView) convertView.findViewById(R.id.tv_week_new));
            holder.weekDateTv = ((TextView) convertView.findViewById(R.id.tv_bill_week_date));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.weekTv.setText(billInfo.getBdate()+"");
        // Joining with an empty string makes a String, so setText(CharSequence) runs. A bare int
        // would pick setText(int), which looks the number up as a string resource id.
        holder.billCountTv.setText(""+billInfo.getNums());
        holder.billGetTv.setText(""+billInfo.getAmout());
        // getWstime is read as seconds since the epoch and scaled to milliseconds.
        // SimpleDateFormat without a Locale uses the default locale and time zone.
        holder.weekDateTv.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(billInfo.getWstime()*1000L)));


        return convertView;
    }

    /**
     * Holds the four text views found once at inflation and reused on every later bind of the same
     * row view.
     */
    private class ViewHolder {

        private TextView weekTv;
        private TextView billCountTv;
        private TextView billGetTv;
        private TextView weekDateTv;
    }
}
