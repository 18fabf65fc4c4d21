/*
 * Shows and edits the signed-in user's work age and work-experience list. It reads both from the
 * local UserDao database and pushes changes to the server. onCreateView inflates the layout and
 * calls init, which loads the user, experiences and certificate images into fields through
 * getData, then fills the age label and the list. Picking an age in the sheet from showDialog
 * calls updWorkage, which hands those fields to save; save posts one protobuf request and, only on
 * a success code, rewrites the local tables and the label. init must have run first, because save
 * and its callback read the fields and the label that init sets up.
 */
package com.eltaro.app.JS.v2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.activtiy.AddExperience;
import com.eltaro.app.JS.v2.adapter.ExpericeAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Experience;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.CountHeight;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.v2.util.UToast;
import com.eltaro.app.JS.view.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * Fragment that is also the click listener for its own two edit buttons, so onClick dispatches on
 * the clicked view's id.
 */
public class ExperienceFragment extends Fragment implements View.OnClickListener {
    private ListView eListview;
    /**
     * Experiences loaded by getData. save also indexes this list for start and end times, so it
     * needs at least as many entries, in the same order, as the list passed to save.
     */
    private List<Experience> elist;
    private View mView;
    private TextView work_age;
    /**
     * The user row loaded by getData; updWorkage changes its workage in place before saving.
     */
    private User user;
    /**
     * Certificate image entries from dao.findCart, sent as the request's calist and written back
     * to the local table after a successful save.
     */
    private List<String> images;
    /**
     * Reassigned by save and then used from its server callback for the local writes.
     */
    UserDao dao;

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself; init needs mView, so it runs after inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_experience, container, false);
        init();
        return mView;
    }

    /**
     * Replaces user, elist and images with what UserDao currently holds, so each call reflects the
     * latest stored data; the objects created first are overwritten by the dao results.
     */
    public void getData() {
        //获取用户信息
        images = new ArrayList<>();
        elist = new ArrayList<>();
        user = new User();
        dao = new UserDao(getActivity());
        user = dao.findUser();
        elist = dao.findEx();
        images = dao.findCart();
    }

    public void init() {
        // Moves focus to the work-age label when the view is built, so focus starts there rather
        // than on another focusable view.
        View focus = mView.findViewById(R.id.work_age);
        focus.setFocusable(true);
        focus.setFocusableInTouchMode(true);
        focus.requestFocus();

        // Must run before the label and adapter are set up below, since both read user and elist.
        getData();
        mView.findViewById(R.id.ex_edit).setOnClickListener(this);
        mView.findViewById(R.id.workage_edit).setOnClickListener(this);

        work_age = (TextView) mView.findViewById(R.id.work_age);
        // Only the value 20 gets the suffix 以上, matching the last sheet item "20年以上"; e.g. workage
        // 5 gives "工龄 : 5年 " and 20 gives "工龄 : 20年以上 ". The save callback repeats this branch, so
        // change both together.
        if ( user.workage != 20) {
            work_age.setText("工龄 : " + user.workage + "年 ");
        }else {
            work_age.setText("工龄 : " + user.workage + "年以上 ");
        }
        //查询出数据库的所有数据并显示
        eListview = (ListView) mView.findViewById( R.id.lv_exper);
        eListview.setAdapter(new ExpericeAdapter(elist, getActivity()) );
        // Called after setAdapter so the adapter's rows are in place when the list view is handed
        // over.
        CountHeight.countH(eListview);
        // With no stored experiences the end_liear section is hidden; init never sets it back to
        // visible.
        if(elist.size()==0) {
            mView.findViewById(R.id.end_liear).setVisibility(View.GONE);
        }
    }

    /**
     * workage_edit opens the age sheet and ex_edit opens AddExperience; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.workage_edit:
                showDialog();
                break ;
            case R.id.ex_edit:
                Intent intent = new Intent( getActivity(), AddExperience.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Changes the shared user object before the server answers, so the in-memory age differs from
     * the database until the success callback calls updateTechInfo; after a failure it stays
     * changed.
     */
    public void updWorkage(int age){
        user.workage = age;
        save(getActivity(),user,images,elist);
    }

    /**
     * Sends a full cs_setservant snapshot rather than a delta. Every call carries the images,
     * every experience, the self description and the work age, plus the bank card when one is
     * stored, all taken from the arguments updWorkage passes in.
     */
    public void save(final Context context,final User user,final List<String> images,final List<Experience> list){
        dao = new UserDao(context);
        Op.cs_setservant.Builder  op = Op.cs_setservant.newBuilder();
        //更新的UID
        String uid = BaseApplication.UID;
        op.setUid(uid);
        // Clearing the tag and certificate lists on the fresh builder means only the entries added
        // below are sent.
        op.clearTaglist();
        op.clearCalist();
        if(images.size()>0){
            for (int i = 0;i<images.size();i++){
                op.addCalist(images.get(i));//设置证件照
            }
        }
        //工龄验证结构
        Data.worksrd_info.newBuilder();
        // Each experience becomes one worksrd_info inserted at index i; since i rises from 0, the
        // list order is kept. Times are converted with JsV2Hepler.getTime from elist, so elist
        // needs at least list.size() entries.
        for (int i = 0; i < list.size(); i++) {
            Data.worksrd_info.Builder work = Data.worksrd_info.newBuilder();
            work.setWorkname(list.get(i).address);//工作地址
            work.setPost(list.get(i).dept);//职业
            work.setWorktime(JsV2Hepler.getTime(elist.get(i).stime));//更新开始时间
            work.setWorktimeend(JsV2Hepler.getTime(elist.get(i).etime));//更新结束时间
            //将工龄验证添加到列表
            op.addWklist(i, work);
        }

        op.setSelfdesc(user.selfdesc);//更新自我简介描述
        op.setWorkage(user.workage);//更新工龄
        // The bank card is read from the database at call time and left unset when
        // TextUtils.isEmpty reports it null or empty.
        String bankCard = new UserDao(context).selectBankCard();
        if(!TextUtils.isEmpty(bankCard)){

        op.setBankcard(bankCard);//更新银行卡号
        }
        // The serialized request is combined with PERSONAGE_INFO by ProtoBufUtil.byteMerger before posting.
        byte[] result = op.build().toByteArray();
        //向服务器发送用户的一些信息
        HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.PERSONAGE_INFO, result),
                new HttpUtil.CallBack() {
                    // A transport error ends here, and so does any reply that is not an sc_code;
                    // both show a failure toast.
                    @Override
                    public void err(ProBuf proBuf) {

                        UToast.show(context,"失败");
                    }
                    @Override
                    public void callback(ProBuf probuf) {
                        // Only an sc_code reply is handled here; a return code other than 1 shows
                        // no toast and leaves the local tables and the label unchanged.
                        if (probuf.getObj() instanceof Op.sc_code) {
                            Op.sc_code acode = (Op.sc_code) probuf.getObj();
                            System.out.println("返回码" + acode.getReturncode().getReturncode());
                            if (acode.getReturncode().getReturncode() == 1) {
                                UToast.show(context, "成功");
                                // The local tables are replaced only after the server accepts.
                                // Experiences and images are deleted and reinserted from the same
                                // lists that were sent, so the database mirrors the request.
                                dao.updateTechInfo(user);
                                dao.delEx();
                                dao.insertEx(list);
                                dao.delCart();
                                dao.insertCart(images);
                                // Refreshes the label with the same rule as init, e.g. 3 gives "工龄
                                // : 3年 ".
                                if ( user.workage != 20) {
                                    work_age.setText("工龄 : " + user.workage + "年 ");
                                }else {
                                    work_age.setText("工龄 : " + user.workage + "年以上 ");
                                }
                            }
                        }else{
                            // Routes unexpected reply types into the same failure path as a
                            // transport error.
                            err(probuf);
                        }

                    }
                });
    }
    /**
     * Offers twenty fixed choices labelled 1年 to 20年以上. Each item passes the dialog's which
     * straight to updWorkage, so the stored workage is whatever value the dialog reports for that
     * item.
     */
    public void showDialog(){
        new ActionSheetDialog(getActivity()).builder()
                .setTitle("请选择工龄")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("1年", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                updWorkage(which);
                            }
                        }).addSheetItem("2年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("3年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("4年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("5年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("6年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("7年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("8年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("9年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("10年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("11年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("12年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("13年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("14年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("15年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("16年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("17年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("18年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("19年", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updWorkage(which);
                    }
                }).addSheetItem("20年以上", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The which received here is stored unchanged; the label code gives the
                        // suffix 以上 only to the value 20.
                        updWorkage(which);
                    }
                }).show();
    }
}
