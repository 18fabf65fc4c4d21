/*
 * Runs the main screen. A left sliding menu shows the stored user's avatar, rating and name above
 * four menu rows, and the content area holds one fragment that the bottom tabs swap. onCreate sets
 * up the SlidingMenu and shows OrderFragment; init fills the menu list and user info and shows
 * OrderFragment again. Each menu row opens its own activity. The back key goes through a two-press
 * exit that sends the task to the background when this activity is its root.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.Cheeses;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.fragment.HistoryFragment;
import com.eltaro.app.JS.v2.fragment.MyFragment;
import com.eltaro.app.JS.v2.fragment.OrderFragment;
import com.eltaro.app.JS.v2.util.CountHeight;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/***
 * @Description 主 界面视图
 */
public class IndexActivity extends BaseSlidingFragmentActivity implements View.OnClickListener {

    /**
     * Rebuilt before every swap, since a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction transaction;
    private ListView mLeftList;

    /**
     * Menu entries built by setAdapter; a row's position in this list decides which activity a tap
     * opens.
     */
    private List<Cheeses> list = new ArrayList<>();
    /**
     * Every row view returned by getView, walked on click to hide the marker line on all rows
     * except the tapped one.
     */
    private List<View> vList = new ArrayList<>();


    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);

        SlidingMenu menu = getSlidingMenu();
        setBehindContentView(R.layout.left_menu);
        mLeftList = (ListView) findViewById(R.id.lv_left);
        // The offset resource sets how much of the content stays visible while the menu is open.
        // TOUCHMODE_MARGIN lets the menu be dragged open only from the screen edge.
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_fragment, new OrderFragment());
        transaction.commit();
    }


    public void setServentInfo() {
        // Reads the stored user through UserDao; the rating and name below come from this same
        // record.
        UserDao dao = new UserDao(getApplicationContext());
        User user = dao.findUser();
        ImageView header = (ImageView) findViewById(R.id.iv_header);

        try {
            // An empty avatar skips loading and keeps the header's current image. A failed load
            // falls back to com_icon_heads, and any exception here is only logged.
            if (!TextUtils.isEmpty(user.avatar)) {
                Picasso.with(getApplicationContext()).load(user.avatar).error(R.drawable.com_icon_heads).into(header);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RatingBar score = (RatingBar) findViewById(R.id.left_start_rating_bar);
        // 评分 = 总分score / 抢单数volume
        float grade = user.volume == 0 ? 0 : user.score / user.volume;
        score.setRating(grade);
        TextView username = (TextView) findViewById(R.id.tv_left_user_name);
        username.setText(user.name);

    }


    public void init() {

        setAdapter();
        setServentInfo();
        // Replaces the content with a new OrderFragment, so init also resets the tab content to
        // the order screen.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_fragment, new OrderFragment());
        transaction.commit();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }


    /**
     * 底部导航事件
     */
    public void onTabClick(View v) {

        // Each tab tap starts a new transaction; an unknown id commits it with no change.
        transaction = getSupportFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.tab_order:   // 抢单fragment
                transaction.replace(R.id.content_fragment, new OrderFragment());
                break;
            case R.id.tab_record:  // 历史订单
                transaction.replace(R.id.content_fragment, new HistoryFragment());
                break;
            case R.id.tab_me:     //  我的
                transaction.replace(R.id.content_fragment, new MyFragment());
                break;

            default:
                break;
        }
        // commitAllowingStateLoss lets the swap commit even after the activity state has been
        // saved, where commit would throw.
        transaction.commitAllowingStateLoss();

    }


    /*****
     *@Description 左侧 LIST 适配器
     */
    public void setAdapter() {

        // imgid, str and flag are parallel arrays: index i gives row i its icon, label and flag,
        // so all three must keep the same length as str.
        int[] imgid = {R.drawable.leftbar_icon_notice, R.drawable.leftbar_icon_help, R.drawable.leftbar_icon_about, R.drawable.leftbar_icon_feedback};
        String[] str = {"通知", "帮助", "关于", "反馈"};
        int[] flag = {1, 0, 3, 0};
        // list is not cleared first, so each call appends four more entries.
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
            public View getView(int position, View convertView, ViewGroup parent) {
                Cheeses cheeses = list.get(position);
                // A new row is inflated on every call rather than reusing convertView, so vList
                // gains a view each time a row is drawn.
                View view = View.inflate(getApplicationContext(), R.layout.item_left_munu, null);
                ImageView img = (ImageView) view.findViewById(R.id.icon);
                TextView text = (TextView) view.findViewById(R.id.text);
                img.setImageResource(cheeses.getImgId());
                text.setText(cheeses.getName());

                vList.add(view);//将当前 转化好的view 存到容器中
                return view;
            }
        });


        /*****
         * @Description 计算一下 list的实际高度
         */
        CountHeight.countH(mLeftList);
        mLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

                // Acts only while the menu list is on screen.
                if (mLeftList.isShown()) {

                    //view 便是当前选中的视图

                    view.findViewById(R.id.line).setVisibility(View.VISIBLE);
                    //进行遍历其他的 View
                    for (int i = 0; i < vList.size(); i++) {
                        // Compares by identity, so every stored view except the tapped one has its
                        // line hidden, including older copies of the same row.
                        if (vList.get(i) != view){
                            View v = vList.get(i).findViewById(R.id.line);
                            v.setVisibility(View.INVISIBLE);
                        }
                    }
                    Intent intent = null;
                    // Positions follow the order of str: 0 notifications, 1 help, 2 about, 3
                    // feedback.
                    switch (position) {

                        case 0:
                            intent = new Intent(getApplicationContext(), NotifyActivity.class);
                            break;
                        case 1:
                            intent = new Intent(getApplicationContext(), HelpActivity.class);
                            break;
                        case 2:
                            intent = new Intent(getApplicationContext(), AboutActivity.class);
                            break;
                        case 3:
                            intent = new Intent(getApplicationContext(), FeedBackActivity.class);
                            break;
                        default:
                            break;
                    }

                    startActivity(intent);
                }
            }
        });

    }

    /***
     * @param v
     * @Description 左侧 注销
     */
    public void onLogout(View v) {

    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // Handling back here without calling super keeps the default back action from running,
            // so only exit() decides what happens.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void exit() {
        // exitTime starts at 0, so on the first press the gap exceeds 1500 ms and only a toast
        // shows. A second press within 1.5 s leaves: presses 1000 ms apart exit, while presses
        // 2000 ms apart show the toast again and restart the window.
        if ((System.currentTimeMillis() - exitTime) > 1500) {
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // As task root the activity moves its task behind the others instead of finishing, so
            // it stays alive; otherwise it finishes and the previous activity shows.
            if (isTaskRoot()) {
                moveTaskToBack(false);
            } else {
                finish();
            }
        }
    }

}
