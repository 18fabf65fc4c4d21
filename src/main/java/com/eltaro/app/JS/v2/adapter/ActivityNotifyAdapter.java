/*
 * Binds a list of ActInfo entries to rows, one inflated item_act_notify layout per entry. Each row
 * shows the title, the content, the start and end dates, and a state label. The label comes from
 * comparing the start of today in local time against the entry's start and end seconds. Rows are
 * recycled through a ViewHolder kept in the view tag, so every bind rewrites each text field.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.ActInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityNotifyAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list is kept as given, so getCount and getView always read its current
     * contents.
     */
    private List<ActInfo> mList;


    public ActivityNotifyAdapter(List<ActInfo> list, Context cxt) {
        this.mContext = cxt;
        mList = list;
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

        final ActInfo info = mList.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_act_notify, null);
            holder.topView = convertView.findViewById(R.id.top_lay);
            holder.detailView = convertView.findViewById(R.id.view_act_detail);
            holder.title = ((TextView) convertView.findViewById(R.id.tv_act_title));
            holder.state = ((TextView) convertView.findViewById(R.id.tv_act_state));
            holder.acttime = ((TextView) convertView.findViewById(R.id.tv_act_time));
            // content and limittime are looked up inside detailView rather than across the whole
            // row.
            holder.content = ((TextView) holder.detailView.findViewById(R.id.tv_act_content));
            holder.limittime = ((TextView) holder.detailView.findViewById(R.id.tv_act_limit));
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.title.setText(info.title);
        holder.content.setText(info.content);

        // Local midnight of today is the reference point. MILLISECOND is not cleared, but the
        // integer division by 1000 below drops it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // The value is in seconds, the same unit as startTime and endTime, which are multiplied by
        // 1000 only when formatted.
        long nowTime = calendar.getTimeInMillis() / 1000;

        // For an entry running from 100 to 200, a nowTime of 50 gives 未开始, 150 or exactly 200
        // gives 进行中, and 201 gives 已结束. Both bounds count as in progress.
        String state = "进行中";
        if (nowTime < info.startTime) {
            state = "未开始";
        } else if (nowTime > info.endTime) {
            state = "已结束";
        }
        holder.state.setText(state);

        // The 1000L literal makes the seconds-to-milliseconds product long arithmetic. The pattern
        // prints a two-digit year, then month and day.
        holder.acttime.setText(new SimpleDateFormat("yy年MM月dd日", Locale.getDefault()).format(new Date(info.startTime * 1000L)));
        holder.limittime.setText(new SimpleDateFormat("yy年MM月dd日", Locale.getDefault()).format(new Date(info.endTime * 1000L)));

        return convertView;
    }


    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {

        private View topView;
        private View detailView;
        TextView title;
        TextView state;
        TextView acttime;
        TextView content;
        TextView limittime;

    }
}
