/*
 * Shows the current user's list of Data.tb_remservant_info records and a link to the rules screen.
 * onCreate binds mListView to an adapter built over mRemservants, then sends one cs_remservant
 * request for BaseApplication.UID. The reply fills that same list and switches between the list
 * and the "nothing" view. Giving focus to the rule text opens RuleActivity.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.adapter.MyRewordAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.util.ArrayList;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class MyRewordActivity extends BaseFragmentActivity implements View.OnFocusChangeListener {

    private TextView mRule;
    private ListView mListView;
    private MyRewordAdapter mAdapter;
    /**
     * The adapter is handed this exact instance, so the callback clears and refills it in place
     * and never reassigns it. A new list would leave the adapter showing the old rows.
     */
    private ArrayList<Data.tb_remservant_info> mRemservants = new ArrayList<Data.tb_remservant_info>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reword);
        setTitleName("我的奖励");
        mRule = (TextView) findViewById(R.id.scan_rule);
        // The rule screen opens when the text gains focus, not on click, and only when hasFocus is
        // true; losing focus does nothing.
        mRule.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    onRule(v);
            }
        });

        mListView = (ListView) findViewById(R.id.lv_my_reword);
        mAdapter = new MyRewordAdapter(mRemservants, mCtx);
        mListView.setAdapter(mAdapter);

        loadInvitedServents();
    }

    private void loadInvitedServents() {
        System.out.println("邀请奖励");
        Op.cs_remservant.Builder op = Op.cs_remservant.newBuilder();
        op.setUid(BaseApplication.UID);
        byte[] res = op.build().toByteArray();

        // The POST body is the GETREMSERVANT request code joined with the serialized message by
        // byteMerger. The decoded reply arrives in callback as a ProBuf.
        HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETREMSERVANT, res), new HttpUtil.CallBack() {
            @Override
            public void err(ProBuf proBuf) {
            }

            @Override
            public void callback(ProBuf proBuf) {
                // A reply of any other type is ignored, which leaves the list and the views as
                // they were.
                if (proBuf.getObj() instanceof Op.cs_remservant) {
                    Op.cs_remservant op = (Op.cs_remservant) proBuf.getObj();
                    mRemservants.clear();
                    mRemservants.addAll(op.getListList());

                    // For example, zero entries show the "nothing" view and change nothing else.
                    // Three entries hide it, invalidate the adapter and set it on the list again.
                    if (mRemservants.size() == 0) {
                        findViewById(R.id.nothing).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.nothing).setVisibility(View.GONE);

                        System.out.println("我推荐的技师有" + mRemservants.size() + "个");

                        mAdapter.notifyDataSetInvalidated();
                        mListView.setAdapter(mAdapter);
                    }
                }
            }
        });
    }

    public void onRule(View v) {
        Intent intent = new Intent(this, RuleActivity.class);
        // The intent passes the extra "choice" with the value 1 to RuleActivity.
        intent.putExtra("choice", 1);
        startActivity(intent);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.scan_rule:
                    break;
                default:
                    break;
            }
        }
    }
}
