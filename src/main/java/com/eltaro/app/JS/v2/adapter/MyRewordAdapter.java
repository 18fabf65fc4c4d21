/*
 * Lists tb_remservant_info records, one row each, showing the username, the amount followed by
 * "元", a count column, and the rdate date. Rows are inflated once and reused through a ViewHolder
 * stored in the row tag.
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
import java.util.Locale;

import msg.protobuf.data.Data.tb_remservant_info;

public class MyRewordAdapter extends BaseAdapter
{

	private Context context;
	private List<tb_remservant_info> mRemservants;

	public MyRewordAdapter(List<tb_remservant_info> remservants, Context context)
	{
		super();
		this.mRemservants = remservants;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return mRemservants.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mRemservants.get(position);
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

		final tb_remservant_info data = mRemservants.get(position);

		if (convertView == null)
		{
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_my_reword, null);
			vh.nameTv = (TextView) convertView.findViewById(R.id.tv_invit_servent_name);
			vh.count = (TextView) convertView.findViewById(R.id.tv_order_count);
			vh.money = (TextView) convertView.findViewById(R.id.tv_obtain_money);
			vh.regTime = (TextView) convertView.findViewById(R.id.tv_reg_time);
			convertView.setTag(vh);
		} else
		{
			vh = (ViewHolder) convertView.getTag();
		}

		vh.nameTv.setText(data.getUsername());
		vh.money.setText(data.getAmount()+"元");

		// State 1 replaces the order count with "已领取". Any other state shows getVelome followed by
		// "单", for example "3单".
		if (data.getState() == 1)
		{
			vh.count.setText("已领取");
		} else
		{
			vh.count.setText(data.getVelome()+"单");
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		// rdate is in seconds and is scaled to milliseconds, then printed as year.month.day in the
		// default locale.
		vh.regTime.setText(sdf.format(new Date(data.getRdate()*1000L)));
		
		return convertView;
	}

	private class ViewHolder
	{
		TextView nameTv;
		TextView count;
		TextView money;
		TextView regTime;
	}
}
