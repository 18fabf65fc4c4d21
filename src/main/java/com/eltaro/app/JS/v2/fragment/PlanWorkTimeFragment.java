/*
 * Shows one month of day cells in a horizontal strip and, for the focused day, that day's
 * work-time slots fetched from the server in a swipe list. Focus on a day cell is what sets the
 * selected day and mTimestamp and starts a load; the prev/next buttons, the edge-touch handling
 * and onResume all work by focusing a cell through mDateViews and tag. A load reply fills
 * mTimeList, and the handler then refreshes the list, the empty view and the local per-day marker
 * behind the red dots. Deleting a slot sends a request and, on success, reloads the same day.
 */
package com.eltaro.app.JS.v2.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norreren.datepicker.DateUtils;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.activtiy.TimeSettingActivity;
import com.eltaro.app.JS.v2.adapter.PlanWorkTimeAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.dao.HaveWorktimeDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.view.SwipeListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import msg.protobuf.data.Op;

public class PlanWorkTimeFragment extends Fragment {

	private View mView;
	private SwipeListView mSwipeListView;
	private View nothing;
	private PlanWorkTimeAdapter mAdapter;
	
	// 当前年月日
	private int mCurrYear, mCurrMonth, mCurrDay;
	// 选中的年月日
	private int mSelYear, mSelMonth, mSelDay;
	// 今天时间戳
	private static long TODAY_TIME_STAMP;
	
