/*
 * Builds list rows for system notifications. Each SysNotify in the given list becomes one row
 * showing its title, its content and its notifytime formatted to the minute. Rows are inflated
 * once and reused through a ViewHolder kept in the view's tag. The list is kept by reference, so
 * rows reflect its current contents.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.SysNotify;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SysNotifyAdapter extends BaseAdapter {

    private Context mContext;
    private List<SysNotify> mNotifyMsgList;


    public SysNotifyAdapter(Context context,List<SysNotify> list){
        mContext = context;
        mNotifyMsgList = list;
    }
    @Override
    public int getCount() {
        return mNotifyMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotifyMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not notification identifiers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SysNotify item = mNotifyMsgList.get(position);
        ViewHolder holder;
        // With no recycled view, a row is inflated and its three TextViews are looked up once and
        // stored in the tag.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_sys_notify, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_sys_notify_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_sys_notify_time);
            holder.content = (TextView) convertView.findViewById(R.id.tv_sys_notify_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.title.setText(item.title);
        // notifytime is in seconds and is scaled to milliseconds, so 3600 becomes 3,600,000 ms. A
        // new formatter is built on every call, using the default locale and time zone.
        holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(item.notifytime * 1000L)));
        holder.content.setText(item.content);

        return convertView;
    }

    private class ViewHolder{
        TextView title;
        TextView time;
        TextView content;
    }
}
