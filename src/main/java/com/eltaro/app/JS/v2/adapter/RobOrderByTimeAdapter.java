/*
 * Groups a list of orders by start hour and shows one row per group, filled from the group's first
 * order. The constructor walks the list once and starts a new group whenever an order's start hour
 * differs from the previous order's, so only adjacent orders with equal hours merge.
 * getSameTimeOrders hands a row's whole group to callers. Groups are built only in the
 * constructor, and getCount and getView read only those groups.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import msg.protobuf.data.Op.sc_order_user;

public class RobOrderByTimeAdapter extends BaseAdapter
{

	private List<sc_order_user> orderList = new ArrayList<sc_order_user>();
	private Context mContext;
	// -1 matches no hour, so the first order opens a group even when it starts at hour 0.
	private int timeFlag = -1;
	private List<List<sc_order_user>> mTimeOrders = new ArrayList<List<sc_order_user>>();
	/**
	 * This is the group being filled. It is the same list already added to mTimeOrders, so adding
	 * to it grows that stored group.
	 */
	private List<sc_order_user> sameTimeOrders = new ArrayList<sc_order_user>();

	public RobOrderByTimeAdapter(List<sc_order_user> list, Context context)
	{
		super();
		this.orderList = list;
		mContext = context;

		// group consecutive orders that share the same start hour
		for (sc_order_user order : orderList)
		{
			if (timeFlag != order.getOdif().getShours())
			{
				timeFlag = order.getOdif().getShours();
				sameTimeOrders = new ArrayList<sc_order_user>();
				sameTimeOrders.add(order);
				mTimeOrders.add(sameTimeOrders);
				continue;
			}
			sameTimeOrders.add(order);
		}

	}

	@Override
	public int getCount()
	{
		return mTimeOrders.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mTimeOrders.get(0).get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Every group holds at least one order, so get(0) always exists. The row shows only this
		// first order's name, date and times.
		sc_order_user firstOrder = mTimeOrders.get(position).get(0);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.item_rob_order_time, null);
			holder = new ViewHolder();
			holder.timeIndicator = (TextView) convertView.findViewById(R.id.tv_time_indicator);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.arrDate = (TextView) convertView.findViewById(R.id.tv_arrange_date);
			holder.arrTime = (TextView) convertView.findViewById(R.id.tv_arrange_time);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.timeIndicator.setText(firstOrder.getOdif().getShours() + ":00");
		holder.userName.setText(firstOrder.getUiif().getUsername());
		holder.arrDate.setText(new SimpleDateFormat("yyyy-MM-dd EE", Locale.getDefault()).format(new Date(firstOrder.getOdif().getOrderdate() * 1000L)));
		holder.arrTime.setText(firstOrder.getOdif().getShours() + ":00-" + firstOrder.getOdif().getDuration() + ":00");
		return convertView;
	}

	/**
	 * Returns the stored group list itself, so a caller that changes it also changes this
	 * adapter's group.
	 */
	public List<sc_order_user> getSameTimeOrders(int position)
	{
		return mTimeOrders.get(position);
	}

	private class ViewHolder
	{
		public TextView timeIndicator;

		public TextView userName;
		public ImageView rating;
		public TextView distance;
		public ImageView userIcon;
		public TextView arrDate;
		public TextView arrTime;

	}
}
