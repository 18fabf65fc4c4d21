/*
 * Shows one page per week of the current year in a ViewPager and, when a page is selected, fetches
 * that week's bill from the server to fill the totals and the order list below it. initViewsPager
 * builds every page view and a matching PopWeek in the same loop, so a page index, a dropdown row
 * index and currweek all name the same week. Arrows, swipes and picks from the dropdown week list
 * all end in mViewPager.setCurrentItem. The page-change listener is the one place that calls
 * getWeekBills, and the reply handler refills mBillOrderInfos in place, the list the order adapter
 * was built over.
 */
package com.eltaro.app.JS.v2.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norreren.datepicker.DateUtils;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.activtiy.RuleActivity;
import com.eltaro.app.JS.v2.adapter.HistoryOrderForIncomeAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 在界面上部位固定布局上添加ViewPager,左右箭头就分别向左滑动一页面和向右滑动一页面。
 */
public class IncomeFragment extends Fragment implements View.OnClickListener
{
    private View                         mView, contentView;
    private HistoryOrderForIncomeAdapter mAdapter;
    private PopupWindow                  mPopupWindow;
    private ListView                     mListView, popListView;
    /**
     * Shared by reference with mAdapter, so the reply handler clears and refills this same object
     * rather than assigning a new list.
     */
    private List<Op.sc_weekorder_info>   mBillOrderInfos = new ArrayList<Op.sc_weekorder_info>();
    private TextView                     inComeTv, billNumsTv, rewardTv, totalIncomTv;
    /**
     * Sent as the page of every bill request; nothing in this class changes it, so it stays 1.
     */
    private int                          mHisPage        = 1;
    private ViewPager                    mViewPager;
    /**
     * One inflated page per week, where index k covers the week reached k times seven days after
     * firstweek; each page's tag holds its week's start time in seconds as a Long.
     */
    private ArrayList<View>              mPagerViews     = new ArrayList<View> ();
    /**
     * Index of the page the arrows step from, updated by onPageSelected, the arrow methods and a
     * dropdown pick.
     */
    private int                          currweek;
    /**
     * Read once when the class loads, so a fragment alive across New Year still builds the old
     * year's weeks.
     */
    private static int                   YEAR = Calendar.getInstance ().get (Calendar.YEAR);
    /**
     * Seconds of the midnight that starts 31 December before YEAR, the base instant for every
     * page.
     */
    private long                         firstweek       = 0;
    private ToggleButton                 toggle_btn;
    /**
     * Rows of the dropdown week list, built alongside mPagerViews so row i and page i are the same
     * week.
     */
    private List<PopWeek>                popWeeks        = new ArrayList<>();

