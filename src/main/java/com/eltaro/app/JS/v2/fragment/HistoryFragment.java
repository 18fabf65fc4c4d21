/*
 * Shows one month of days as a horizontal strip of cells and loads the orders for whichever cell
 * gains focus into the list below. Focus is the one trigger for loading. The previous/next
 * buttons, a swipe past either end of the strip, the month picker dialog and onResume each move or
 * rebuild the strip and then request focus on a cell. That cell's focus listener scrolls it into
 * view and calls loadHistoryOrders. The selection is shared state held in mSelYear, mSelMonth
 * (0-based), mSelDay (1-based) and tag (0-based cell index), and all these paths read and write
 * it; a local table of days that had orders drives each cell's red dot and is updated from every
 * reply.
 */
package com.eltaro.app.JS.v2.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norreren.datepicker.DateUtils;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.activtiy.DetailActivity;
import com.eltaro.app.JS.v2.adapter.HistoryOrderV2Adapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.dao.HaveHistoryDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.view.DoubleDatePickerDialog_fix;

import java.util.ArrayList;
import java.util.Calendar;

import msg.protobuf.data.Op;

public class HistoryFragment extends Fragment {
    /**
     * Made visible when a day has no orders or the request fails, and hidden when a reply brings
     * orders.
     */
    private View nothing;
    private ToggleButton mToggleButton;
    private View mView;
    private HorizontalScrollView mHSView;
    private LinearLayout mLinearLayout;
    private DoubleDatePickerDialog_fix dialog_fix;
    /**
     * Width of one cell slot including margins, used to turn a cell index into a scroll offset.
     */
    private int itemWidth;
    private LinearLayout.LayoutParams params;
    private int mSelYear;
    /**
     * 0-based month, as Calendar.MONTH uses.
     */
    private int mSelMonth;
    /**
     * 1-based day of the month.
     */
    private int mSelDay;
    private int mCurrYear;
    private int mCurrMonth;
    private int mCurrDay;
    /**
     * 0-based index of the selected cell in mDateViews. A focus change sets it to mSelDay - 1, and
     * the buttons move it before focus follows.
     */
    private int tag;
    /**
     * Static, so it is shared by every instance; initData refreshes it and each cell's
     * start-of-day seconds is compared with it.
     */
    private static long TODAY_TIME_STAMP;
    /**
     * mDateViews and mItemViews run in parallel, with the index equal to day - 1, and initDateView
     * rebuilds both.
     */
    private ArrayList<TextView> mDateViews = new ArrayList<TextView>();
    private ArrayList<View> mItemViews = new ArrayList<View>();
    /**
     * Sent with every request; nothing here changes it from 1.
     */
    private int page = 1;
    private ListView mListView;
    /**
     * The adapter holds this same list, so it is changed in place and never reassigned.
     */
    private ArrayList<Op.sc_order_info> mHistoryOrders = new ArrayList<Op.sc_order_info>();
    private HistoryOrderV2Adapter mAdapter;
    private HaveHistoryDao hisDao;
    /**
     * Start of the day last asked for; a reply for any other day comes too late and is dropped.
     */
    private long mLoadingDate;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = View.inflate(getActivity(), R.layout.fragment_history, null);
        mListView = (ListView) mView.findViewById(R.id.his_lv);
        nothing = mView.findViewById(R.id.nothing);// 没有历史数据
        // 初始化 有历史订单的数据库
        hisDao = new HaveHistoryDao(getActivity());
        mAdapter = new HistoryOrderV2Adapter(mHistoryOrders, getActivity());
        mListView.setAdapter(mAdapter);
        mHSView = (HorizontalScrollView) mView.findViewById(R.id.hscrollview);
        mToggleButton = (ToggleButton) mView.findViewById(R.id.toggle_date);
        setSrcollListener();
        // initData must run before initDateView because it sets mLinearLayout, params, itemWidth
        // and TODAY_TIME_STAMP, and its setSelectedDay call supplies the year and month to build.
        initData();
        initDateView(mSelYear, mSelMonth);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(),
                        DetailActivity.class);
                // Only an order with a nonzero id passes orderId and skip=1; otherwise
                // DetailActivity opens with no extras.
                if (mHistoryOrders.get(position).getOdif().getId() != 0) {
                    intent.putExtra("orderId", mHistoryOrders.get(position).getOdif().getId());
                    intent.putExtra("skip",1);
                }
                startActivity(intent);
            }
        });

        // Runs after initData because the toggle label is built from mCurrYear and mCurrMonth.
        initToggleBtn();
        return mView;
    }

    private void setSrcollListener() {
        mHSView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Month switching only happens once the finger lifts.
                if (MotionEvent.ACTION_UP == event.getAction()) {

                    int scrollX = mHSView.getScrollX();
                    System.out.println("scrollX:" + scrollX);
                    // scrollX of 0 means the strip is scrolled fully left, which steps back one
                    // month.
                    if (scrollX == 0) {// 在最左边

                        if (mSelMonth - 1 < 0) {// 当前是 1月 1+12-1=12 往前 跳 12月
                            initDateView(mSelYear - 1, 12 - 1);
                        } else {
                            initDateView(mSelYear, mSelMonth - 1);
                        }
                        // 当前应该选中的 日期
                        tag = DateUtils.getMonthDays(mSelYear, mSelMonth) - 1;
                        // tag was computed after initDateView changed mSelYear/mSelMonth, so it
                        // points at the last cell of the new month, e.g. 27 for a 28-day February;
                        // focusing that cell loads its orders.
                        mHSView.scrollTo((tag - 3) * itemWidth, 0);
                        // 选中 末位
                        mDateViews.get(tag).requestFocus();
                    } else {
                        // The content width plus horizontal padding equals the drawing rect's
                        // right edge (scrollX plus visible width) only when the strip is scrolled
                        // fully right.
                        int childWidth = 0;
                        for (int i = 0; i < mHSView.getChildCount(); i++) {
                            childWidth += mHSView.getChildAt(i).getWidth();
                        }
                        Rect outRect = new Rect();
                        mHSView.getDrawingRect(outRect);
                        System.out.println("outRect:" + outRect.right);
                        System.out.println("childWidth+mHSView.getPaddingLeft()+mHSView.getPaddingRight():" + childWidth + mHSView.getPaddingLeft() + mHSView.getPaddingRight());
                        if (childWidth + mHSView.getPaddingLeft()
                                + mHSView.getPaddingRight() == outRect.right) {// 在最右边

                            // 下一个月
                            Handler mHandler = new Handler();
                            // Posting defers the rebuild until the current touch event has been
                            // handled.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Wraps the same way as the next button: December (11) becomes
                                    // January (0) of the next year.
                                    int mNextMonth = mSelMonth + 1; // 当前是12月
                                    int mNextYear = mSelYear;
                                    // +1 大于 12
                                    if (mNextMonth > 11) {
                                        mNextMonth = 0;
                                        mNextYear = mSelYear + 1;
                                    }
                                    initDateView(mNextYear, mNextMonth);
                                    tag = 0;// 因为下一月已经变为当月，切换到相应的tag；
                                    mHSView.scrollTo((tag - 3) * itemWidth, 0);
                                    // 选中 首位
                                    mDateViews.get(tag).requestFocus();
                                }
                            }, 0);
                        }
                    }
                }
                // Returning false leaves the event to the scroll view, so ordinary scrolling still
                // works.
                return false;

            }
        });


    }

    private void initData() {
        Context context=getActivity();
        Calendar ca = Calendar.getInstance();

        mCurrMonth = ca.get(Calendar.MONTH);// 获取月份，0表示1月份
        mCurrDay = ca.get(Calendar.DAY_OF_MONTH);// 获取当前天数
        mCurrYear = ca.get(Calendar.YEAR);// 获取当前年份

        ca.set(mCurrYear, mCurrMonth, mSelDay, 0, 0, 0);
        // Refreshed each time the view is created, so the "today" label follows the current date.
        TODAY_TIME_STAMP = JsV2Hepler.getTodayTimeStamp();

        // 当前应该选中的 日期
        tag = mCurrDay - 1;
        setSelectedDay(mCurrYear, mCurrMonth, mCurrDay);

        View preMonth = mView.findViewById(R.id.ly_date_pre);
        View nextMonth = mView.findViewById(R.id.ly_date_next);
        setScrollControll(preMonth, nextMonth);

        // LinearLayout用于横向排列日期
        mLinearLayout = (LinearLayout) mHSView
                .findViewById(R.id.date_selects);
        // 61dp matches the 45dp cell width plus the 8dp left and 8dp right margins set below.
        itemWidth = JsV2Hepler.Dp2Px(context, 61);
        params = new android.widget.LinearLayout.LayoutParams(
                JsV2Hepler.Dp2Px(context, 45), JsV2Hepler.Dp2Px(context, 39));
        params.leftMargin = JsV2Hepler.Dp2Px(context, 8);
        params.rightMargin = JsV2Hepler.Dp2Px(context, 8);
    }


    /**
     * Rebuilds the strip for a 0-based month. It resets both cell lists, queues message 2 so the
     * toggle shows the month, then inflates one cell per day. It sets mSelYear and mSelMonth but
     * not mSelDay or tag, so callers set those and request focus afterwards. If today falls in
     * this month, building today's cell also starts a load for today.
     */
    private void initDateView(final int year, final int month) {
        mSelYear = year;
        mSelMonth = month;
        mDateViews.clear();
        mItemViews.clear();//重置

        //改变 多类型toggleButton
        mHandler.sendEmptyMessage(2);
        mLinearLayout.removeAllViews(); // 移除所有
        // 当前月的 所有天数
        int count = DateUtils.getMonthDays(year, month);
        for (int i = 1; i <= count; i++) {
            View item = View.inflate(getActivity(), R.layout.view_date_v2, null);
            final TextView dateView = (TextView) item.findViewById(R.id.date_text);
            final ImageView xhd = (ImageView) item.findViewById(R.id.xiaohongdian);


            // Example: month 2 gives "\n03-" and day 5 gives "05", so the cell reads "周三\n03-05",
            // or "今天\n03-05" on today.
            String monthText = "\n" + ((month + 1 >= 10) ? ("" + (month + 1)) : ("0" + (month + 1))) + "-";
            String dayText = (i >= 10) ? ("" + i) : ("0" + i);


            Calendar c = Calendar.getInstance();
            // Calendar.set keeps the millisecond field from getInstance; the /1000 below drops it,
            // leaving whole seconds for the start of the day.
            c.set(year, month, i, 0, 0, 0);
            String weekOfDate = "";
            //设置tag 方便取值
            dateView.setTag(i);
            switch (c.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    weekOfDate = "周日";
                    break;

                case Calendar.MONDAY:
                    weekOfDate = "周一";
                    break;

                case Calendar.TUESDAY:
                    weekOfDate = "周二";
                    break;

                case Calendar.WEDNESDAY:
                    weekOfDate = "周三";
                    break;

                case Calendar.THURSDAY:
                    weekOfDate = "周四";
                    break;

                case Calendar.FRIDAY:
                    weekOfDate = "周五";
                    break;

                case Calendar.SATURDAY:
                    weekOfDate = "周六";
                    break;
            }


            dateView.setFocusable(true);
            dateView.setEnabled(true);
            dateView.setClickable(true);
            // The red dot shows when the local table has a record for this day's start second.
            boolean ifhave = hisDao.havehistorysExisted(c.getTimeInMillis() / 1000);
            if (ifhave) {
                xhd.setVisibility(View.VISIBLE);
            } else {
                xhd.setVisibility(View.INVISIBLE);
            }

            if (TODAY_TIME_STAMP == c.getTimeInMillis() / 1000) {
                dateView.setText("今天" + monthText + dayText);


                long t = c.getTimeInMillis() / 1000;
                // The end is the start of the next day, and lenient Calendar rolls it over, e.g.
                // the 31st + 1 becomes the 1st of the next month.
                c.set(mCurrYear, mCurrMonth, mCurrDay + 1, 0, 0, 0);
                long e = c.getTimeInMillis() / 1000;

                // A later focus on another cell starts a new load, and the mLoadingDate check then
                // drops this reply if it arrives late.
                loadHistoryOrders(t, e);

            } else {
                dateView.setText(weekOfDate + monthText + dayText);
            }
            dateView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // 让选中的日期显示在第三个位置
                        mHSView.scrollTo((((Integer) dateView.getTag()) - 3) * itemWidth, 0);


                        // Syncing mSelDay and tag here lets the previous/next buttons continue
                        // from whichever cell was focused last.
                        mSelDay = (Integer) dateView.getTag();
                        tag = mSelDay - 1;


                        Calendar c = Calendar.getInstance();
                        c.set(year, month, mSelDay, 0, 0, 0);
                        long t1 = c.getTimeInMillis() / 1000;
                        // The range covers [t1, t2) in seconds, one whole day.
                        c.set(year, month, mSelDay + 1, 0, 0, 0);
                        long t2 = c.getTimeInMillis() / 1000;

                        loadHistoryOrders(t1, t2);

                    }
                }
            });
            mDateViews.add(dateView);
            // All cells share the one params instance created in initData.
            mLinearLayout.addView(item, params);
            mItemViews.add(item);
        }
    }


    /**
     * Only sets the selection fields; it neither rebuilds the strip nor loads anything.
     */
    private void setSelectedDay(int year, int month, int day) {

        mSelYear = year;
        mSelMonth = month;
        mSelDay = day;
    }

    private void setScrollControll(View pre, View next) {
        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("TAG:" + tag);
                // Stepping below index 0 moves to the previous month and selects its last day.
                tag = tag - 1;
                if (tag < 0) {// 跳到上个月
                    if (mSelMonth - 1 < 0) {// 当前是 1月 1+12-1=12 往前 跳 12月  1回到12-1=11 表示12月
                        initDateView(mSelYear - 1, 12 - 1);
                    } else {
                        initDateView(mSelYear, mSelMonth - 1);
                    }
                    //当前应该选中的 日期
                    tag = DateUtils.getMonthDays(mSelYear, mSelMonth) - 1;
                    mHSView.scrollTo((tag - 3) * itemWidth, 0);
                    //选中 末位
                    mDateViews.get(tag).requestFocus();
                } else {//移动
                    // requestFocus fires the focus listener, which loads the day and re-scrolls it
                    // to the third position, replacing this offset.
                    mHSView.scrollTo((tag - 3) * itemWidth, 0);
                    mDateViews.get(tag).requestFocus();
                }

            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tag = tag + 1;
                // Example: on 31 December, tag becomes 31, which is not below 31, so the strip
                // moves to January of the next year with tag 0.
                if (tag >= DateUtils.getMonthDays(mSelYear, mSelMonth)) {// 跳到下个月

                    int mNextMonth = mSelMonth + 1; // 当前是12月 +1 大于 12
                    int mNextYear = mSelYear;
                    if (mNextMonth > 11) {//                     1回到0 表示1月
                        mNextMonth = 0;
                        mNextYear = mSelYear + 1;
                    }
                    initDateView(mNextYear, mNextMonth);
                    tag = 0;//因为下一月已经变为当月，切换到相应的tag；
                    mHSView.scrollTo((tag - 3) * itemWidth, 0);
                    //选中 首位
                    mDateViews.get(tag).requestFocus();
                } else {

                    try {
                        // The size check keeps an out-of-range tag from indexing past the cells.
                        if (mDateViews.size() > tag) {

                            mHSView.scrollTo((tag - 3) * itemWidth, 0);
                            mDateViews.get(tag).requestFocus();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }


    /**
     * Requests the orders from startDate to endDate, both in seconds. The body is a
     * cs_getdayorders message with the request code placed in front by byteMerger, posted to
     * ORDER. The reply updates the list, the local history table and the empty view.
     */
    private void loadHistoryOrders(final long startDate, final long endDate) {
        System.out.println("T :" + startDate + " E:" + endDate);
        // The list is emptied before the request and the adapter told at once.
        mHistoryOrders.clear();
        mAdapter.notifyDataSetChanged();
        // Set before sending, so only a reply whose startDate matches this value is applied.
        mLoadingDate = startDate;
        Op.cs_getdayorders.Builder builder = Op.cs_getdayorders.newBuilder();
        builder.setUid(BaseApplication.UID);
        builder.setPage(page);
        builder.setStartdate(startDate);
        builder.setEnddate(endDate);
        byte[] bs = builder.build().toByteArray();

        byte[] result = ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GET_HISTORY_ORDER_BY_DAY,
                bs);


        HttpUtil.request(ContantsUtil.ORDER, "post", result, new HttpUtil.CallBack() {

            @Override
            public void err(ProBuf proBuf) {
                // The list was already cleared above, so a failure leaves the empty view over an
                // empty list.
                nothing.setVisibility(View.VISIBLE);
            }

            @Override
            public void callback(ProBuf proBuf) {
                // Only an sc_orders reply for the day last asked for updates the list; any other
                // reply leaves it as it is.
                if (proBuf.getObj() instanceof Op.sc_orders && startDate == mLoadingDate) {
                    Op.sc_orders op = (Op.sc_orders) proBuf.getObj();
                    mHistoryOrders.clear();
                    mHistoryOrders.addAll(op.getListsList());
                    mAdapter.notifyDataSetInvalidated();
                    if (mHistoryOrders.size() == 0) {
                        // Removes the day's record, so the next rebuild of the strip shows no dot
                        // for that day.
                        hisDao.deleteHis(startDate);
                        nothing.setVisibility(View.VISIBLE);
                    } else {
                        // Message 100 turns on the dot for the cell at mSelDay - 1 without waiting
                        // for a rebuild.
                        mHandler.sendEmptyMessage(100);
                        hisDao.addHis(startDate);
                        nothing.setVisibility(View.GONE);

                    }
                }
            }
        });
    }

    /**
     * 初始化 多类型切换元件
     */
    private void initToggleBtn() {

        // The label is year.month with a 1-based month, e.g. month index 2 shows as 3.
        mToggleButton.setText(mCurrYear +
                "." + (mCurrMonth + 1));
        mToggleButton.setTextOff(mCurrYear + "."
                + (mCurrMonth + 1));
        mToggleButton.setTextOn(mCurrYear + "."
                + (mCurrMonth + 1));

        //设置日历 默认为当天
        Calendar c = Calendar.getInstance();
        // The picker opens on today by default. onDateSet rebuilds the chosen month and focuses
        // the picked day, whose 1-based number minus 1 gives the cell index.
        dialog_fix = new DoubleDatePickerDialog_fix(
                getActivity(),
                0,
                new DoubleDatePickerDialog_fix.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker startDatePicker,
                                          int startYear, int startMonthOfYear,
                                          int startDayOfMonth) {

                        initDateView(startYear, startMonthOfYear);
                        mDateViews.get(startDayOfMonth - 1).requestFocus();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), true);
        // Unchecking on dismiss lets the next tap check the button again and so reopen the dialog.
        dialog_fix.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //dialog消失时，如果toggleButton的状态式点亮状态，将它调整为关闭状态
                if(mToggleButton.isChecked())
                    mToggleButton.toggle();
            }
        });
        mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only the checked state opens the dialog; unchecking it, as the dismiss listener
                // does, changes nothing here.
                if (isChecked) {
                    dialog_fix.show();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        //如果toggleButton的状态式点亮状态，将它调整为关闭状态
        if(mToggleButton.isChecked())
            mToggleButton.toggle();
        // Focusing the saved day fires the focus listener, which reloads that day's orders.
        mDateViews.get(mSelDay - 1).requestFocus();
        Handler mHandler = new Handler();
        // Posting defers the smooth scroll until after the current pass; mSelDay is 1-based, so
        // the same third-position formula applies.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHSView.smoothScrollTo((mSelDay - 3) * itemWidth, 0);
            }
        }, 0);
    }
    //设置handler 使用 handler;

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // The handler is a field initializer, so it exists before onCreateView calls
            // initDateView. Message 100 turns on the selected cell's red dot, and message 2
            // rewrites the toggle labels with the selected year and 1-based month.
            if (msg.what == 100) {
                mItemViews.get(mSelDay - 1).findViewById(R.id.xiaohongdian).setVisibility(View.VISIBLE);
            }
            if (msg.what == 2) {
                System.out.println("被调用了");
                System.out.println("mSelYear"+mSelYear);
                System.out.println("mSelMonth"+(mSelMonth + 1));
                mToggleButton.setText(mSelYear + "."
                        + (mSelMonth + 1));
                mToggleButton.setTextOn(mSelYear + "."
                        + (mSelMonth + 1));
                mToggleButton.setTextOff(mSelYear + "."
                        + (mSelMonth + 1));
            }
            // Returning false lets Handler's own handleMessage run as well.
            return false;
        }
    });
}
