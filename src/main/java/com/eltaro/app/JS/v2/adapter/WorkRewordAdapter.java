/*
 * Builds list rows for reward bills. Each Data.bills_info message becomes one row showing its
 * bdate, its nums count and its reward. The constructor also adds up the rewards of the whole list
 * into the static TOTAL_REWORD, so other code can read the sum once an adapter exists. That value
 * reflects only the most recently constructed adapter. Rows are reused through an inner ViewHolder
 * stored as the view tag.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;

import java.util.List;

import msg.protobuf.data.Data;

public class WorkRewordAdapter extends BaseAdapter {

    /**
     * Static, so shared by every instance; constructing any adapter sets it to the sum of its list's
     * rewards.
     */
    public static float TOTAL_REWORD = 0;

    private List<Data.bills_info> mList;
    private Context mContext;
    public WorkRewordAdapter(List<Data.bills_info> list, Context context){
        mList = list;
        mContext = context;

        // The total is reset before summing so it covers only this list. For example, rewards of
        // 10 and 5 give 15, and an empty list leaves 0.
        TOTAL_REWORD = 0;
        for (Data.bills_info item : list) {
            TOTAL_REWORD += item.getReward();
        }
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
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Data.bills_info item = mList.get(position);
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_week_reword,null);
            holder.billCountTv = (TextView) convertView.findViewById(R.id.tv_reword_count_new);
            holder.billGetTv = (TextView) convertView.findViewById(R.id.tv_reword_week_income);
            holder.weekTv = (TextView) convertView.findViewById(R.id.tv_reword_week_new);
            convertView.setTag(holder);
        }else holder = (ViewHolder) convertView.getTag();
        holder.weekTv.setText(item.getBdate()+"");
        // Concatenating with the empty string turns the numbers into text. This way setText
        // receives a CharSequence and not an int, which it would read as a string resource id.
        holder.billCountTv.setText(""+item.getNums());
        holder.billGetTv.setText(""+item.getReward());
        return convertView;
    }
    private class ViewHolder{
        TextView weekTv;
        TextView billCountTv;
        TextView billGetTv;
    }
}
