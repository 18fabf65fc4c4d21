/*
 * Shows the default work-time slots for today in a swipeable list, lets the user delete a slot by
 * swiping, and switches all-day rest on or off with a toggle. onResume calls loadDefWorkTime,
 * which posts a protobuf request and refills the shared list from the reply. A Handler message
 * then refreshes the adapter and the empty-state view. Deleting a slot sends a request and reloads
 * the list on success, and each toggle change sends a rest request through setRest.
 */
package com.eltaro.app.JS.v2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.adapter.PlanWorkTimeAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.view.SwipeListView;

import java.util.ArrayList;

import msg.protobuf.data.Op;

public class PlanDefWorkTimeFragment extends Fragment {
    private SwipeListView mSwipeListView;

    /**
     * The adapter holds this same list instance, so the load callback edits it in place and then
     * asks the Handler to refresh the adapter.
     */
    private ArrayList<Op.sc_setime> mDefWorkTimeList = new ArrayList<>();
    private PlanWorkTimeAdapter mAdapter;
    private View mView;
    private View closer;
    private TextView stateTv;
    private View nothing;
    private ToggleButton mToggleBtn;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = View.inflate(getActivity(), R.layout.fragment_plan_def_work_time, null);
        closer = mView.findViewById(R.id.closer);
        stateTv = ((TextView) mView.findViewById(R.id.tv_state));
        nothing = mView.findViewById(R.id.nothing);
        mToggleBtn =((ToggleButton) mView.findViewById(R.id.toggle_btn));
        mSwipeListView = (SwipeListView) mView.findViewById(R.id.swipe_lv_def_worktime);
        //设置item左滑的距离
        mSwipeListView.setRightViewWidth(JsV2Hepler.Dp2Px(getActivity(), 92));
        // The adapter passes a row position, which indexes mDefWorkTimeList directly because the
        // adapter shows that list. The slot's start and end hours become the delete request.
        mAdapter = new PlanWorkTimeAdapter(mDefWorkTimeList, getActivity(), new PlanWorkTimeAdapter.DeleteListener() {
            @Override
            public void delete(int postion) {
                Op.sc_setime time = mDefWorkTimeList.get(postion);
                delWorkTime(time.getXstart(), time.getXend());
            }
        });
        mSwipeListView.setAdapter(mAdapter);
        initToggleButton();
        return mView;
    }

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * the fragment. Adapter refresh and visibility changes run there rather than inside the HTTP
     * callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mAdapter.notifyDataSetChanged();
                    // The empty placeholder is shown only when no slots remain after filtering.
                    if (mDefWorkTimeList.size() != 0) {
                        nothing.setVisibility(View.GONE);
                    } else {
                        nothing.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, after this callback.
            return false;
        }
    });

    /**
     * Builds a get request from the user id and today's timestamp. The request code is prefixed to
     * the serialized bytes. Only a sc_areadlytime reply updates the list and toggle, and the err
     * callback does nothing.
     */
    private void loadDefWorkTime() {
        mSwipeListView.setVisibility(View.VISIBLE);
        Op.cs_action_get.Builder op = Op.cs_action_get.newBuilder();
        op.setId(BaseApplication.UID);
        op.setWorktime(JsV2Hepler.getTodayTimeStamp());
        byte[] result = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETSEVWORDTIME,result),
                new HttpUtil.CallBack() {
                    @Override
                    public void err(ProBuf proBuf) {
                    }
                    @Override
                    public void callback(ProBuf proBuf) {
                        if(proBuf.getObj() instanceof Op.sc_areadlytime){
                            Op.sc_areadlytime op = (Op.sc_areadlytime) proBuf.getObj();
                            // Clearing before addAll replaces the previous load instead of
                            // appending to it, so repeated resumes do not duplicate rows.
                            mDefWorkTimeList.clear();
                            mDefWorkTimeList.addAll(op.getMlistList());
                            // The loop walks the reply's own list, so removing from
                            // mDefWorkTimeList does not disturb it. For example, a slot with start
                            // 0 and end 0 is dropped, while start 0 and end 8 stays.
                            // remove(Object) drops the first equal element.
                            for (Op.sc_setime time : op.getMlistList()) {
                                if (time.getXstart() == time.getXend()&&time.getXstart()==0)
                                    mDefWorkTimeList.remove(time);
                            }
                            System.out.println("op.getDefwkst():" + op.getDefwkst());
                                // A defwkst of 0 checks the toggle, and any other value unchecks
                                // it. When the state actually changes, the toggle listener fires
                                // and sends setRest too.
                                if (op.getDefwkst() == 0) mToggleBtn.setChecked(true);
                                else mToggleBtn.setChecked(false);
                            Message msg1 = new Message();
                            msg1.what = 1;
                            mHandler.sendMessage(msg1);

                        }else{
                            System.out.println("爆炸了");
                        }
                    }
                });
    }
    private void initToggleButton() {

        // Checked sends setRest(101), shows the online label and hides the closer overlay.
        // Unchecked sends setRest(100), shows the all-day-rest label and shows the overlay.
        mToggleBtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                System.out.println("isChecked:"+isChecked);
                if (isChecked){
                    setRest(101);
                    stateTv.setText("上线接单");
                    closer.setVisibility(View.GONE);
                }else{
                    setRest(100);
                    stateTv.setText("全天休息");
                    closer.setVisibility(View.VISIBLE);
                }

            }
        });
    }
    /**
     *删除指定工作时间
     * @param startHour
     * @param endHour
     */
    public void delWorkTime(int startHour, int endHour) {
        // Builds a cs_setworktime request for today's timestamp with the given hours and optype 1,
        // and posts it with the SETDEFWORKTIME request code.
        Op.cs_setworktime.Builder op = Op.cs_setworktime.newBuilder();
        op.setUid(BaseApplication.UID);
        op.setDatetime(JsV2Hepler.getTodayTimeStamp());
        op.setStarthours(startHour);
        op.setEndhours(endHour);
        op.setOptype(1);
        byte[] result = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SETDEFWORKTIME,result),
                new HttpUtil.CallBack() {
                    @Override
                    public void err(ProBuf proBuf) {
                    }
                    @Override
                    public void callback(ProBuf proBuf) {
                        if(proBuf.getObj() instanceof Op.sc_code){
                            Op.sc_code acode = (Op.sc_code) proBuf.getObj();
                            if(acode.getReturncode().getReturncode() == 1 ){
                                System.out.println("删除时间成功!");
                                // On return code 1 the whole list is fetched again rather than the
                                // row being removed locally. Any other code is only printed.
                                loadDefWorkTime();
                            }else{
                                System.out.println("删除时间失败!:" + acode.getReturncode().getReturncode());
                            }
                        }
                    }
                });
    }

    /**
     * 设置休息时间
     *
     * @param toggle_num
     */
    public void setRest(int toggle_num) {
        // Sends the toggle value as optype with a datetime of 0, unlike delWorkTime, which uses
        // today's timestamp. The reply is only logged, and the UI state set by the toggle listener
        // is not rolled back on failure.
        Op.cs_setworktime.Builder op = Op.cs_setworktime.newBuilder();
        op.setUid(BaseApplication.UID);
        op.setOptype(toggle_num);
        op.setDatetime(0L);
        byte[] result = op.build().toByteArray();
        HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SETNOTWOKRTIME,result),
                new HttpUtil.CallBack() {
                    @Override
                    public void err(ProBuf proBuf) {
                    }
                    @Override
                    public void callback(ProBuf proBuf) {
                        if(proBuf.getObj() instanceof Op.sc_code){
                            Op.sc_code acode = (Op.sc_code) proBuf.getObj();
                            if(acode.getReturncode().getReturncode() == 1 ){
                                System.out.println("设置休息成功!!!");
                            }else{
                                System.out.println("设置休息返回出错 :" + acode.getReturncode().getReturncode());
                            }
                        }
                    }
                });
    }
    @Override
    public void onResume() {
        // Reloads on every resume, so slots changed elsewhere show up when the fragment returns to
        // the foreground.
        loadDefWorkTime();
        super.onResume();
    }
}
