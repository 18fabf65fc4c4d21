package com.norreren.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month grid of six weeks starting on Sunday. Today is drawn in blue, the selected day on a blue
 * circle, and days in setDaysHasThingList get a red dot. A tapped day becomes the selection and is
 * reported to DateClick as its 00:00 in epoch seconds. The arrows set by setLeftnRightArrow move a
 * month back or forward and call MonthChangeListener.
 */
public class MonthDateView extends View {
	private static final int NUM_COLUMNS = 7;
	private static final int NUM_ROWS = 6;
	private Paint mPaint;
	private int mSelYear, mSelMonth, mSelDay;
	private int mCurrYear, mCurrMonth, mCurrDay;
	private float mColumnSize, mRowSize;
	private float mDownX, mDownY;
	private int mTouchSlop;
	private TextView tv_date;
	private List<Long> daysHasThingList = new ArrayList<Long>();
	private DateClick dateClick;
	private MonthChangeListener monthChangeListener;

	public interface DateClick {
		void onClickOnDate(long timeStamp);
	}

	public interface MonthChangeListener {
		void onMonthChange();
	}

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		Calendar c = Calendar.getInstance();
		mCurrYear = mSelYear = c.get(Calendar.YEAR);
		mCurrMonth = mSelMonth = c.get(Calendar.MONTH);
		mCurrDay = mSelDay = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize((int) (NUM_ROWS * 40 * getResources().getDisplayMetrics().density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mColumnSize = getWidth() / (float) NUM_COLUMNS;
		mRowSize = getHeight() / (float) NUM_ROWS;
		float density = getResources().getDisplayMetrics().density;
		int days = DateUtils.getMonthDays(mSelYear, mSelMonth);
		int offset = getFirstDayOffset();
		mPaint.setTextSize(15 * density);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int day = 1; day <= days; day++) {
			int cell = day + offset - 1;
			float cx = mColumnSize * (cell % NUM_COLUMNS + 0.5f);
			float cy = mRowSize * (cell / NUM_COLUMNS + 0.5f);
			boolean isToday = mSelYear == mCurrYear && mSelMonth == mCurrMonth && day == mCurrDay;
			if (day == mSelDay) {
				mPaint.setColor(Color.parseColor("#50C0EE"));
				canvas.drawCircle(cx, cy, Math.min(mColumnSize, mRowSize) * 0.4f, mPaint);
				mPaint.setColor(Color.WHITE);
			} else if (isToday) {
				mPaint.setColor(Color.parseColor("#50C0EE"));
			} else {
				mPaint.setColor(Color.parseColor("#333333"));
			}
			canvas.drawText(String.valueOf(day), cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
			if (hasThing(day)) {
				mPaint.setColor(Color.parseColor("#DE5246"));
				canvas.drawCircle(cx, cy + mRowSize * 0.3f, 2.5f * density, mPaint);
			}
		}
	}

	/** 本月1号前面空几格(周日为第一列) */
	private int getFirstDayOffset() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mSelYear, mSelMonth, 1);
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	private boolean hasThing(int day) {
		Calendar c = Calendar.getInstance();
		for (Long seconds : daysHasThingList) {
			c.setTimeInMillis(seconds * 1000L);
			if (c.get(Calendar.YEAR) == mSelYear && c.get(Calendar.MONTH) == mSelMonth
					&& c.get(Calendar.DAY_OF_MONTH) == day) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop
					&& mColumnSize > 0 && mRowSize > 0) {
				int column = (int) (event.getX() / mColumnSize);
				int row = (int) (event.getY() / mRowSize);
				int day = row * NUM_COLUMNS + column - getFirstDayOffset() + 1;
				if (day >= 1 && day <= DateUtils.getMonthDays(mSelYear, mSelMonth)) {
					mSelDay = day;
					invalidate();
					if (dateClick != null) {
						Calendar c = Calendar.getInstance();
						c.clear();
						c.set(mSelYear, mSelMonth, mSelDay);
						dateClick.onClickOnDate(c.getTimeInMillis() / 1000);
					}
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Shows the month as "yyyy年M月" in tv, now and on each month change.
	 */
	public void setTextView(TextView tv) {
		tv_date = tv;
		setMonthText();
	}

	public void setLeftnRightArrow(View left, View right) {
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});
	}

	private void changeMonth(int step) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mSelYear, mSelMonth, 1);
		c.add(Calendar.MONTH, step);
		mSelYear = c.get(Calendar.YEAR);
		mSelMonth = c.get(Calendar.MONTH);
		// 选中日不超过新月份的天数
		mSelDay = Math.min(mSelDay, DateUtils.getMonthDays(mSelYear, mSelMonth));
		setMonthText();
		invalidate();
		if (monthChangeListener != null) {
			monthChangeListener.onMonthChange();
		}
	}

	private void setMonthText() {
		if (tv_date != null) {
			tv_date.setText(mSelYear + "年" + (mSelMonth + 1) + "月");
		}
	}

	public void setMonthChangeListener(MonthChangeListener listener) {
		monthChangeListener = listener;
	}

	public void setDateClick(DateClick dateClick) {
		this.dateClick = dateClick;
	}

	/**
	 * @param list epoch seconds of days to mark; the list is kept, not copied
	 */
	public void setDaysHasThingList(List<Long> list) {
		daysHasThingList = list;
		invalidate();
	}

	public int getmSelYear() {
		return mSelYear;
	}

	/**
	 * @return the shown month, counted from 0
	 */
	public int getmSelMonth() {
		return mSelMonth;
	}
}
