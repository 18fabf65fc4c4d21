/*
 * Builds the personal-centre home screen. It fills name, avatar and gender from the app-wide
 * BaseApplication state, draws the star grade, and lays out six bottom buttons that each open a
 * detail screen. It also keeps a Bank with the account's wallet data, queried at start and again
 * whenever a broadcast with this screen's action string arrives. A successful reply replaces the
 * stored bank record for the UID; a failed one falls back to that stored record. The receiver is
 * registered in onCreate and released in onDestroy.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Bank;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.squareup.picasso.Picasso;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 个人中心主页面
 * <p>
 * 展示个人信息
 * 设置等级
 * <p>
 * 跳转到 个人中心各详细页面
 */
public class PersonalMainActivity extends BaseActivity {
    /**
     * The five star views, filled left to right by setGrade; tabs[n] is star n+1.
     */
    private int[] tabs = {R.id.tabs1,R.id.tabs2,R.id.tabs3,R.id.tabs4,R.id.tabs5};
    private GridLayout mGridLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_main_activity);
        mGridLayout = (GridLayout) findViewById(R.id.glyt_bottom_set);
        registerBR();
        // bank must exist before getBank, since the reply handler writes straight into it.
        bank = new Bank();
        getBank();
        setInfo();
        init();
        initBottomSets();

    }

    private User user;


    public void setInfo(){
        // Read from the application state on each call. setGrade reads BaseApplication.user on its
        // own.
        user = BaseApplication.user;

        ImageView head_img = (ImageView) findViewById(R.id.head_img);
        // Any exception from the name or avatar lookup (an empty avatar path too) is printed and
        // swallowed. The image then keeps its layout default.
        try {
            TextView name_tv = (TextView) findViewById(R.id.name_tv);
            name_tv.setText(BaseApplication.servantInfo.getSrinfo().getName());
            Picasso.with(getApplicationContext()).load(BaseApplication.servantInfo.getSrinfo().getAvatar()).error(R.drawable.pic_setup_touxiang).into(head_img);
        } catch (Exception e) {
            e.printStackTrace();
        }


        ImageView sex = (ImageView) findViewById(R.id.sex_img);
        // Any gender value other than 1, including 0, gets the girl icon.
        if (user.gender == 1) {//男
            sex.setImageResource(R.drawable.icon_boy);
        } else {//女
            sex.setImageResource(R.drawable.icon_girl);
        }

    }

    /**
     * 个人中心--- 工作信息
     *
     * @param view
     */
    public void exper(View view) {
        Intent intent = new Intent(getApplicationContext(), Personal3ExperActivity.class);
        startActivity(intent);
    }

    /**
     * 个人中心--- 个人信息
     *
     * @param view
     */
    public void personal(View view) {
        Intent intent = new Intent(getApplicationContext(), Personal1InfoActivity.class);
        startActivity(intent);
    }


    /**
     * 个人中心--- 支付方式
     *
     * @param view
     */
    public void pay(View view) {
        Intent intent = new Intent(getApplicationContext(), Personal2PayActivity.class);
        startActivity(intent);
    }

    /**
     * 个人中心--- 修改密码
     *
     * @param view
     */
    public void pwd(View view) {
        Intent intent = new Intent(getApplicationContext(), Personal4PwdActivity.class);
        startActivity(intent);
    }

    public void getCash(View v){
        Intent intent = new Intent(this, BalanceActivity.class);
        startActivity(intent);
    }

    /**
     * 初始化数据
     */
    public void init() {
        setGrade();
    }


    private BroadcastReceiver msgBroadcastReceiver;

    /**
     * Any broadcast with this action string reruns getBank, so other screens can make this one
     * refresh its wallet data.
     */
    public void registerBR() {

        IntentFilter intentFilter = new IntentFilter("com.eltaro.app.JS.activtiy.PersonalMainActivity");
        msgBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                getBank(); //重新查询账户信息

            }
        };

        // A failed registration is dropped without notice, and the screen then gets no refresh
        // broadcasts.
        try {
            registerReceiver(msgBroadcastReceiver, intentFilter);//注册广播
        } catch (Exception e) {
        }

    }

    private UserDao dao;
    /**
     * Shared wallet data. getBank fills it in place on success, and getBank2DB swaps in a new
     * instance on failure.
     */
    private Bank bank ;
    /**
     * Used when the network query fails. It takes the stored record for the current UID when there
     * is one, and queries no more: a query from here would fail as this one did, again and again.
     */
    public void getBank2DB(){
        dao = new UserDao(getApplicationContext());
        bank = new Bank();
        Bank stored = dao.findBankInfo( BaseApplication.UID);
        if(stored != null)
            bank = stored;
    }
    /**
     * Asks the server for the wallet info of BaseApplication.UID. The body is the MONEY request
     * code followed by the serialized cs_action_qy, and the reply comes back through the CallBack.
     */
    public void getBank() {
        /*
            查询行家各种账户信息
            cs_action_qy
            *   id   用户ID
        */
        Op.cs_action_qy.Builder op = Op.cs_action_qy.newBuilder();
        String uid = BaseApplication.UID;
        op.setId(uid);
        System.out.println(op);
        byte[] resualt = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.MONEY, resualt), new HttpUtil.CallBack() {
            @Override
            public void err(ProBuf proBuf) {
                getBank2DB();
            }

            @Override
            public void callback(ProBuf proBuf) {

                // Only a wallets_info reply updates bank; any other reply object is ignored and
                // leaves bank as it was.
                if (proBuf.getObj() instanceof Data.wallets_info) {
                    Data.wallets_info op = (Data.wallets_info) proBuf.getObj();
                    bank.alipay = op.getAlipay();

                    bank.weixin = op.getWeixin();
                    bank.balance = (float) op.getBalance();
                    bank.bank = op.getBank();
                    bank.bankCard = op.getBankcard();
                    bank.uid = BaseApplication.UID;
                    UserDao dao = new UserDao(getApplicationContext());
                    // Delete then add replaces the stored record for this UID with the values just
                    // received, which getBank2DB reads back when a later query fails.
                    dao.deleteBank(uid);
                    dao.addBank(bank);
                    if (!TextUtils.isEmpty(op.getBankcard())) {
                        bank.bankCard = op.getBankcard();
                    }else {
                        bank.bankCard = "";
                    }

                    bank.bankCard = op.getBankcard();

                }

            }
        });

    }




    /**
     * 行家等级
     */
    public void setGrade() {
        // Volume 0 gives grade 0 rather than being used as a divisor.
        User user = BaseApplication.user;
        // The integer part of grade sets the full stars and the fraction decides the last one
        // (0 while the volume is 0).
        float grade = user.volume == 0 ? 0 : user.score / user.volume;
        int fullStars = (int) grade;

        int i;
        // Fills tabs[0] to tabs[fullStars-1], so i ends at fullStars. For grade 4.6, tabs 0 to 3 get
        // full stars and i is 4.
        for (i = 0; i < fullStars; i++) {
            ImageView tab = (ImageView) findViewById(tabs[i]);
            tab.setImageResource(R.drawable.set_up_icon_star);
        }
        // The fraction picks the star at tabs[i]. From 0.5 to 0.7 it gets a half star and from 0.8
        // to 1 a full one; up to 0.4, or between the ranges, it is left unchanged. For 4.6 the
        // fraction is near 0.6, so tabs[4] gets a half star.
        float fraction = grade - fullStars;

        if (!(fraction <= 0.4)) {
            if (fraction >= 0.5 && fraction <= 0.7) {
                ImageView tab = (ImageView) findViewById(tabs[i]);
                tab.setImageResource(R.drawable.set_up_icon_star_ban);
            } else if (fraction >= 0.8 && fraction <= 1f) {
                ImageView tab = (ImageView) findViewById(tabs[i]);
                tab.setImageResource(R.drawable.set_up_icon_star);
            }
        }


    }

    private void initBottomSets() {
        // Names and icons are matched by index, and that index is also the tag that setUps
        // switches on. Reordering one array means reordering the other and the switch cases.
        String[] btn_names ={"个人资料","收款方式","余额提现","项目介绍","工作经验","修改密码"};
        int[] btn_icons ={R.drawable.selector_setup_icon1,R.drawable.selector_setup_icon2,
                R.drawable.selector_setup_icon5,R.drawable.selector_setup_icon6,
                R.drawable.selector_setup_icon4,R.drawable.selector_setup_icon3
        };

        // Each button is given a quarter of the display width.
        int itemWidth=getWindowManager().getDefaultDisplay().getWidth()/4;
        Button btn;

        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i <6; i++) {
            btn = (Button)LayoutInflater.from(mCtx).inflate(R.layout.view_btn_setup, null);

            btn.setText(btn_names[i]);//按钮文本
            btn.setTag(i);//跳转标记
            btn.setBackgroundColor(getResources().getColor(android.R.color.transparent));//透明背景色
            Drawable drawable = mCtx.getResources().getDrawable(btn_icons[i]);								//调整图片大小
            // setCompoundDrawables draws with the bounds already set, so they are set here to the
            // icon's own size, placed above the text.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            btn.setCompoundDrawablePadding(10);
            btn.setCompoundDrawables(null, drawable, null, null);

            //按键监听
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button shares this handler; setUps tells them apart by tag.
                    setUps(v);
                }
            });
            // Buttons go into the grid in array order, 0 to 5.
            mGridLayout.addView(btn, params);
        }
    }

    /**
     * 主页 项目页面
     */
    public void projectIntro(View v){
        Intent intent = new Intent(this,ProjectIntroActivity.class);
        startActivity(intent);

    }

    private void setUps(View v){
        // initBottomSets stores the tag as a boxed int, so the cast unboxes it. A tag outside 0 to
        // 5 matches no case, and the click does nothing.
        switch ((int) v.getTag()) {
            case 0://个人资料
                personal(v);
                break;
            case 1://收款方式
                pay(v);
                break;
            case 2://余额提现
                getCash(v);
                break;
            case 3://项目介绍
                projectIntro(v);
                break;
            case 4://工作经验
                exper(v);
                break;
            case 5://修改密码
                pwd(v);
                break;

        }
    }


    @Override
    public void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate, so broadcasts no longer call getBank once
        // the screen is gone.
        unregisterReceiver(msgBroadcastReceiver);
        super.onDestroy();
    }
}
