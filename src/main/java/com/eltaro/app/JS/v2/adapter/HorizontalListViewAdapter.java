/*
 * Drives a horizontally scrolled week picker. getView finds each item's week by moving the shared
 * timeStamp by the item's position minus lastItemPost in weeks, then shows that week-of-month
 * label and the week's start and end dates. When scrolling settles, onScrollStateChanged shifts
 * timeStamp by whole weeks to the first visible item and makes that item the new anchor, so items
 * keep the same weeks on later redraws. The anchor only moves if the adapter is also set as the
 * list's scroll listener.
 */
package com.eltaro.app.JS.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreren.datepicker.DateUtils;
import com.eltaro.app.JS.v2.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Horizontal week strip with as many items as the current year has weeks. Item lastItemPost shows
 * the week of the shared timeStamp and each other item the week as many weeks from it as its
 * position is.
 */
public class HorizontalListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener
{

	private LayoutInflater mInflater;
	/**
	 * This field only holds the holder from the latest getView call; each row keeps its own holder
	 * in its tag.
	 */
	private ViewHolder vh = new ViewHolder();
	/**
	 * timeStamp is static, so all instances share it, and every new adapter resets it to the
	 * current time.
	 */
	private static long timeStamp = 0;
	private int lastItemPost = 0;
	private int start = 0;

	public HorizontalListViewAdapter(Context con)
	{
		mInflater = LayoutInflater.from(con);
		timeStamp = new Date().getTime();
	}

	@Override
	public int getCount()
	{
		// The count is the number of weeks in the current year (52 or 53), or 0 if
		// getTotalWeekOfyear catches an exception.
		return getTotalWeekOfyear(Calendar.getInstance().get(Calendar.YEAR));
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(timeStamp));
		// With lastItemPost 3, item 5 shows the week two weeks after timeStamp, and item 1 shows
		// the week two weeks before it.
		calendar.add(Calendar.WEEK_OF_YEAR, position - lastItemPost);
		// The label uses the week of the month, not the week of the year, so a date in its month's
		// second week shows "第2周".
		int weekth = calendar.get(Calendar.WEEK_OF_MONTH);

		if (convertView == null)
		{

			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_income_week, null);

			vh.week = (TextView) convertView.findViewById(R.id.text_week);
			vh.weekSnE = (TextView) convertView.findViewById(R.id.week_start_end);

			convertView.setTag(vh);
		} else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		vh.week.setText("第" + weekth + "周");
		vh.weekSnE.setText(getFormatDate(DateUtils.getWeekStartDate(calendar), "yyyy.MM.dd") + " - "
				+ getFormatDate(DateUtils.getWeekEndDate(calendar), "yyyy.MM.dd"));
		return convertView;
	}

	private class ViewHolder
	{
		private TextView week;
		private TextView weekSnE;
	}

	// 获取指定年的总周数
	private int getTotalWeekOfyear(int curYear)
	{

		int TotalWeek = 0;
		try
		{

			DateFormat df2 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			Calendar c = Calendar.getInstance();
			Date date = df2.parse(curYear + "1231");
			c.setTime(date);
			// 31 December may fall in week 1 of the next year; a week earlier lies in the year's own
			// weeks, whose count getActualMaximum gives (52 or 53).
			c.add(Calendar.DAY_OF_MONTH, -7);
			TotalWeek = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return TotalWeek;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// This only records the first visible item; timeStamp changes only when scrolling goes
		// idle.
		start = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			if (lastItemPost > start)
			{
				// 604800000 ms is one week. With lastItemPost 5 and start 2, timeStamp moves back
				// three weeks and the anchor becomes 2, so item 2 still shows timeStamp minus
				// three weeks, as it did before.
				timeStamp -= (lastItemPost - start) * 604800000L;
			} else if (lastItemPost < start)
			{
				timeStamp += (start - lastItemPost) * 604800000L;
			}
			lastItemPost = start;
		}
	}

	private String getFormatDate(Date date, String format)
	{
		// A null date falls back to the current time, and a null or empty format falls back to
		// "yyyy-MM-dd".
		if (date == null || date.equals(""))
		{
			date = new Date();
		}
		if (format == null || format.equals(""))
		{
			format = "yyyy-MM-dd";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		return sdf.format(date);
	}
}
