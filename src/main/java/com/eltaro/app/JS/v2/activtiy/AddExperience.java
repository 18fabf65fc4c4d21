/*
 * Lets the user append work-experience entries (start date, end date, position, employer) to a
 * locally cached list, then uploads the whole servant profile. getData loads the cached user,
 * experience list and certificate image list from UserDao. onClick opens and closes an input panel
 * with a scale animation and fills the two date fields from pickers. addExp validates the panel,
 * appends to elist and calls save when a network is present. save posts a cs_setservant protobuf
 * built from all images and experiences; only on return code 1 does it rewrite the local tables,
 * and the title-bar save also jumps to MyInfoActivity.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.adapter.ExpericeEditAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Experience;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.CountHeight;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.NetworkUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.v2.util.UToast;
import com.eltaro.app.JS.view.DoubleDatePickerDialog_fix;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 完善用户添加经验履历
 */
public class AddExperience extends BaseActivity implements View.OnClickListener {

    /**
     * 服务时间
     */
    EditText etime;
    /**
     * 服务开始时间
     */
    EditText stime;
    /**
     * 保存
     */
    Button save;
    View view = null;
    /**
     * 开始时间月份
     */
    boolean isMonthSetted = false;
    boolean isDaySetted = false;
    /**
     * Rebuilt each time the panel is shown or hidden, so both branches of onClick assign it before
     * starting it.
     */
    private Animation scaleAnimation = null;
    /**
     * 详细信息
     */
    View all_ll, experice;
    /**
     * 经验listview
     */
    private ListView eListview;
    /**
     * Reassigned inside save, and the request callback uses this field to write the local tables.
     */
    UserDao dao;
    /**
     * Shared by the ListView adapter and by save; filled from UserDao in getData, appended to in
     * addExp, and written back to UserDao only after a successful upload.
     */
    private List<Experience> elist;
    /**
     * Cached profile; save reads its selfdesc and workage and passes it to updateTechInfo, so it
     * must be non-null.
     */
    private User user;
    int yNum;
    /**
     * Certificate image strings from dao.findCart, sent in order as calist entries.
     */
    private List<String> images;
    /**
     * Hidden while the input panel is open and shown again on cancel or after a successful add.
     */
    private Button add_ex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_experience);
        initTitle();
        init();
    }

    /**
     * getData must run before setAdapter, because the adapter is built over elist.
     */
    public void init() {
        getData();
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);
        add_ex = (Button) findViewById(R.id.add_ex);
        findViewById(R.id.cancel).setOnClickListener(this);
        stime = (EditText) findViewById(R.id.stime);
        etime = (EditText) findViewById(R.id.etime);
        stime.setOnClickListener(this);
        etime.setOnClickListener(this);
        add_ex.setOnClickListener(this);
        eListview = (ListView) findViewById(R.id.lv_exper);
        setAdapter(true);
    }

    /**
     * The title-bar save uploads the current elist as is, without reading the panel fields, and
     * passes backToInfo true so a successful reply opens MyInfoActivity.
     */
    public void initTitle() {
        setTitleName("经验履历");
        setBack("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back(view);
            }
        });
        setRightTips("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save(getApplicationContext(), user, images, elist, true);
            }
        });
    }

    /**
     * Replaces user, elist and images with whatever UserDao returns, so the screen always starts
     * from the local cache.
     */
    public void getData() {
        user = new User();
        images = new ArrayList<String>();
        elist = new ArrayList<Experience>();
        dao = new UserDao(getApplicationContext());
        user = dao.findUser();
        elist = dao.findEx();
        images = dao.findCart();
    }

    public void onClick(View v) {
        // One Calendar is read per click, so both pickers open on today's date.
        Calendar c = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.add_ex://详细、业务能力
                add_ex.setVisibility(View.GONE);
                experice = findViewById(R.id.experice_ll);
                // Keeps width and grows height from 10% to full size, so over 300 ms the panel
                // unfolds downward.
                scaleAnimation = new ScaleAnimation(1f, 1f, 0.1f, 1f);
                scaleAnimation.setDuration(300);
                all_ll = findViewById(R.id.all_ll);
                all_ll.setBackgroundColor(Color.parseColor("#EEF1F3"));
                experice.startAnimation(scaleAnimation);
                experice.setVisibility(View.VISIBLE);
                // Rebuilds the list with flag false while the panel is open.
                setAdapter(false);
                break;
            case R.id.stime:
                DoubleDatePickerDialog_fix stimedlg = new DoubleDatePickerDialog_fix(this, 0,
                        new DoubleDatePickerDialog_fix.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker startDatePicker,
                                                  int startYear, int startMonthOfYear, int startDayOfMonth) {
                                // DatePicker months are zero-based, so 1 is added: month index 0
                                // gives a text like year.1.day, with no zero padding.
                                String textString = String.format("%d.%d.%d",
                                        startYear, startMonthOfYear + 1, startDayOfMonth);
                                stime.setText(textString);

                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false);
                stimedlg.show();
                break;
            case R.id.etime:
                DoubleDatePickerDialog_fix etimedlg = new DoubleDatePickerDialog_fix(this, 0,
                        new DoubleDatePickerDialog_fix.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker startDatePicker,
                                                  int startYear, int startMonthOfYear, int startDayOfMonth) {
                                String textString = String.format("%d.%d.%d",
                                        startYear, startMonthOfYear + 1, startDayOfMonth);
                                etime.setText(textString);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false);
                etimedlg.show();
                break;
            // Reverses the add_ex branch: the Y scale is 0 to 0, so the panel collapses at once.
            // It uses experice, which is only assigned in the add_ex branch.
            case R.id.cancel:
                scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 0f);
                scaleAnimation.setDuration(300);
                all_ll = findViewById(R.id.all_ll);
                all_ll.setBackgroundColor(Color.parseColor("#FEFFFF"));
                experice.startAnimation(scaleAnimation);
                experice.setVisibility(View.GONE);
                add_ex.setVisibility(View.VISIBLE);
                setAdapter(true);
                break;
            case R.id.save:
                addExp();
                break;

            default:
                break;
        }
    }

    /**
     * 添加工作经验
     */
    private void addExp() {
        Experience exper = new Experience();
        exper.stime = stime.getText().toString().trim();
        if (TextUtils.isEmpty(exper.stime)) {
            UToast.show(getApplicationContext(), "开始时间不能为空");
            return;
        }
        exper.etime = etime.getText().toString().trim();
        if (TextUtils.isEmpty(exper.etime)) {
            UToast.show(getApplicationContext(), "结束时间不能为空");
            return;
        }
        // Equal dates are rejected, so the end must be strictly later.
        long endTime = JsV2Hepler.getTime(exper.etime);
        long startTime = JsV2Hepler.getTime(exper.stime);
        if (endTime <= startTime) {
            UToast.show(getApplicationContext(), "结束时间请大于开始时间");
            return;
        }
        // exper.dept takes the position from post_et and exper.address the employer from dept_et;
        // save sends address as workname and dept as post.
        EditText dept = (EditText) findViewById(R.id.dept_et);
        EditText post = (EditText) findViewById(R.id.post_et);
        exper.dept = post.getText().toString().trim();
        if (TextUtils.isEmpty(exper.dept)) {
            UToast.show(getApplicationContext(), "担任职位为空");
            return;
        }
        exper.address = dept.getText().toString().trim();
        if (TextUtils.isEmpty(exper.address)) {
            UToast.show(getApplicationContext(), "工作单位为空");
            return;
        }
        // The form is cleared only after every check has passed, so rejected input stays on screen
        // for correction.
        stime.setText("");
        etime.setText("");
        post.setText("");
        dept.setText("");

        // The entry joins elist before any upload. If there is no network or the upload fails, it
        // stays in memory but not in UserDao.
        elist.add(exper);
        all_ll = findViewById(R.id.all_ll);
        all_ll.setBackgroundColor(Color.parseColor("#FEFFFF"));
        setAdapter(true);
        experice.setVisibility(View.GONE);
        add_ex.setVisibility(View.VISIBLE);
        // A result of 0 means no connection; any other value uploads with backToInfo false, so
        // this screen stays open.
        int res = NetworkUtil.checkNetWork(this);
        if (res != 0) {//保存网络
            save(getApplicationContext(), user, images, elist, false);
        } else {
            UToast.show(getApplicationContext(), "没有网络连接");
        }

    }

    /**
     * 网络保存 sql缓存
     */
    public void save(final Context context, final User user, List<String> images,
                     List<Experience> elist, boolean backToInfo) {
        dao = new UserDao(context);
        Op.cs_setservant.Builder op = Op.cs_setservant.newBuilder();
        String uid = BaseApplication.UID;
        op.setUid(uid);
        op.clearTaglist();
        op.clearCalist();
        // An empty image list leaves calist empty after the clear above.
        if (images.size() > 0) {// 证书图片
            for (int i = 0; i < images.size(); i++) {
                op.addCalist(images.get(i));
            }
        }
        Data.worksrd_info.newBuilder();
        // Each Experience becomes one worksrd_info, with both date texts turned into numbers by
        // JsV2Hepler.getTime. The index i always equals the current size, so the order of elist is
        // kept.
        for (int i = 0; i < elist.size(); i++) {// 单位

            Data.worksrd_info.Builder work = Data.worksrd_info.newBuilder();
            work.setWorkname(elist.get(i).address);
            work.setPost(elist.get(i).dept);
            work.setWorktime(JsV2Hepler.getTime(elist.get(i).stime));
            work.setWorktimeend(JsV2Hepler.getTime(elist.get(i).etime));
            op.addWklist(i, work);
        }
        op.setSelfdesc(user.selfdesc);
        op.setWorkage(user.workage);
        // The bank card is only set when UserDao returns a non-empty value.
        String bankCard = new UserDao(context).selectBankCard();
        if (!TextUtils.isEmpty(bankCard)){
        	op.setBankcard(bankCard);
        }
        byte[] result = op.build().toByteArray();
        // The PERSONAGE_INFO request code and the protobuf bytes are joined by byteMerger into one
        // POST body.
        HttpUtil.request(ContantsUtil.SERVANT, "post",
                ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.PERSONAGE_INFO, result), new HttpUtil.CallBack() {

                    @Override
                    public void err(ProBuf proBuf) {
                        // Failures only show a toast; the local tables are left untouched.
                        UToast.show(context, "失败");
                    }

                    @Override
                    public void callback(ProBuf probuf) {
                        // Responses that are not sc_code go to err. An sc_code whose return code
                        // is not 1 only prints it.
                        if (probuf.getObj() instanceof Op.sc_code) {
                            Op.sc_code acode = (Op.sc_code) probuf.getObj();
                            System.out.println("返回码" + acode.getReturncode().getReturncode());
                            if (acode.getReturncode().getReturncode() == 1) {
                                UToast.show(context, "成功");
                                // On success the local tables are made to match what was sent:
                                // experiences and images are deleted and then reinserted from the
                                // lists passed in.
                                dao.updateTechInfo(user);
                                dao.delEx();
                                dao.insertEx(elist);
                                dao.delCart();
                                dao.insertCart(images);
                                if (backToInfo) {
                                    Intent intent = new Intent(getApplicationContext(), MyInfoActivity.class);
                                    intent.putExtra("pageSkip", 1);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } else {
                            err(probuf);
                        }
                    }
                });
    }

    /**
     * Each call builds a fresh ExpericeEditAdapter over the shared elist. The flag is true from
     * init, cancel and after an add, and false while the panel is open. The list view is then
     * passed to CountHeight.countH.
     */
    public void setAdapter(boolean flag) {
        eListview.setAdapter(new ExpericeEditAdapter(elist, getApplicationContext(), flag));
        eListview.getAdapter();
        if (eListview.getAdapter() != null) {
            CountHeight.countH(eListview);
        }
    }

}
