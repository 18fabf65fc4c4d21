/*
 * Shows a month of day tiles in a horizontal strip and lists the orders the server returns for the
 * chosen day. initHsc builds one tile per day and marks today. A tile click moves mCurr, recenters
 * the strip, turns the day into a timestamp in mDate and calls getRobOrdersByDate. That method
 * posts a protobuf request on an AsyncTask; on reply it refills the shared mOrderList and sets a
 * new RobOrderByTimeAdapter on the list. Tapping a row gathers the orders the adapter groups with
 * it and passes them to RobOrderActivity.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.adapter.RobOrderByTimeAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import msg.protobuf.data.Op;

/*****
 * @Description 抢 单 页面
 */
public class GrabOrderActivty extends BaseActivity {

    private Context mContext;


    private HorizontalScrollView mHscView;
    /**
     * Width of one date tile, a seventh of the screen width so that seven tiles fit; a 1080-pixel
     * screen gives 1080 / 7 = 154 after integer division.
     */
    private int mItemWidth;

    /**
     * Tiles in day order, so index i holds day i + 1 and matches the tile's tag.
     */
    private List<TextView> mTvList = new ArrayList<>();
    /**
     * Zero-based index of the selected tile, that is, the day of month minus one.
     */
    private int mCurr;
    /**
     * Date.getMonth() is zero-based, as getDayOfMonth takes it. The day count is fixed once, when
     * the activity is constructed.
     */
    private int mDateCount = JsV2Hepler.getDayOfMonth(new Date().getMonth());
    private TextView mDateTv;

    private ListView mListView;
    private TextView mLoading;

