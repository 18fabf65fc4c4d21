/*
 * Shows the service provider's orders as a month calendar plus a pie chart for one chosen day, and
 * scrolls pushed messages across the title. Picking a day or resuming posts a request for that
 * day's orders. The reply is stored through OrderDao, the drawable orders go to PieView, and the
 * month's day markers are rebuilt from the DAO. Redraws and title updates all go through mHandler
 * as numbered messages: 1 for the pie, 2 for the calendar, 112 for the title. EventBus
 * registration starts in onCreateView and ends in onDestroyView, and the DAO is closed in
 * onDestroy.
 */
package com.eltaro.app.JS.v2.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.norreren.datepicker.MonthDateView;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.activtiy.StateDetailsActivity;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.MsgEvent;
import com.eltaro.app.JS.v2.bean.Order;
import com.eltaro.app.JS.v2.dao.OrderDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.DialogUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.view.PieView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class OrderFragment extends Fragment {
    private View mView;
    private PieView mPieView;
    private MonthDateView monthDateView;
    private TextView tv_date, titleName;
    /**
     * Holds the last reply's order list; it is cleared and refilled on each reply, so it never
     * mixes two days.
     */
    private List<Op.sc_order_user> mEffectiveOrders = new ArrayList<>();
    private OrderDao mOrderDao;
    /**
     * Starts at the value JsV2Hepler.getTodayTimeStamp gives, so the first onResume loads that day
     * before any date has been clicked.
     */
    private long mTimeStamp = JsV2Hepler.getTodayTimeStamp();
    /**
     * Only ever appended to here, one entry per type-100 message that reaches the title.
     */
    private List<String> mMsgsList = new ArrayList<>();

    private Animation animation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied to the
        // root.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.order_dail, null);
        mOrderDao = new OrderDao(getActivity());
        titleName = (TextView) mView.findViewById(R.id.title_name);

        titleName.setMarqueeRepeatLimit(1);
        initPieView();
        initCalendar();
        mView.findViewById(R.id.call_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCall();
            }
        });
        initAnimation();
        // EventBus finds onEvent and onEventMainThread by name once the fragment is registered;
        // unregister in onDestroyView balances this call.
        EventBus.getDefault().register(this);
        return mView;
    }

    private void initCalendar() {
        monthDateView = (MonthDateView) mView.findViewById(R.id.monthDateView);
        tv_date = (TextView) mView.findViewById(R.id.date_text);
        monthDateView.setTextView(tv_date);

        monthDateView.setLeftnRightArrow(mView.findViewById(R.id.prev_month), mView.findViewById(R.id.next_month));
        monthDateView.setMonthChangeListener(new MonthDateView.MonthChangeListener() {

            @Override
            public void onMonthChange() {
                getMonthOrders();
            }
        });

        monthDateView.setDateClick(new MonthDateView.DateClick() {
            @Override
            public void onClickOnDate(long timeStamp) {
                // The chosen day is remembered so onResume reloads it. The month markers are
                // refreshed from the DAO once the reply is stored.
                mTimeStamp = timeStamp;
                orderLoading(mTimeStamp);
            }
        });
        // Fills the markers for the month that is showing when the view is first built, before any
        // network reply.
        getMonthOrders();
    }

    /**
     * Uses the looper of the thread that builds the fragment; it returns false, so a message is
     * never marked as consumed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mPieView.invalidate();
                    break;
                case 2:
                    monthDateView.invalidate();
                    break;
                // The message is shown in red, kept in mMsgsList and scrolled across;
                // onAnimationEnd puts the black default title back.
                case 112:
                    titleName.requestFocus();
                    titleName.setText(msg.obj + "");
                    titleName.setTextColor(Color.parseColor("#DE5246"));
                    mMsgsList.add(msg.obj + "");
                    titleName.startAnimation(animation);

                    break;
            }
            return false;
        }
    });

    private void initPieView() {
        mPieView = (PieView) mView.findViewById(R.id.pie_view);
        mPieView.setOnOrderClickListener(new PieView.OnOrderClickListener() {

            @Override
            public void onOrderClick(Data.orders_info info) {
                Intent intent = new Intent(getActivity(), StateDetailsActivity.class);
                intent.putExtra("orderId", info.getId());
                intent.putExtra("fid", info.getFid());
                intent.putExtra("startTime", info.getShours());
                intent.putExtra("endTime", info.getDuration());
                // The order counts as past when its date is earlier than the value
                // JsV2Hepler.getTodayTimeStamp returns; an equal value is not past.
                if (info.getOrderdate() < JsV2Hepler.getTodayTimeStamp()) {
                    intent.putExtra("isOverTime", true);
                } else {
                    intent.putExtra("isOverTime", false);
                }
                intent.putExtra("skip", 0);
                startActivity(intent);
            }

            @Override
            public void onOrderClick(Order order) {

            }
        });
    }

    /**
     * 获取当月所有订单的时间戳
     */
    private void getMonthOrders() {
        List<Order> myMonthOrders = findMonthOrder();
        List<Long> thingList = new ArrayList<>();
        if (myMonthOrders != null) {
            for (Order order : myMonthOrders) {
                // ordertimes is an int of seconds, and multiplying by 1L widens it so the list
                // holds longs.
                thingList.add(order.ordertimes * 1L);
                monthDateView.setDaysHasThingList(thingList);
            }
            // The calendar redraw is sent only when the DAO returned a list, even an empty one; on
            // null the markers stay as they were.
            Message msg = new Message();
            msg.what = 2;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 查询当前所选月份的订单
     *
     * @return
     */
    private List<Order> findMonthOrder() {
        int year = monthDateView.getmSelYear();
        Calendar instance = Calendar.getInstance();
        int selMonth = monthDateView.getmSelMonth();
        // The month comes straight from the calendar view, so it must use Calendar's own month
        // numbering; hour, minute and second are zeroed, while milliseconds are left over from
        // getInstance.
        instance.set(year, selMonth, 1, 0, 0, 0);//24点和0点有区别
        //本月第一天
        int firstDay = (int) (instance.getTimeInMillis() / 1000);
        //月份加1
        instance.add(Calendar.MONTH, 1);
        instance.set(Calendar.DATE, 1);
        //该月最后一天
        instance.add(Calendar.DATE, -1);
        // The integer division by 1000 drops those milliseconds; lastDay is the start of the
        // month's last day, so for a 30-day month it falls at 00:00:00 of day 30.
        int lastDay = (int) (instance.getTimeInMillis() / 1000);
        // The calendar already sits on the last day, so this set leaves it there; monthLastDate is
        // only printed.
        instance.set(Calendar.DATE, instance.getActualMaximum(Calendar.DAY_OF_MONTH));
        long monthLastDate = instance.getTimeInMillis() / 1000;
        System.out.println("monthLastDate:" + monthLastDate);
        // The DAO is queried with the bounds in seconds, first day start to last day start.
        return mOrderDao.findMonthOrders(firstDay, lastDay);
    }

    private void orderLoading(final long timestamp) {
        // The old pie orders are cleared at once, before the request goes out, and the new list
        // arrives only with a reply.
        mPieView.getOrderList().clear();
        System.out.println("MonthDate_Timestamp:" + timestamp);
        Op.cs_action_get.Builder op = Op.cs_action_get.newBuilder();
        op.setId(BaseApplication.UID);
        op.setWorktime(timestamp);
        byte[] result = op.build().toByteArray();
        String url = ContantsUtil.SERVANT;
        // The body is the GETTIMEORDERS request code joined with the serialized request by
        // ProtoBufUtil.byteMerger.
        byte[] body = ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETTIMEORDERS, result);
        // Only orders whose state is in this set are drawn on the pie; every other state is still
        // stored.
        final int[] drawnStates = new int[]{6, 4, 11, 22, 13};
        HttpUtil.request(url, "post", body, new HttpUtil.CallBack() {
            @Override
            public void err(ProBuf proBuf) {

            }

            @Override
            public void callback(ProBuf proBuf) {
                if (proBuf.getObj() instanceof Op.sc_order_userlist) {
                    Op.sc_order_userlist op = (Op.sc_order_userlist) proBuf.getObj();
                    mEffectiveOrders.clear();
                    mEffectiveOrders.addAll(op.getListsList());
                    System.out.println("mEffectiveOrders_size:" + mEffectiveOrders.size());
                    // An empty reply removes what the DAO holds for this timestamp, so a day whose
                    // orders vanished loses its marker.
                    if (mEffectiveOrders.size() == 0) {
                       mOrderDao.deleteOrderv2(timestamp);
                    }
                    List<Data.orders_info> infoOrders = new ArrayList<>();
                    for (Op.sc_order_user ou : mEffectiveOrders) {
                        Data.orders_info oif = ou.getOdif();
                        Order order = new Order();
                        order.orderId = oif.getId();
                        order.ordertimes = (int) oif.getOrderdate();
                        order.type = oif.getState();
                        order.fid = oif.getFid();
                        order.uid = BaseApplication.UID;
                        order.startHour = oif.getShours();
                        order.endHour = oif.getDuration();
                        order.startServiceTime = oif.getStarttime();
                        order.serverServiceTime = oif.getServertime();
                        // An order whose start and duration are both zero is skipped before it is
                        // stored, so it appears neither in the DAO nor on the pie.
                        if (order.startHour == order.endHour && order.startHour == 0) {
                            continue;
                        }
                        System.out.println("oif.getState():" + oif.getState());
                        // The order is written to the DAO before the state check, so a drawable
                        // order with a bad span is first added and then deleted by id.
                        mOrderDao.addOrderv2(order);
                        // The states are distinct, so each order matches at most once: for example
                        // state 4 with shours 9 and duration 11 is drawn, while state 4 with
                        // shours 11 and duration 11 is deleted.
                        for (int i : drawnStates) {
                            if (i == oif.getState()) {
                                if (oif.getDuration() > oif.getShours()) {
                                    infoOrders.add(oif);
                                } else {
                                    mOrderDao.deleteOrderById(oif.getId());
                                }
                            }
                        }
                    }
                    // The markers are rebuilt from the DAO after the writes and deletes above, so
                    // they reflect this reply.
                    getMonthOrders();
                    // The new list is handed over here, and the following what-1 message makes the
                    // pie redraw.
                    mPieView.setInfoList(infoOrders);
                    Message msg1 = mHandler.obtainMessage();
                    msg1.what = 1;
                    mHandler.sendMessage(msg1);
                }
            }
        });
    }

    private void showCall() {
        DialogUtil.show_call(getActivity(), "是否确认呼叫?", "02012345678", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:02012345678"));
                startActivity(intent);
            }
        });
    }

    private void initAnimation() {
        // The title slides from 200dp right of its place to 400dp left of it, at constant speed.
        animation = new TranslateAnimation(JsV2Hepler.Dp2Px(getActivity(), 200),
                -JsV2Hepler.Dp2Px(getActivity(), 400),
                0, 0);
        animation.setFillAfter(false);
        animation.setDuration(6000);
        // A repeat count of 1 plays the slide twice, about 12 seconds, before onAnimationEnd runs;
        // with fillAfter false the text returns to its place.
        animation.setRepeatCount(1);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleName.setTextColor(Color.parseColor("#000000"));
                titleName.setText("静树大师");

            }
        });
    }
    /**
     * Only type 100 is handled; its text goes to mHandler as message 112 instead of touching the
     * title here.
     */
    public void onEvent(MsgEvent event) {
        if (event.type == 100) {
            Message message = new Message();
            message.obj = event.event;
            message.what = 112;
            mHandler.sendMessage(message);
        }
    }

    public void onEventMainThread(MsgEvent event) {}
    @Override
    public void onResume()  {
        // Each return to the screen reloads whichever day was chosen last.
        orderLoading(mTimeStamp);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so a view made again registers once.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mOrderDao.close();
        super.onDestroy();

    }
}
