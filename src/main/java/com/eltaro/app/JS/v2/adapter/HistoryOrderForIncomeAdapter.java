/*
 * Fills a list of past week orders for an income screen, one row per order. Each row shows the
 * order date, the start-to-end time span, the address, 8/10 of the total price, and the customer's
 * avatar. getView inflates a row once, caches its views in a ViewHolder kept as the row's tag, and
 * refills every field from the order at that position on each call.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import msg.protobuf.data.Op.sc_weekorder_info;

public class HistoryOrderForIncomeAdapter extends BaseAdapter
{

	private List<sc_weekorder_info> mOrderList;
	private Context context;

	public HistoryOrderForIncomeAdapter(List<sc_weekorder_info> orders, Context context)
	{
		super();
		this.mOrderList = orders;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return mOrderList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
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
		// The order is read before any view work, so a position outside the list throws here.
		final sc_weekorder_info oi = mOrderList.get(position);

		if (convertView == null)
		{
			convertView = View.inflate(context, R.layout.item_order_his_for_income, null);
			vh = new ViewHolder();
			vh.date = (TextView) convertView.findViewById(R.id.order_date_his_for_income);
			vh.time_sne = (TextView) convertView.findViewById(R.id.order_sne_his_for_income);
			vh.address = (TextView) convertView.findViewById(R.id.order_address_his_for_income);
			vh.total_price = (TextView) convertView.findViewById(R.id.order_price_his_for_income);
			vh.icon = (ImageView) convertView.findViewById(R.id.icon_user_for_income);
			// The holder is stored as the tag so a recycled row can skip the findViewById lookups
			// in the else branch.
			convertView.setTag(vh);
		} else
		{
			vh = (ViewHolder) convertView.getTag();
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd EE", Locale.getDefault());
		// Order dates are in seconds, so they are multiplied by 1000L to get Date's milliseconds;
		// the long literal keeps the product from overflowing int.
		vh.date.setText(sdf.format(new Date(oi.getOinfo().getOrderdate() * 1000L)));

		// The end hour is the start hour plus realendtime/60, and the minutes are realendtime%60:
		// start 9 with realendtime 150 gives "11:30", and 125 gives "11:05" through the zero
		// padding below.
		int endHour = oi.getOinfo().getShours() + oi.getOinfo().getRealendtime() / 60;
		String endHourStr = endHour + ":";
		int min = oi.getOinfo().getRealendtime() % 60;
		if (min >= 10)
		{
			endHourStr += min + "";
		} else
		{
			endHourStr += "0" + min;
		}
		vh.time_sne.setText(oi.getOinfo().getShours() + ":00 - " + endHourStr);
		vh.address.setText(oi.getOinfo().getAddress());
		// The share is 8/10 of the price with its decimals: 199 gives 159.2, 199.9 gives 159.92.
		float total_price = oi.getOinfo().getTotalprice() * 8 / 10.0f;
		vh.total_price.setText("￥ " + total_price);

		try
		{
			// If starting the Picasso load throws, the catch sets a default icon as the background
			// instead: gender 0 gives the girl icon, and any other value gives the boy icon.
			Picasso.with(context).load(oi.getUinfo().getAvatar()).into(vh.icon);
		} catch (Exception e)
		{
			e.printStackTrace();
			int gender = oi.getUinfo().getGender();
			int defalutIcon = gender == 0 ? R.drawable.com_icon_user_girl : R.drawable.com_icon_user_boy;
			vh.icon.setBackgroundResource(defalutIcon);
		}

		return convertView;
	}

	private class ViewHolder
	{
		TextView date;
		TextView time_sne;
		TextView address;
		TextView total_price;
		ImageView icon;
	}
}