    private RobOrderByTimeAdapter mAdapter;
    /**
     * Shared with each RobOrderByTimeAdapter built in the reply, so clearing it also empties the
     * data the current adapter holds.
     */
    private List<Op.sc_order_user> mOrderList = new ArrayList<>();
    /**
     * Timestamp of the selected day, sent as the request's worktime and reused by reload.
     */
    private long mDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_order);
        mContext = GrabOrderActivty.this;
        // Today's timestamp, so the first load lists today's orders and matches the tile that
        // initHsc highlights.
        mDate = JsV2Hepler.getTodayTimeStamp();
        System.out.println("当前时间戳 ：" + mDate);
        mLoading = (TextView) findViewById(R.id.loading);
        mListView = (ListView) findViewById(R.id.lv_grab_order);

        View header = findViewById(R.id.hsc_dates);
        mDateTv = (TextView) header.findViewById(R.id.tv_date);

        mHscView = (HorizontalScrollView) findViewById(R.id.hscrollview);
        mItemWidth = getWindowManager().getDefaultDisplay().getWidth() / 7;

        initHsc();
        getRobOrdersByDate(mDate);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Copied into an ArrayList because putSerializable needs a Serializable, which the
                // List interface is not.
                ArrayList<Op.sc_order_user> gobOrders = new ArrayList<Op.sc_order_user>();
                List<Op.sc_order_user> orders = mAdapter.getSameTimeOrders(position);
                for (Op.sc_order_user ou : orders) {
                    gobOrders.add(ou);
                }
                Intent intent = new Intent(GrabOrderActivty.this, RobOrderActivity.class);
                Bundle bundle = new Bundle();

                bundle.putSerializable("robList", gobOrders);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    private void initHsc() {

        final LinearLayout dateTvLayout = (LinearLayout) findViewById(R.id.date_selects);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // One tile per day of the month; the tag i and the text i + 1 tie each tile to its day.
        for (int i = 0; i < mDateCount; i++) {
            final TextView dateView = (TextView) View.inflate(GrabOrderActivty.this, R.layout.view_date, null);
            dateView.setFocusable(false);

            // getDate() is the 1-based day of month, so on the 15th the tile at index 14 is
            // highlighted and mCurr starts at 14.
            if (i == getDate() - 1) {
                mCurr = getDate() - 1;
                mDateTv.setText(JsV2Hepler.getDate(mCurr + 1));
                dateView.setBackgroundResource(R.drawable.com_box_date_sel);
                dateView.setTextColor(Color.WHITE);
            }
            dateView.setTag(i);
            dateView.setText("" + (i + 1));
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurr <= mDateCount) {
                        // Resets the previously selected tile to the plain selector before the
                        // selection moves.
                        TextView lastTv = mTvList.get(mCurr);
                        lastTv.setFocusable(false);//点击后 将上次 点击的置为不可获取焦点 (失去焦点)
                        lastTv.setBackground(getResources().getDrawable(R.drawable.selector_date));
                    }
                    mCurr = (int) dateView.getTag();
                    // Scrolls so the chosen tile sits fourth of the seven visible: index 9 with
                    // 154-pixel tiles scrolls to (9 - 3) * 154 = 924. For the first three days the
                    // negative offset is clamped to 0 by HorizontalScrollView.
                    mHscView.scrollTo((mCurr - 3) * mItemWidth, 0);
                    mDateTv.setText(JsV2Hepler.getDate(mCurr + 1));
                    // The 1-based day is formatted by JsV2Hepler.getDate and parsed back to a
                    // timestamp, which becomes both the request date and the reload date.
                    mDate = JsV2Hepler.getTimeStamp(JsV2Hepler.getDate(mCurr + 1));
                    getRobOrdersByDate(mDate);

                    // Repaints every tile, all grey first and then the selected one white on the
                    // selected background. Tiles before it are made unfocusable and tiles after it
                    // focusable.
                    int length = mTvList.size();
                    for (int i = 0; i < length; i++) {
                        mTvList.get(i).setTextColor(Color.parseColor("#9FA2A4"));
                        if (i == mCurr) {
                            mTvList.get(mCurr).setBackgroundResource(R.drawable.com_box_date_sel);
                            mTvList.get(mCurr).setTextColor(Color.WHITE);
                        } else if (i < mCurr) {
                            mTvList.get(i).setFocusable(false);
                        } else {
                            mTvList.get(i).setFocusable(true);
                        }
                    }
                }
            });
            mTvList.add(dateView);
            dateTvLayout.addView(dateView, params);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Delayed by one second so that the smooth scroll to the current tile, at the same (mCurr
        // - 3) offset a click uses, runs after the tile row has been laid out.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mHscView.smoothScrollTo((mCurr - 3) * mItemWidth, 0);
            }
        }, 1000);
        StatService.onResume(this);
    }

    /***
     * @return 当前日期
     * @Description 获取当前日期
     */
    public int getDate() {
        // Date.getDate() returns the day of month, 1 to 31, in the device's local time zone.
        return new Date().getDate();
    }


    /***
     * @Description 返回
     */
    @Override
    public void back(View v) {
        finish();
    }

    public void getRobOrdersByDate(final long date) {
        // Empties the shared order list and shows the loading text before the request starts.
        mOrderList.clear();
        mLoading.setVisibility(View.VISIBLE);
        mLoading.setText("正在加载......");
        System.out.println("Change!!!!!!!   " + date + "------UID:" + BaseApplication.UID);
        new AsyncTask<Long, Void, Void>() {
            @Override
            protected Void doInBackground(Long... params) {
                // The request carries the user id from BaseApplication.UID and the chosen day's
                // timestamp in worktime.
                Op.cs_action_get.Builder op = Op.cs_action_get.newBuilder();
                op.setId(BaseApplication.UID);
                op.setWorktime(params[0]);
                byte[] result = op.build().toByteArray();
                // The encoded request body is merged with GETPAYOUTORDERS by ProtoBufUtil.byteMerger
                // before it is posted to the SERVANT endpoint.
                HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETPAYOUTORDERS, result), new HttpUtil.CallBack() {
                    @Override
                    public void err(ProBuf proBuf) {
                        mLoading.setText("出现异常！");
                        System.out.println("errrrrrrr");
                        // On failure the shared list is emptied and the adapter reattached, so the
                        // list redraws with no rows while the error text stays visible.
                        mOrderList.clear();//更换日期后 加载网络如果出现异常，将原本的 数据源清空
                        mListView.setAdapter(mAdapter);
                    }

                    @Override
                    public void callback(ProBuf proBuf) {
                        // Replies of any other message type are ignored, which leaves the loading
                        // text showing.
                        if (proBuf.getObj() instanceof Op.sc_order_userlist) {
                            Op.sc_order_userlist op = (Op.sc_order_userlist) proBuf.getObj();
                            mOrderList.clear();
                            mOrderList.addAll(op.getListsList());
                            System.out.println("我要抢单 -------：" + mOrderList.size());
                            // With no orders the loading view stays visible and asks to be tapped
                            // to refresh; otherwise it is hidden.
                            if (mOrderList.size() == 0) {
                                mLoading.setText("当前日期没有订单,点击我可刷新");
                            } else {
                                mLoading.setVisibility(View.GONE);
                            }
                            // A fresh adapter is set on every successful reply, and the row click
                            // handler reads its groups from whichever adapter is current.
                            mAdapter = new RobOrderByTimeAdapter(mOrderList, mContext);
                            mListView.setAdapter(mAdapter);
                        }
                    }
                });
                return null;
            }
        }.execute(date);
    }


    /***
     * @Description 刷新列表
     */
    public void reload(View v) {
        Toast.makeText(mContext, "正在刷新列表", Toast.LENGTH_SHORT).show();
        // Re-requests the day held in mDate, so a refresh keeps the selected date instead of
        // returning to today.
        getRobOrdersByDate(mDate);
    }
}
