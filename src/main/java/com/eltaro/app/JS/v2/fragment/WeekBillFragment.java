/*
 * Shows the user's bills one page at a time. page starts at 1, and the arrow buttons change it and
 * reload. Each load sends a cs_getbills protobuf with the uid and the page number in its datetime
 * field through HttpUtil. An sc_bills reply replaces the contents of mBillList, which the adapter
 * displays, and toggles the no-data view. An error swaps in an empty list and adapter.
 */
package com.eltaro.app.JS.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.adapter.BillNewAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class WeekBillFragment extends Fragment {
	private View mView;
	private ListView mListView;
	private List<Data.bills_info> mBillList = new ArrayList<Data.bills_info>();
	private TextView billDate;
	private ImageView preDate;
	private ImageView nextDate;
	private BillNewAdapter mAdapter;
	/**
	 * Page numbers are 1-based; prePage keeps the value at least 1, and nothing caps it from
	 * above.
	 */
	private int page = 1;
	private LinearLayout loading;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    mView = View.inflate(getActivity(),R.layout.fragment_week_bill, null);
		mListView = (ListView) mView.findViewById(R.id.lv_week_bill);
		billDate = (TextView) mView.findViewById(R.id.tv_bill_date);
		billDate.setText("第 " + 1 + " 页");
		preDate = (ImageView) mView.findViewById(R.id.iv_month_pre);
		// This view is looked up in the activity and hidden at start, while the reply handler
		// toggles the view_noOrder found in this fragment's own layout.
		loading = (LinearLayout) getActivity().findViewById(R.id.view_noOrder);
		loading.setVisibility(View.INVISIBLE);
		preDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBills(prePage());
			}
		});
		nextDate = (ImageView) mView.findViewById(R.id.iv_month_next);
		nextDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBills(nextPage());
			}
		});
		// The adapter receives this list object, and the reply handler fills it in place so the
		// adapter sees new rows.
		mBillList = new ArrayList<Data.bills_info>();
		mAdapter = new BillNewAdapter(mBillList, getActivity());
		mListView.setAdapter(mAdapter);
		loadBills(page);
		return mView;
	}

	private void loadBills(long page) {
		Op.cs_getbills.Builder op = Op.cs_getbills.newBuilder();
		op.setUid(BaseApplication.UID);
		op.setDatetime(page);
		System.out.println("bill---" + op);
		byte[] result = op.build().toByteArray();

		// The request body is the GETUIDBILLS request code and the serialized message, combined by
		// ProtoBufUtil.byteMerger with the code first.
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETUIDBILLS, result), new HttpUtil.CallBack() {
			@Override
			public void err(ProBuf proBuf) {
				// The new adapter is kept, so the next reply's rows go to the one shown.
				mBillList = new ArrayList<Data.bills_info>();
				mAdapter = new BillNewAdapter(mBillList, getActivity());
				mListView.setAdapter(mAdapter);
			}

			@Override
			public void callback(ProBuf proBuf) {
				// Replies of any other type are ignored, leaving the list unchanged.
				if (proBuf.getObj() instanceof Op.sc_bills) {
					Op.sc_bills op = (Op.sc_bills) proBuf.getObj();
					mBillList.clear();
					mBillList.addAll(op.getListList());
					View noData = mView.findViewById(R.id.view_noOrder);

					mAdapter.notifyDataSetInvalidated();
					if (mBillList.size() == 0)
						noData.setVisibility(View.VISIBLE);
					else
						noData.setVisibility(View.INVISIBLE);

				}
			}
		});
	}

	private long nextPage() {

		// Pre-increment: from page 1 the title shows page 2 and page 2 is requested.
		billDate.setText("第 " + ++page + " 页");
		return page;
	}

	private long prePage() {
		// On page 1 the decrement gives 0, which is reset to 1, so page 1 is requested again.
		if (--page < 1) {
			page = 1;
		}
		billDate.setText("第 " + page + " 页");
		return page;
	}
	@Override
	public void onResume() {
		// Rewrites the page title from the current page.
		billDate.setText("第 " + page + " 页");
		super.onResume();
	}
}
