package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Cheeses;
import com.eltaro.app.JS.v2.bean.MsgEvent;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.OrderDao;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.fragment.HistoryFragment;
import com.eltaro.app.JS.v2.fragment.InfoManagerFragment;
import com.eltaro.app.JS.v2.fragment.MyFragment;
import com.eltaro.app.JS.v2.fragment.OrderFragment;
import com.eltaro.app.JS.v2.service.MsgService;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.CountHeight;
import com.eltaro.app.JS.view.BadgeView;
import com.eltaro.app.JS.view.DragLayout;
import com.eltaro.app.JS.view.MainContentLayout;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import msg.protobuf.im.Packet;

public class LeftActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ListView mLeftList;
    private DragLayout mDragLayout;
    private List<Cheeses> list = new ArrayList<Cheeses>();
    private List<View> vList = new ArrayList<View>();
    private int leftBarClicks = 0;
    private FragmentTransaction transaction;
    private Fragment mContentFragment;

    private OrderFragment mOrderFragment;
    private HistoryFragment mHistoryFragment;
    private InfoManagerFragment mInfoManagerFragment;
    private MyFragment mMyFragment;

    private BadgeView badgeView;
    private BadgeView orderbadgeView;
    /**
     * Unread counts for the info tab and the order tab, raised in onEvent and cleared when their
     * tab is opened.
     */
    private static int infoUnread = 0;
    public static int orderUnread = 0;

    private EventBus mEventBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left);
        mLeftList = (ListView) findViewById(R.id.lv_left);
        mDragLayout = (DragLayout) findViewById(R.id.dll);

        badgeView = new BadgeView(this);
        orderbadgeView = new BadgeView(this);

        mOrderFragment = new OrderFragment();
        mHistoryFragment = new HistoryFragment();
        mInfoManagerFragment = new InfoManagerFragment();
        mMyFragment = new MyFragment();

        mDragLayout
                .setOnLayoutDragingListener(new DragLayout.OnLayoutDragingListener() {

                    @Override
                    public void onOpen() {
                    }

                    @Override
                    public void onDraging(float percent) {

                    }

                    @Override
                    public void onClose() {
                        // Dragging is turned off each time the drawer finishes closing.
                        mDragLayout.setDrag(false);
                    }
                });

        MainContentLayout mLinearLayout = (MainContentLayout) findViewById(R.id.mll);

        init();
        mLinearLayout.setDragLayout(mDragLayout);

        // Fragments are only added on a fresh start; after recreation the fragment manager
        // restores them, so adding here again would stack a second OrderFragment in the container.
        // The restored one is then the current fragment that the next tab removes.
        if (savedInstanceState == null) {
            transaction = this.getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.content_fragment, mOrderFragment);
            mContentFragment = mOrderFragment;
            transaction.commit();
        } else {
            mContentFragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        }

        mEventBus = EventBus.getDefault();
        mEventBus.register(this);

        // 定时更新地理位置, 注销时停止
        BaseApplication.stopTimer();
        BaseApplication.updateLocaTimer = new Timer();
        BaseApplication.updateLocaTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BaseApplication.updateLocation();
            }
        }, Constants.POSITION_PERIOD, Constants.POSITION_PERIOD);
    }

    public void setServentInfo() {
        UserDao dao = new UserDao(getApplicationContext());
        User user = dao.findUser();
        ImageView header = (ImageView) findViewById(R.id.iv_header);
        try {
            // The avatar is loaded only when a URL is present. A failed load shows com_icon_heads
            // instead.
            if (!TextUtils.isEmpty(user.avatar)) {
                Picasso.with(getApplicationContext()).load(user.avatar)
                        .error(R.drawable.com_icon_heads).into(header);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RatingBar ratingBar = (RatingBar) findViewById(R.id.left_start_rating_bar);
        // The rating shown is score divided by volume (0 while the volume is 0).
        float rating = user.volume == 0 ? 0 : user.score / user.volume;
        ratingBar.setRating(rating);

        TextView tv_name = (TextView) findViewById(R.id.tv_left_user_name);
        tv_name.setText(user.name);
    }

    public void init() {
        setAdapter();
        setServentInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_bar:
                // The drawer follows the parity of left_bar clicks, not its real status: click 1
                // opens it, click 2 closes it, click 3 opens it again.
                leftBarClicks++;
                if (leftBarClicks % 2 > 0) {
                    mDragLayout.open();
                } else
                    mDragLayout.close();
                break;
            case R.id.iv_header:
                startActivity(new Intent(this, PersonalMainActivity.class));
                break;
            case R.id.grab_order:
                startActivity(new Intent(this, GrabOrderActivty.class));
                break;
            case R.id.order_msg:
                startActivity(new Intent(this, OrderMessageActivity.class));
                break;
            default:
                mDragLayout.close(true);
                break;
        }

    }

    /**
     * The current fragment is removed rather than hidden. The target is added on first use and
     * only shown after that. The four fragment instances live in fields, so the same objects are
     * reused.
     */
    private void switchFragment(Fragment to) {
        mDragLayout.setDrag(false);
        if (mContentFragment != to) {
            transaction = this.getSupportFragmentManager()
                    .beginTransaction();
            if (!to.isHidden()) {
                if (!to.isAdded()) {
                    // 移除当前Fragment，添加下一个Fragment
                    transaction.remove(mContentFragment).add(R.id.content_fragment, to);
                } else {
                    // 移除当前的fragment,显示下一个fragment
                    transaction.remove(mContentFragment).show(to);
                }
            }
            mContentFragment = to;
            transaction.commit();
        }
    }

    public void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.tab_order:
                switchFragment(mOrderFragment);
                // Resetting the counter makes the next order event show 1 again.
                orderUnread = 0;
                orderbadgeView.setVisibility(View.GONE);
                break;
            case R.id.tab_record:
                mDragLayout.setDrag(false);
                switchFragment(mHistoryFragment);
                break;
            case R.id.tab_info:
                mDragLayout.setDrag(false);
                switchFragment(mInfoManagerFragment);
                badgeView.setVisibility(View.GONE);
                infoUnread = 0;
                break;
            case R.id.tab_me:
                mDragLayout.setDrag(false);
                switchFragment(mMyFragment);
                break;
            default:
                break;
        }
    }

    /**
     * Items are appended to list without clearing it, so a second call would show each entry
     * twice.
     */
    public void setAdapter() {
        int[] imgid = new int[]{R.drawable.leftbar_icon_notice,
                R.drawable.leftbar_icon_help, R.drawable.leftbar_icon_about,
                R.drawable.leftbar_icon_feedback};

        String[] str = new String[]{"通知", "帮助", "关于", "反馈"};
        // Only entries 0 and 2 get a nonzero flag (1 and 3); entries 1 and 3 keep 0.
        int[] flag = new int[4];
        flag[0] = 1;
        flag[2] = 3;

        for (int i = 0; i < str.length; i++) {
            Cheeses c = new Cheeses();
            c.setName(str[i]);
            c.setImgId(imgid[i]);
            c.setFlag(flag[i]);
            list.add(c);
        }
        mLeftList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                Cheeses cheeses = list.get(position);
                // Each call inflates a new row without reusing convertView. Every row goes into
                // vList, so vList can hold more views than list has entries.
                View view = View.inflate(getApplicationContext(),
                        R.layout.item_left_munu, null);
                ImageView img = (ImageView) view.findViewById(R.id.icon);
                TextView text = (TextView) view.findViewById(R.id.text);
                img.setImageResource(cheeses.getImgId());
                text.setText(cheeses.getName());
                vList.add(view);
                return view;
            }
        });
        CountHeight.countH(mLeftList);
        mLeftList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        if (mLeftList.isShown()) {
                            view.findViewById(R.id.line).setVisibility(View.VISIBLE);
                            // The line marker is shown only on the tapped row and hidden on every
                            // other inflated row.
                            for (int i = 0; i < vList.size(); i++) {
                                if (vList.get(i) != view) {
                                    vList.get(i).findViewById(R.id.line)
                                            .setVisibility(View.INVISIBLE);
                                }
                            }
                            Intent intent = null;
                            // Menu entries open a screen only while the drawer status is Open. The
                            // position order matches the str array in setAdapter.
                            if (mDragLayout.getStatus() == DragLayout.Status.Open) {
                                switch (position) {
                                    case 0:
                                        intent = new Intent(
                                                getApplicationContext(),
                                                NotifyActivity.class);
                                        break;
                                    case 1:
                                        intent = new Intent(
                                                getApplicationContext(),
                                                HelpActivity.class);
                                        break;
                                    case 2:
                                        intent = new Intent(
                                                getApplicationContext(),
                                                AboutActivity.class);
                                        break;
                                    case 3:
                                        intent = new Intent(
                                                getApplicationContext(),
                                                FeedBackActivity.class);
                                        break;
                                }
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    public void onLogout(View v) {
        if (v.isShown()) {
            Packet.cs_sc_logout.Builder builder = Packet.cs_sc_logout.newBuilder();
            builder.setUid(BaseApplication.UID);
            byte[] data = builder.build().toByteArray();
            // The logout packet is posted before MsgService is stopped.
            EventBus.getDefault()
                    .post(new MsgEvent(
                            1003, data,
                            MsgEvent.SEND_TO_DATA_FOR_SOEKET));

            stopService(new Intent(LeftActivity.this, MsgService.class));
            BaseApplication.stopTimer();
            // Login is opened, and this activity finished, only when the drawer is open at that
            // moment.
            if (this.mDragLayout.getStatus() == DragLayout.Status.Open) {
                Intent intent = new Intent(getApplicationContext(),
                        LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * EventBus calls onEvent on the thread that posted the event, so these view updates run on
     * that thread.
     */
    public void onEvent(MsgEvent event) {
        if (event.type == MsgEvent.Event_Chat) {
            badgeView.setVisibility(View.VISIBLE);
            // The badge counters are static, so counts carry over to any later instance of this
            // activity in the same process.
            infoUnread++;
            badgeView.setBadgeMargin(0, 0, 18, 0);
            badgeView.setTargetView(findViewById(R.id.bt));
            badgeView.setGravity(Gravity.CENTER_HORIZONTAL);
            badgeView.setBadgeCount(infoUnread);
        }

        if (event.type == 564) {
            orderUnread++;
            orderbadgeView.setVisibility(View.VISIBLE);
            orderbadgeView.setBadgeMargin(0, 0, 18, 0);
            orderbadgeView.setTargetView(findViewById(R.id.order_badage));
            orderbadgeView.setGravity(Gravity.CENTER_HORIZONTAL);
            orderbadgeView.setBadgeCount(orderUnread);

        }
    }

    public void onEventMainThread(MsgEvent event) {

    }

    @Override
    protected void onDestroy() {
        // This pairs with register() in onCreate. Without it the bus would keep a reference to the
        // destroyed activity and keep calling it.
        mEventBus.unregister(this);
        super.onDestroy();
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is never passed to super, so the default back handling does not run; exit() decides
        // what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        } else {
            return flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Back needs two presses within 2000 ms to leave. exitTime starts at 0, so the first press
     * always shows the toast. For example, a press at t=10000 stores 10000, and a second press at
     * t=11500 (1500 ms later) leaves.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            this.mDragLayout.close(true);
            Toast.makeText(getApplicationContext(), "再按一次退出",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {

            System.out.println("Working:"+BaseApplication.workingOid);
            // The working order is recorded as left only when a working flag is set and workingOid
            // holds a real id, with -1 meaning none.
            if (BaseApplication.isWorking && BaseApplication.workingOid!=-1L) {
                OrderDao orderDao = new OrderDao(mCtx);
                orderDao.setIsWorkingButOut(1,BaseApplication.workingOid);
            }
            System.out.println("来了");
            // As task root the activity is sent to the background rather than finished, so it
            // stays alive for the next launch.
            if (isTaskRoot()) {
                moveTaskToBack(false);
            } else {
                finish();
            }
        }

    }

}