	// 整个日期可滑动布局
	private LinearLayout mLinearLayout;
	// 每一个日期条目
	private List<TextView> mDateViews = new ArrayList<TextView>();
	// 每一个日期条目布局参数对象
	private LinearLayout.LayoutParams params;
	// 日期每项条目的宽
	private int itemWidth;
	// 滑动视图
	private HorizontalScrollView mHSView;
	/**
	 * Zero-based index into mDateViews of the focused day, i.e. day of month minus one; the
	 * buttons step it and compare it with the month's day count.
	 */
	private int tag;
	// 时间戳
	private long mTimestamp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_plan_work_time, null);
		
		 nothing =  mView.findViewById(R.id.nothing);
		 
		 // dao must exist before initDateView runs, because that method queries it for every day
		 // cell.
		 dao=new HaveWorktimeDao(getActivity());
		 // 初始化数据
		 initData();
		 // 初始化条目日期
		 initDateView(mSelYear, mSelMonth);
		 mSwipeListView = (SwipeListView) mView.findViewById(R.id.swipe_lv_worktime);
		 // Delete gets a row position in mTimeList, the list the adapter shows, and passes that
		 // slot's start and end to delWorkTime.
		 mAdapter = new PlanWorkTimeAdapter(mTimeList, getActivity(), new PlanWorkTimeAdapter.DeleteListener() {
			
			@Override
			public void delete(int postion) {
				Op.sc_setime time = mTimeList.get(postion);
				delWorkTime(time.getXstart(), time.getXend());
				
			}
		});
		 mSwipeListView.setRightViewWidth(JsV2Hepler.Dp2Px(getActivity(), 92.0F));
		 mSwipeListView.setAdapter(mAdapter);
		 // 加载当前时间工作时间
		 Calendar cal = Calendar.getInstance();
		 // Selected and current dates are equal here, so this is today at 00:00:00 local time;
		 // dividing by 1000 gives seconds, the unit of every timestamp in this class.
		 cal.set(mSelYear, mCurrMonth, mCurrDay,0,0,0);
		 dayWorkTimeLoad(cal.getTimeInMillis() / 1000);
		return mView;
	}

	/**
	 * Slots of the focused day; each load reply replaces it, and the adapter and the delete
	 * callback read it.
	 */
	private ArrayList<Op.sc_setime> mTimeList = new ArrayList<Op.sc_setime>();
	
	private void initData() {
		Context context = getActivity();
		// 获取当前日期Calendar
		Calendar cal = Calendar.getInstance();
		// 初始化当前年月日
		mCurrMonth = cal.get(Calendar.MONTH);
		mCurrDay = cal.get(Calendar.DAY_OF_MONTH);
		mCurrYear = cal.get(Calendar.YEAR);
		//获取今天时间戳
		TODAY_TIME_STAMP = JsV2Hepler.getTodayTimeStamp();
		// 初始化当前日期的标签
		tag = mCurrDay -1;

		setSelectedDay(mCurrYear, mCurrMonth, mCurrDay);

		// 获取左右滚动条
		View preView = mView.findViewById(R.id.ly_date_pre);
		View nextView = mView.findViewById(R.id.ly_date_next);
		// 设置滚动事件控制
		setScrollControll(preView, nextView);
		
		// 初始化HOR 添加 listener
		mHSView = (HorizontalScrollView) mView.findViewById(R.id.hscrollview);
		// 添加OnTouch触摸事件
		setScrollListener();

		// 添加日期insert 到布局
		mLinearLayout = (LinearLayout) mHSView.findViewById(R.id.date_selects);
		/** 布局参数初始化 */
		itemWidth = JsV2Hepler.Dp2Px(context, 61.0F);
		// Each cell is 45dp wide plus 8dp margins on both sides, 61dp in all, matching itemWidth;
		// scrolling to (tag - 3) * itemWidth therefore puts the focused cell fourth from the left
		// edge.
		params = new LinearLayout.LayoutParams(JsV2Hepler.Dp2Px(context,45.0F), JsV2Hepler.Dp2Px(context,39.0F));
		params.leftMargin = JsV2Hepler.Dp2Px(context, 8.0F);
		params.rightMargin = JsV2Hepler.Dp2Px(context, 8.0F);
	}

	private void setScrollListener() {
		mHSView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View pView, MotionEvent pEvent) {
				// 手指抬起
				if (MotionEvent.ACTION_UP == pEvent.getAction()) {
					// A lift at scrollX 0 means the strip is at its left edge and falls through to
					// the previous-month branch; any other position is tested for the right edge.
					int scrollX = mHSView.getScrollX();
					System.out.println("scrollX:" + scrollX);
					if (0 != scrollX) {
						// 获取HOR实际宽度
						int childWidth = 0;
						for (int i = 0; i < mHSView.getChildCount(); ++i) {
							childWidth += mHSView.getChildAt(i).getWidth();
						}
						/** 判断HOR是否滑动到尽头 */
						Rect outRect = new Rect();
						// With padding added, the summed child width equals the drawing rect's
						// right edge only when the strip is scrolled fully right; then the next
						// month is built, rolling December (11) into January (0) of the next year.
						mHSView.getDrawingRect(outRect);
						System.out.println("outRect:" + outRect.right);
						System.out.println("childWidth+mHSView.getPaddingLeft()+mHSView.getPaddingRight():"
										+ childWidth+ mHSView.getPaddingLeft()+ mHSView.getPaddingRight());
						// 相等证明已滑动到尽头
						if (childWidth + mHSView.getPaddingLeft()
								+ mHSView.getPaddingRight() == outRect.right) {
							// 延迟刷新日期布局
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// Posted with zero delay, so the rebuild runs on a later pass
									// of the looper, after this touch event has returned.
									int month = mSelMonth + 1;
									int year = mSelYear;
									if (month > 11) {
										month = 0;
										year = mSelYear + 1;
									}
									initDateView(year, month);
									// 设置当前标签为第一天
									tag = 0;
									// 移动到当前标签
									mHSView.scrollTo((tag - 3) * itemWidth, 0);
									// 获取标签,设置焦点
									mDateViews.get(tag).requestFocus();
								}
							}, 0l);
						}
						// Returning false leaves the touch to the scroll view's own handling.
						return false;
					}

					// 减一月份,若小于0,跳到上年
					if (mSelMonth - 1 < 0) {
						// Months use Calendar's 0 to 11, so January's predecessor is December (11)
						// of the previous year.
						initDateView(mSelYear - 1, 11);
					} else {
						initDateView(mSelYear, mSelMonth - 1);
					}

					// 设置选中天数为最后一天
					tag = DateUtils.getMonthDays(mSelYear, mSelMonth) - 1;
					// 移动至滑动完的最后一天
					mHSView.scrollTo((tag - 3) * itemWidth, 0);
					// initDateView has already replaced mSelYear and mSelMonth, so tag is the new
					// month's last day; focusing it fires the cell's focus listener, which selects
					// and loads that day.
					mDateViews.get(tag).requestFocus();
				}
				return false;
			}
		});
	}

	/**
	 * 初始化日期条目数据
	 */
	private void initDateView(int selYear, int selMonth) {
		// Resetting the selected year and month here means every caller's later use of mSelYear
		// and mSelMonth refers to the month just built.
		mSelMonth = selMonth;
		mSelYear = selYear;
		// 清除之前日期条目控件
		mDateViews.clear();
		// Both the list and the layout are cleared, keeping mDateViews index i aligned with day i
		// + 1.
		mLinearLayout.removeAllViews();
		// 获取当前月的天数
		int dayCount = DateUtils.getMonthDays(mSelYear, mSelMonth);
		// 根据天数设置条目
		for (int i = 1; i <= dayCount; i++) {
			final View view = View.inflate(getActivity(), R.layout.view_date_v2, null);
			final TextView dateView = (TextView) view.findViewById(R.id.date_text);
			final ImageView xhd = (ImageView) view.findViewById(R.id.xiaohongdian);
			// The label is the weekday, a newline, a two-digit month, a dash and the two-digit
			// day; day 5 of March (mSelMonth 2) reads 周三 then 03-05 when it is a Wednesday.
			String month = "\n"+((mSelMonth+1) >= 10 ? ""+(mSelMonth+1) : "0"+ (mSelMonth+1))+"-";
			
			String date = i >= 10 ? ""+i : "0"+ i;
			Calendar calendar = Calendar.getInstance();
			// Zeroed time fields give local midnight; the milliseconds Calendar.getInstance left
			// in place are dropped by the later division by 1000.
			calendar.set(mSelYear, mSelMonth, i,0,0,0);
			String weekOfDate = "";
			// 设置条目日期tag
			dateView.setTag(i);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			switch (week) {
			case 1:
				weekOfDate = "周日";
			break;
			case 2:
				weekOfDate = "周一";
			break;
			case 3:
				weekOfDate = "周二";
			break;
			case 4:
				weekOfDate = "周三";
			break;
			case 5:
				weekOfDate = "周四";
			break;
			case 6:
				weekOfDate = "周五";
			break;
			case 7:
				weekOfDate = "周六";
			break;
			}

			dateView.setFocusable(true);
			dateView.setClickable(true);
			//判断该天是否存在工作时间
			boolean ifhave=dao.havehworktimeExisted(calendar.getTimeInMillis() / 1000);
			if(ifhave){
				xhd.setVisibility(View.VISIBLE);
			}else{
				xhd.setVisibility(View.INVISIBLE);
			}
			//判断，如果该天为今天，则标注为“今天”，反之按星期输出
			if(TODAY_TIME_STAMP == (calendar.getTimeInMillis() / 1000)){
				dateView.setText("今天"+month+date);
			}else{
				dateView.setText(weekOfDate+month+date);
			}
			/** 设置日期条目获取焦点后的监听事件 */
			dateView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View pView, boolean pIsFoucs) {
					if (pIsFoucs) {
						// The tag is the 1-based day, so day 10 scrolls to 7 × 61dp.
						mHSView.scrollTo(((int) dateView.getTag() - 3)	* itemWidth, 0);
						mSelDay = (int) dateView.getTag();
						tag = mSelDay - 1;
						
						Calendar cal = Calendar.getInstance();
						cal.set(mSelYear, mSelMonth, mSelDay,0,0,0);
						mTimestamp = cal.getTimeInMillis() / 1000;
						TimeSettingActivity.TIME_SETTING_TIMESTAMP=mTimestamp;
						System.out.println("时间戳++++"+mTimestamp);
						dayWorkTimeLoad(mTimestamp);
					}
				}
			});
			mDateViews.add(dateView);
			// 添加日期条目view
			mLinearLayout.addView(view, params);
		}
	}

	private void setSelectedDay(int year, int month, int day) {
		mSelYear = year;
		mSelMonth = month;
		mSelDay = day;
	}

	/**
	 * 移动日期滚动条
	 */
	private void setScrollControll(View l, View r) {
		l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// tag is decremented before the test, so from index 0 it becomes -1 and control
				// goes to the previous month.
				if (0 <= --tag) {
					mHSView.scrollTo((tag - 3) * itemWidth, 0);
					mDateViews.get(tag).requestFocus();
					System.out.println("LT:" + tag);
					return;
				}

				// 若月份小于0,滚动至上一年
				int month = mSelMonth - 1;

				if (month < 0) {
					initDateView(mSelYear - 1, 11);
				} else {
					initDateView(mSelYear, month);
				}

				// 设置日期条目至该月最后一天
				tag = DateUtils.getMonthDays(mSelYear, mSelMonth) - 1;
				// tag now points at the new month's last day, e.g. index 29 for a 30-day month.
				mHSView.scrollTo((tag - 3) * itemWidth, 0);
				mDateViews.get(tag).requestFocus();
			}
		});
		r.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				// tag is incremented before comparing with the month's day count; reaching the
				// count means the last day was passed and the next month is shown, focused on
				// index 0.
				if (DateUtils.getMonthDays(mSelYear, mSelMonth) > ++tag) {
					try{
						if(mDateViews.size() > tag){
						mHSView.scrollTo((tag - 3) * itemWidth, 0);
						mDateViews.get(tag).requestFocus();
						System.out.println("RT:" + tag);
					}	
					}catch(Exception e){
						e.printStackTrace();
					}
					return;
				}

				// 若月份大于11,滚动到下一年
				int month = mSelMonth + 1;
				int year = mSelYear;

				if (month > 11) {
					month = 0;
					year = mSelYear + 1;
				}

				initDateView(year, month);

				tag = 0;
				mHSView.scrollTo((tag - 3) * itemWidth, 0);
				mDateViews.get(tag).requestFocus();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding the strip rereads the local markers, so the red dots reflect changes since
		// the last build.
		initDateView(mSelYear, mSelMonth);
		// mSelDay is 1-based, so its cell index is mSelDay - 1; focusing it reruns the focus
		// listener for that day.
		mDateViews.get(mSelDay - 1).requestFocus();
		// 延迟移动至当前焦点日期
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mHSView.smoothScrollTo((mSelDay - 3) * itemWidth, 0);
			}
		}, 0l);
		// 加载当天工作时间
		dayWorkTimeLoad(mTimestamp);
	}

	private HaveWorktimeDao dao;
	/**
	 * Bound to the looper of the thread that creates the fragment; load replies send message 1
	 * here so the list refresh and marker update run on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAdapter.notifyDataSetInvalidated();
				// An empty slot list shows the empty view and removes the focused day's marker; a
				// non-empty one hides it and stores the marker, which decides the red dot the next
				// time the strip is built.
				if(mTimeList.size()==0){
					nothing.setVisibility(View.VISIBLE);
					dao.deleteTime(mTimestamp);
				}else{
					nothing.setVisibility(View.GONE);
					dao.addworktime(mTimestamp);
				}
				break;

			default:
				break;
			}
			return false;
		}
	});
	/**
	 * timestamp is in seconds at local midnight; the result replaces mTimestamp's list only
	 * through the handler, and only while timestamp is still the focused day.
	 */
	private void dayWorkTimeLoad(long timestamp) {
		mSwipeListView.setVisibility(View.VISIBLE);
		Op.cs_action_get.Builder op = Op.cs_action_get.newBuilder();
		op.setId(BaseApplication.UID);
		op.setWorktime(timestamp);
		byte[] result = op.build().toByteArray();
		// The body is the request-code bytes merged in front of the serialized user id and day
		// timestamp.
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETCURRWORKTIME, result),
				new HttpUtil.CallBack() {
					@Override
					public void err(ProBuf pro) {
						
					}

					@Override
					public void callback(ProBuf pro) {
						// A late reply for a day no longer focused is dropped.
						if(!(pro.getObj() instanceof Op.sc_areadlytime) || timestamp != mTimestamp){
							return;
						}
						
						if(pro.getObj() instanceof Op.sc_areadlytime){
							Op.sc_areadlytime time = (Op.sc_areadlytime)pro.getObj();
							// The list is replaced, not merged, so it holds only one day's slots.
							mTimeList.clear();
							mTimeList.addAll(time.getMlistList());
					
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
						
						}
					}
				});
	}

	/**
	 * Removes the slot with these start and end hours from the focused day (mTimestamp), sent with
	 * optype 1 under the DELCURWKTIME request code.
	 */
	public void delWorkTime(int startHour, int endHour) {
		Op.cs_setworktime.Builder op = Op.cs_setworktime.newBuilder();
		op.setUid(BaseApplication.UID);
		op.setDatetime(mTimestamp);
		op.setStarthours(startHour);
		op.setEndhours(endHour);
		op.setOptype(1);
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.SERVANT, "post",ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.DELCURWKTIME, result),
				new HttpUtil.CallBack() {
					@Override
					public void err(ProBuf pro) {
						
					}

					@Override
					public void callback(ProBuf pro) {
						if(!(pro.getObj() instanceof Op.sc_code)){
							return;
						}
						if(pro.getObj() instanceof Op.sc_code){
							Op.sc_code acode=(Op.sc_code)pro.getObj();
							// Only return code 1 shows the toast and reloads the day, which
							// refreshes the list, the empty view and the marker through the
							// handler; any other code or an error reply leaves everything
							// unchanged.
							if(acode.getReturncode().getReturncode()==1){
								Toast.makeText(getActivity(), "删除时间", Toast.LENGTH_SHORT).show();
								dayWorkTimeLoad(mTimestamp);
							}
						}
					}
				});
	}
}
