/*
 * Renders an order's state history from Order beans. Each row gets an icon, a title, and a
 * description chosen by the order's type, plus its ordertimes shown as month-day and hour:minute.
 * Rows are inflated once and reused through a ViewHolder stored in the view tag.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.Order;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderStateAdapter extends BaseAdapter
{
	private List<Order> list;
	private Context context;

	public OrderStateAdapter(List<Order> list, Context context)
	{
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh;
		final Order order = list.get(position);

		// The pattern uses hh, the 12-hour field, with no AM/PM marker, so 14:05 prints as
		// "02:05". ordertimes is in seconds and is scaled to milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd hh:mm", Locale.getDefault());
		String time = sdf.format(new Date(order.ordertimes * 1000L));
		int state = order.type;
		
		if (convertView == null)
		{
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_order_state, null);
			vh.img = (ImageView) convertView.findViewById(R.id.img);
			vh.desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
			vh.desc = (TextView) convertView.findViewById(R.id.desc);
			vh.time = (TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(vh);
		} else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Only types 11, 4, 6 and 18 set the icon and texts. Any other type leaves those views as
		// they were, which on a reused row means the previous row's content.
		if(state == 11 ){
			vh.img.setImageResource(R.drawable.order_odsts_icon_sub);
			vh.desc_tv.setText("正在服务中");
			vh.desc.setText("服务愉快的进行中~");
		}else if(state == 4){
			vh.img.setImageResource(R.drawable.order_odsts_icon_done);
			vh.desc_tv.setText("订单完成");
			vh.desc.setText("服务已结束！请等待顾客确认收货。");
		}else if(state == 6) {
			vh.img.setImageResource(R.drawable.order_odsts_icon_services);
			vh.desc_tv.setText("顾客已支付");
			vh.desc.setText("请在服务时间内准时开始服务");
		}else if(state == 18){
			vh.img.setImageResource(R.drawable.order_odsts_icon_plus);
			vh.desc_tv.setText("加钟订单");
			vh.desc.setText("已加项目，请在订单详情查看");
		}
		
		vh.time.setText(time);

		return convertView;
	}

	private class ViewHolder
	{
		ImageView img;
		TextView desc_tv;
		TextView desc;
		TextView time;
	}
}
