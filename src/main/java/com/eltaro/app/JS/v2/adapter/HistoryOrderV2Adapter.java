/*
 * Shows a list of history orders. Each row carries the customer name with a gender title, the user
 * score as a rating, an avatar with a gender-based default, the service date and time span, the
 * address, and a state badge picked from the order state. Rows are inflated once and reused
 * through a ViewHolder held in the view tag, and getView refills every field on each call.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import msg.protobuf.data.Op.sc_order_info;

public class HistoryOrderV2Adapter extends BaseAdapter
{
	private Context context;
	private List<sc_order_info> mOrderList;

	public HistoryOrderV2Adapter(List<sc_order_info> orders, Context context)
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
		return mOrderList.get(position);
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
		
		final sc_order_info oi = mOrderList.get(position);

		if (convertView == null)
		{
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_history_v2, null);
			vh.userNameTv = (TextView) convertView.findViewById(R.id.tv_customer_name);
			vh.iconIv = (ImageView) convertView.findViewById(R.id.iv_customer_icon);
			vh.arrangeDateTv = (TextView) convertView.findViewById(R.id.tv_server_date);
			vh.arrangeTimeTv = (TextView) convertView.findViewById(R.id.tv_server_time);
			vh.rating = (RatingBar) convertView.findViewById(R.id.his_start_rating_bar);
			vh.arrangeAddress = (TextView) convertView.findViewById(R.id.tv_server_address);
			vh.stateIv = (ImageView) convertView.findViewById(R.id.iv_his_state);
			convertView.setTag(vh);
		} else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// The whole fill runs in one try block. An exception partway through leaves the later
		// views holding whatever a reused row last showed, and the row is still returned.
		try
		{
			// An empty name empties the name view, which a reused row may still fill.
			if (!TextUtils.isEmpty(oi.getOdif().getName()))
			{
				// Gender 0 gives "女士" and any other value gives "先生", so the name "Li" with gender
				// 1 shows "Li(先生)".
				String gender = oi.getOdif().getGender()==0 ? "女士" : "先生";
				
				String userName = oi.getOdif().getName()+"("+gender+")";
				
				vh.userNameTv.setText(userName);
			} else
			{
				vh.userNameTv.setText("");
			}
			
			vh.rating.setRating(oi.getUserscore());
			
			// The default icon is chosen from the order-level gender, not from the odif gender
			// used for the name title above.
			int defaultIcon = oi.getGender() == 0 ? R.drawable.com_icon_user_girl : R.drawable.com_icon_user_boy;
			
			try
			{
				// With error(defaultIcon), Picasso shows the default when a load fails. The catch
				// only covers exceptions thrown while starting the load, and it sets the default
				// as the background instead.
				Picasso.with(context).load(oi.getAvatarimg()).error(defaultIcon).into(vh.iconIv);
			}catch (Exception e)
			{
				vh.iconIv.setBackground(context.getResources().getDrawable(defaultIcon));
			}
			int startHour = oi.getOdif().getShours();
			// The end time is the start hour plus realendtime/60 hours and realendtime%60 minutes:
			// start 14 with realendtime 90 shows "14:00-15:30".
			int endHour = startHour + oi.getOdif().getRealendtime() / 60;
			String endHourStr = endHour + ":";
			int min = oi.getOdif().getRealendtime() % 60;
			if (min >= 10)
			{
				endHourStr += min + "";
			} else
			{
				endHourStr += "0" + min;
			}
			vh.arrangeTimeTv.setText(startHour +":00"+ "-" + endHourStr);
			// The order date is stored in seconds and is scaled to milliseconds. It is printed as
			// year-month-day followed by the short weekday name in the default locale.
			vh.arrangeDateTv.setText(new SimpleDateFormat("yyyy-MM-dd-EE", Locale.getDefault()).format(new Date(oi.getOdif().getOrderdate()*1000L)));
			vh.arrangeAddress.setText(oi.getOdif().getAddress());
			
			// The badge starts as done, so any state not listed in the switch also shows the done
			// badge.
			int state = R.drawable.com_btn_done;
			System.out.println("orderInfo.getOdif().getState():"+oi.getOdif().getState());
			switch (oi.getOdif().getState())
			{
			case 4:
			case 13:
			case 17:
			case 24:
				state = R.drawable.com_btn_done;
				break;
			case 7:
			case 9:
			case 10:
			case 16:
			case 21:
			case 23:
			case 26:
				state = R.drawable.com_btn_cancel;
				break;
			case 22:
				state = R.drawable.com_btn_expired;
				break;	
			case 25:
				state = R.drawable.com_btn_freeze;
				break;
			default:
				break;
			}
			
			vh.stateIv.setBackgroundResource(state);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder
	{
		TextView userNameTv;
		ImageView iconIv;
		TextView arrangeDateTv;
		TextView arrangeTimeTv;
		TextView arrangeAddress;
		ImageView stateIv;
		RatingBar rating;
	}
}
