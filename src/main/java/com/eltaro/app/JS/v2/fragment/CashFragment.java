/*
 * Fetches page 1 of cash-money records for BaseApplication.UID as soon as the view is created. The
 * protobuf request is prefixed with the GET_CASH_PAGE code and posted through HttpUtil, which
 * calls err or callback. On a matching response the records are reversed and shown through
 * CashHisAdapter; if there are none, the placeholder view is shown instead.
 */
package com.eltaro.app.JS.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.adapter.CashHisAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class CashFragment extends Fragment {

	/**
	 * Replaced, not appended to, by each response.
	 */
	private List<Data.tb_cashmoney_info> mList = new ArrayList<>();
	private ListView mListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = View.inflate(getActivity(), R.layout.fragment_cash, null);
		mListView = (ListView) mView.findViewById(R.id.lv_cash_his);
		nothing = mView.findViewById(R.id.nothing);
		loadCashRecords();
		return mView;
	}

	private View mView;
	private View nothing;
	private void loadCashRecords() {
		Op.cs_sc_cashmoney.Builder op = Op.cs_sc_cashmoney.newBuilder();
		// Only the first page is ever requested here.
		op.setPage(1);
		op.setUid(BaseApplication.UID);
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GET_CASH_PAGE,result) , new HttpUtil.CallBack() {
			
			@Override
			public void err(ProBuf proBuf) {
				// A failed request shows a short fixed toast and leaves the list unchanged.
				Toast.makeText(getActivity(), "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void callback(ProBuf proBuf) {
				// A response decoded to any other message type is ignored.
				if(proBuf.getObj() instanceof Op.cs_sc_cashmoney) {
					Op.cs_sc_cashmoney op = (Op.cs_sc_cashmoney) proBuf.getObj();
					mList = new ArrayList<>();
					// Walks from the last index down, so the server order is reversed; items a, b,
					// c are listed as c, b, a.
					for(int i = op.getListCount() - 1 ; i >= 0 ;i--) {
						mList.add(op.getList(i));
					}
					if(mList.size() == 0) {
						nothing.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE keeps the placeholder's layout space, unlike GONE.
						nothing.setVisibility(View.INVISIBLE);
						mListView.setAdapter(new CashHisAdapter(mList , getActivity()));
					}
					// Logs the record count to standard output.
					System.out.println("\u63d0\u73b0\u6570\u91cf\uff1a" + mList.size());
				}
			}
		});
	}

}
