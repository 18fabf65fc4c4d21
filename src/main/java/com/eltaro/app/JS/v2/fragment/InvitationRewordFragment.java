/*
 * Lists the entries returned by the remservant request for the current user: on view creation it
 * posts the request with the user's id and, if the reply is the expected message, fills the list
 * or keeps the empty view. Resume and pause are reported to StatService.
 */
package com.eltaro.app.JS.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.adapter.MyRewordAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 邀请奖励
 *
 */
public class InvitationRewordFragment extends Fragment
{
    private View                  mView;
    private ListView              mListView;
    private List<Data.tb_remservant_info>    mRemservants = new ArrayList<>();
    private MyRewordAdapter       mAdapter;
    View                          noData;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = View.inflate (getActivity (), R.layout.fragment_invitation_reword, null);

        noData = mView.findViewById(R.id.view_noOrder);
        // Shown from the start, so it stays visible if the request fails or returns nothing.
        noData.setVisibility(View.VISIBLE);

        mListView = (ListView)mView.findViewById (R.id.lv_my_reword);
        loadInvitedServents();
        return mView;
    }

    private void loadInvitedServents()
    {
        System.out.println("邀请奖励");
        Op.cs_remservant.Builder op = Op.cs_remservant.newBuilder ();
        op.setUid(BaseApplication.UID);
        byte[] res = op.build().toByteArray ();
        // Posts the uid with request code GETREMSERVANT to the ORDER endpoint.
        HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETREMSERVANT, res), new HttpUtil.CallBack() {
            // Errors are ignored, which leaves the empty view on screen.
            @Override
            public void err(ProBuf proBuf) {

            }

            @Override
            public void callback(ProBuf proBuf)
            {
                // The reply uses the same message type as the request; any other type is only
                // logged.
                if (proBuf.getObj() instanceof Op.cs_remservant)
                {
                    Op.cs_remservant op = (Op.cs_remservant) proBuf.getObj();
                    mRemservants = new ArrayList<Data.tb_remservant_info>();
                    // The field now refers to the reply's own list.
                    mRemservants = op.getListList();
                    if (mRemservants.size() == 0)
                    {
                         noData.setVisibility(View.VISIBLE);
                    } else
                    {
                        // INVISIBLE rather than GONE keeps the empty view's space in the layout.
                        noData.setVisibility(View.INVISIBLE);

                        System.out.println("我推荐的技师有"+mRemservants.size()+"个");
                        // Each reply gets a new adapter over its list.
                        mAdapter = new MyRewordAdapter(mRemservants, getActivity());
                        mListView.setAdapter(mAdapter);
                    }
                    } else {
                        System.out.println("邀请："+proBuf.getObj());
                    }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the fragment as resumed; the matching pause report is in onPause.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