    private Button                       mGotoRule;
    private View                         nothing;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        mView = View.inflate (getActivity (), R.layout.fragment_income, null);
        mView.findViewById (R.id.iv_arrow_left).setOnClickListener (this);
        mView.findViewById (R.id.iv_arrow_right).setOnClickListener (this);
        mGotoRule = (Button)mView.findViewById (R.id.btn_lookforrule);
        mGotoRule.setOnClickListener (this);
        nothing = mView.findViewById (R.id.nothing);
        mListView = (ListView)mView.findViewById (R.id.week_his_order);
        inComeTv = (TextView)mView.findViewById (R.id.week_income);
        billNumsTv = (TextView)mView.findViewById (R.id.week_order_count);
        rewardTv = (TextView)mView.findViewById (R.id.week_reward);
        totalIncomTv = (TextView)mView.findViewById (R.id.total_income);
        mViewPager = (ViewPager)mView.findViewById (R.id.income_vp);
        // The adapter reads mBillOrderInfos directly, so notifyDataSetChanged after a refill is
        // enough to redraw the list.
        mAdapter = new HistoryOrderForIncomeAdapter (mBillOrderInfos, getActivity ());
        mListView.setAdapter (mAdapter);
        mView.findViewById (R.id.ly_left).setOnClickListener (this);
        mView.findViewById (R.id.ly_right).setOnClickListener (this);
        ImageView left = (ImageView)mView.findViewById (R.id.iv_arrow_left);
        left.setOnClickListener (this);
        ImageView right = (ImageView)mView.findViewById (R.id.iv_arrow_right);
        right.setOnClickListener (this);
        // Needs mViewPager already found, because it sets the pager's adapter, listener and first
        // page.
        initViewsPager ();
        toggle_btn = (ToggleButton)mView.findViewById (R.id.toggle_week);
        toggle_btn.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener ()
        {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
            {
                // Only the checked state opens the list; the popup's dismiss listener unchecks the
                // button, and that unchecked callback does nothing.
                if (isChecked) showPopwindow (mView.findViewById (R.id.ly_temp));
            }
        });
        return mView;
    }

    @Override
    public void onClick (View v)
    {
        switch (v.getId ())
        {
            case R.id.btn_lookforrule:
                Intent intent = new Intent (getActivity (), RuleActivity.class);
                intent.putExtra ("choice", 0);
                startActivity (intent);
                break;
            // The whole side area and the arrow image inside it both step the page.
            case R.id.ly_right:
            case R.id.iv_arrow_right:
                arrowRight ();
                break;
            case R.id.ly_left:
            case R.id.iv_arrow_left:
                arrowLeft ();
                break;

            default:
                break;
        }
    }

    private void initViewsPager ()
    {
        Calendar cal = Calendar.getInstance ();
        // Month 0, day 0 rolls back to 31 December of the previous year under the default lenient
        // calendar; any milliseconds left from getInstance are dropped by the division below.
        cal.set (YEAR, 0, 0, 0, 0, 0);
        firstweek = cal.getTimeInMillis () / 1000;
        // A view made again builds its pages anew, not after the ones of the view before.
        mPagerViews.clear ();
        popWeeks.clear ();
        PopWeek popWeek;
        // The page count is the WEEK_OF_YEAR of 23 December of YEAR.
        for (int k = 0; k < getTotalWeekOfyear (YEAR); k++)
        {
            popWeek = new PopWeek ();
            // 604800 is the number of seconds in seven days, so page k is anchored k weeks after
            // firstweek, and the seconds are scaled back to milliseconds for Date.
            cal.setTime (new Date ((firstweek + 604800 * k) * 1000));
            View view = View.inflate (getActivity (), R.layout.item_income_week, null);
            TextView week = (TextView)view.findViewById (R.id.text_week);
            TextView weekSnE = (TextView)view.findViewById (R.id.week_start_end);
            // The first anchor falls on 31 December, so its number follows the locale's week rule
            // for that day rather than the loop index.
            popWeek.num = cal.get (Calendar.WEEK_OF_YEAR);
            week.setText ("第" + popWeek.num + "周");
            popWeek.week_sne = getFormatDate (DateUtils.getWeekStartDate (cal), "yyyy.MM.dd")
                    + " - " + getFormatDate (DateUtils.getWeekEndDate (cal), "yyyy.MM.dd");
            weekSnE.setText (popWeek.week_sne);
            Date date = DateUtils.getWeekStartDate (cal);
            // Autoboxed to Long, the type onPageSelected casts back to; it becomes the datetime of
            // the bill request.
            view.setTag (date.getTime () / 1000);
            mPagerViews.add (view);
            popWeeks.add (popWeek);
        }
        cal.setTime (new Date ());
        // Zero-based index of today's week.
        currweek = cal.get (Calendar.WEEK_OF_YEAR) - 1;
        mViewPager.setAdapter (new MyAdapter ());
        mViewPager.setOnPageChangeListener (new ViewPager.OnPageChangeListener ()
        {
            @Override
            public void onPageSelected (int position)
            {
                // A swipe moves currweek too, so the arrows step from the page shown.
                currweek = position;
                // Safe cast only because every page tag was set from a long while the pages were
                // built.
                long ts = (Long)mPagerViews.get (position).getTag ();
                getWeekBills (ts);
            }

            @Override
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels)
            {}

            @Override
            public void onPageScrollStateChanged (int state)
            {}
        });
        // The pre-decrement lowers the index once more, so in week 10 the first page requested is
        // index 8.
        mViewPager.setCurrentItem (--currweek);
    }

    private void getWeekBills (final long mondayTime)
    {
        Op.cs_getbills.Builder op = Op.cs_getbills.newBuilder ();
        // Seconds of the selected week's start, as stored in the page tag.
        op.setDatetime (mondayTime);
        op.setPage (mHisPage);
        op.setUid (BaseApplication.UID);
        byte[] result = op.build ().toByteArray ();
        // The serialized request is merged with request code 47580 by ProtoBufUtil.byteMerger and
        // posted to the SERVANT endpoint.
        HttpUtil.request (ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger (47580, result),
                new HttpUtil.CallBack ()
                {

                    @Override
                    public void err (ProBuf proBuf)
                    {
                        // On error only a log line is printed, and the totals and list keep
                        // showing the previous week.
                        System.out.println ("周账单错误");
                    }

                    @Override
                    public void callback (ProBuf proBuf)
                    {
                        // Any other reply type only logs its class and leaves the screen as it
                        // was.
                        if (proBuf.getObj () instanceof Op.sc_weekbill_info)
                        {
                            Op.sc_weekbill_info op = (Op.sc_weekbill_info)proBuf.getObj ();
                            // Revenue is cut to an int first, then scaled by 8/10 with integer
                            // division, so 126 gives 1008 / 10 = 100元.
                            totalIncomTv.setText ((int)op.getRevenue () * 8 / 10 + "元");

                            Data.bills_info billInfo = op.getInfo ();
                            List<Op.sc_weekorder_info> billOrderInfos = op.getWolistList ();
                            System.out.println ("billInfo:" + billInfo);
                            System.out.println ("billOrderInfos :" + billOrderInfos.size ());
                            if (billInfo != null)
                            {
                                // The same 80% share, but as a decimal with two places: an amount
                                // of 125 shows as 100.00.
                                inComeTv.setText (new DecimalFormat ("#0.00").format (billInfo.getAmout () * 0.8));
                                billNumsTv.setText (billInfo.getNums () + "");
                                rewardTv.setText (billInfo.getReward () + "");
                            }
                            mBillOrderInfos.clear ();
                            mBillOrderInfos.addAll (billOrderInfos);
                            mAdapter.notifyDataSetChanged ();
                            // The empty-state view shows only when the week has no orders.
                            if (mBillOrderInfos.size () == 0)
                                nothing.setVisibility (View.VISIBLE);
                            else
                                nothing.setVisibility (View.GONE);
                        }
                        else
                        {
                            System.out.println ("Return code:"
                                    + String.valueOf (proBuf.getObj ().getClass ()));
                        }
                    }
                });
    }

    private void showPopwindow (View parent)
    {
        // A new popup and list are built on every open, each over the shared popWeeks list.
        contentView = LayoutInflater.from (getActivity ())
                .inflate (R.layout.view_pop_window, null);
        popListView = (ListView)contentView.findViewById (R.id.pop_list_view);
        popListView.setAdapter (new PopItemAdapter (getActivity (), popWeeks));
        // Full width and 450 dp tall; the last argument makes the popup focusable, so it takes
        // touches and key presses while shown.
        mPopupWindow = new PopupWindow (contentView,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, JsV2Hepler.Dp2Px (getActivity (),
                        450.0F), true);
        mPopupWindow.setBackgroundDrawable (new ColorDrawable (Color.parseColor ("#880000")));
        mPopupWindow.setOutsideTouchable (false);
        mPopupWindow.showAsDropDown (parent);
        popListView.setOnItemClickListener (new AdapterView.OnItemClickListener ()
        {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id)
            {
                // Dismissing first unchecks the toggle, then the pager jumps to the row index,
                // which equals the page index.
                mPopupWindow.dismiss ();
                currweek = position;
                mViewPager.setCurrentItem (currweek);
            }
        });
        mPopupWindow.setOnDismissListener (new PopupWindow.OnDismissListener ()
        {
            @Override
            public void onDismiss ()
            {
                // Flips the toggle back to unchecked, so the next tap checks it again and reopens
                // the list.
                toggle_btn.toggle ();
            }
        });

    }

    /**
     * Returns the WEEK_OF_YEAR of 23 December of the given year, by the default locale's week
     * rules (30 December may already be week 1 of the next year).
     */
    private int getTotalWeekOfyear (int year)
    {
        Calendar cl = null;
        int result = 0;
        try
        {
            cl = Calendar.getInstance ();
            cl.set (year, 11, 30);
            cl.add (Calendar.DAY_OF_MONTH, -7);
            result = cl.get (Calendar.WEEK_OF_YEAR);
        }
        catch (Exception e)
        {
            // On failure the result stays 0, which makes the page loop build no weeks.
            e.printStackTrace ();
        }
        return result;
    }

    private void arrowLeft ()
    {
        // currweek is lowered before the test; below zero page 0 is requested, and onPageSelected
        // resets currweek if the page actually changes.
        mViewPager.setCurrentItem (--currweek < 0 ? 0 : currweek);
    }

    private void arrowRight ()
    {
        // The bound is tested against the week count, recomputed on every call; within it,
        // currweek is raised before the page is requested.
        mViewPager.setCurrentItem (currweek > getTotalWeekOfyear (YEAR) ? getTotalWeekOfyear (YEAR)
                - 1 : ++currweek);
    }

    /**
     * Serves the prebuilt views in mPagerViews instead of creating pages per position:
     * instantiateItem attaches the stored view and returns it as its own key, and destroyItem only
     * detaches it, so each page keeps its labels and tag.
     */
    private class MyAdapter extends PagerAdapter
    {

        @Override
        public int getCount ()
        {
            return mPagerViews.size ();
        }

        @Override
        public boolean isViewFromObject (View view, Object object)
        {
            return view == object;
        }

        @Override
        public void destroyItem (View container, int position, Object object)
        {
            ((ViewPager)container).removeView (mPagerViews.get (position));
        }

        @Override
        public Object instantiateItem (View container, int position)
        {
            ((ViewPager)container).addView (mPagerViews.get (position), 0);
            return mPagerViews.get (position);
        }
    }

    /**
     * Label data for one dropdown row: the week number and its start-to-end text in yyyy.MM.dd
     * form.
     */
    private class PopWeek
    {
        int    num;
        String week_sne;
    }

    private class PopItemAdapter extends BaseAdapter
    {
        private LayoutInflater mLayoutInflater;
        private List<PopWeek>  groups;
        @SuppressWarnings("unused")
        private Context        mContext;

        /**
         * Keeps the given list itself, not a copy.
         */
        public PopItemAdapter(Context context, List<PopWeek> list)
        {
            mContext = context;
            this.groups = list;
            mLayoutInflater = LayoutInflater.from (mContext);
        }

        class ViewHolder
        {
            TextView num, week_sne;
        }

        @Override
        public int getCount ()
        {
            return groups.size ();
        }

        @Override
        public Object getItem (int position)
        {
            return groups.get (position);
        }

        @Override
        public long getItemId (int position)
        {
            return position;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // Holder reuse: a fresh row inflates and caches its two text views in its tag, and a
            // recycled row reads them back.
            if (convertView == null)
            {
                viewHolder = new ViewHolder ();
                convertView = mLayoutInflater.inflate (R.layout.pop_item_week, null);
                convertView.setTag (viewHolder);
                viewHolder.num = (TextView)convertView.findViewById (R.id.pop_week_num);
                viewHolder.week_sne = (TextView)convertView.findViewById (R.id.pop_week_sne);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag ();
            }
            // Same 第N周 label as the pager page for that week.
            viewHolder.num.setText ("第" + groups.get (position).num + "周");
            viewHolder.week_sne.setText (groups.get (position).week_sne);
            return convertView;
        }
    }

    /**
     * 日期转成字符形式
     *
     * @param date
     * @param pattern
     * @return String
     */
    public static String getFormatDate (Date date, String pattern)
    {
        // A null date falls back to now, and a null or empty pattern falls back to yyyy-MM-dd.
        if (date == null || date.equals (""))
        {
            date = new Date ();
        }
        if (pattern == null || pattern.equals (""))
        {
            pattern = "yyyy-MM-dd";
        }
        // A new formatter is built on each call, using the default locale.
        SimpleDateFormat format = new SimpleDateFormat (pattern, Locale.getDefault ());
        return format.format (date);
    }
}
