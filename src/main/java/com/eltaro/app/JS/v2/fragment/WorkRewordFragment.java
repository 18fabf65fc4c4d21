/*
 * Shows a user's bills one month at a time, with previous and next arrows that change the month.
 * mYear and mCurrMonth hold the month on screen. Each arrow press turns that month into a seconds
 * timestamp for day 05 of the month, which loadMonthBills posts in an AsyncTask as a cs_getbills
 * request. The HttpUtil callback then puts a new WorkRewordAdapter on the list and shows or hides
 * the empty view. StatService gets a report on each resume and each pause.
 */
package com.eltaro.app.JS.v2.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.adapter.WorkRewordAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class WorkRewordFragment extends Fragment{
	private View mView;
	private ImageView mPre;
	private TextView billDate;
	private ImageView mNext;
	/**
	 * Year of the month on screen; only nextMonth and preMonth change it, when the month wraps.
	 */
	private int mYear = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * Month on screen, 1 to 12. Calendar.MONTH counts from 0, so 1 is added.
	 */
	private int mCurrMonth = Calendar.getInstance().get(Calendar.MONTH)+1;
	private ListView mListView;
	private List<Data.bills_info> mBillList = new ArrayList<Data.bills_info>();
	/**
	 * Seconds since the epoch for the month being requested. It starts at the current time and
	 * onCreateView replaces it.
	 */
	private long mTimestamp = new Date().getTime() / 1000;
	/**
	 * Formats the yyyy-MM text shown in billDate.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM",Locale.getDefault());
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = View.inflate(getActivity(), R.layout.fragment_work_reword, null);
		mListView = (ListView)mView.findViewById(R.id.lv_work_reword);
		
		billDate = (TextView) mView.findViewById(R.id.tv_date_reword);
		billDate.setText(sdf.format(new Date()));
		
		try {
			SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			// Parses day 05 of the current month at local midnight and divides by 1000 to get
			// seconds. If parsing fails, mTimestamp keeps its starting value, the current time.
			mTimestamp = secondFormat.parse(sdf.format(new Date())+"-05").getTime() / 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mPre = (ImageView)mView.findViewById(R.id.iv_pre);
		mPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// preMonth moves the month state and the label first; its timestamp is then stored
				// and fetched. No earlier request still in flight is cancelled.
				mTimestamp = preMonth();
				loadMonthBills(mTimestamp);
			}
		});
		
		mNext = (ImageView)mView.findViewById(R.id.iv_next);
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same order as the previous arrow, but it moves forward one month.
				mTimestamp = nextMonth();
				loadMonthBills(mTimestamp);
			}
		});
		
		// The first load uses the day-05 timestamp computed above.
		loadMonthBills(mTimestamp);
		
		return mView;
	}

	// 下个月
	private long nextMonth() {
		// December wraps to January of the next year: month 12 becomes 1 and mYear goes up by 1.
		mCurrMonth++;
		if(mCurrMonth > 12){
			mCurrMonth = 1;
			mYear++;
		}
		
		final String month;
		// Pads the month to two digits so the label and the parsed string match yyyy-MM. For
		// example, 3 becomes "03" and 11 stays "11".
		if(mCurrMonth>=10){
			month = mCurrMonth+"";
		}else{
			month = "0"+mCurrMonth;
		}
		
		billDate.setText(mYear+"-"+month);
		
		// Stays 0 if parsing fails, so the request then sends datetime 0.
		long timestamp = 0;
		try {
			SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			timestamp = secondFormat.parse(mYear+"-"+month+"-05").getTime() / 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return timestamp;
	}

	// 上个月
	private long  preMonth() {
		// January wraps back to December of the previous year: month 0 becomes 12 and mYear goes
		// down by 1.
		mCurrMonth--;
		if(mCurrMonth < 1){
			mCurrMonth = 12;
			mYear--;
		}
		
		final String month;
		if(mCurrMonth>=10){
			month = mCurrMonth+"";
		}else{
			month = "0"+mCurrMonth;
		}
		
		billDate.setText(mYear+"-"+month);
		
		long timestamp = 0;
		try {
			SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			timestamp = secondFormat.parse(mYear+"-"+month+"-05").getTime() / 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timestamp;
	}
	
	/**
	 * timestamp is final so the anonymous AsyncTask can capture it.
	 */
	private void loadMonthBills(final long timestamp){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Op.cs_getbills.Builder op = Op.cs_getbills.newBuilder();
				op.setUid(BaseApplication.UID);
				op.setDatetime(timestamp);
				System.out.println("bill---"+op);
				byte[] body = op.build().toByteArray();
				String url = ContantsUtil.SERVANT;
				// The body is joined with GETUIDBILLS by ProtoBufUtil.byteMerger before posting to
				// ContantsUtil.SERVANT.
				HttpUtil.request(url, "post", ProtoBufUtil.byteMerger(
						ContantsUtil.Request_Code.GETUIDBILLS, body), new HttpUtil.CallBack() {
					@Override
					public void err(ProBuf p) {
						// On error the list gets an empty adapter; the visibility of view_noOrder
						// is not changed.
						mBillList = new ArrayList<Data.bills_info>();
						System.out.println("mBillList:"+mBillList.size());
						mListView.setAdapter(new WorkRewordAdapter(mBillList, getActivity()));
					}
					@Override
					public void callback(ProBuf pro) {
						// Any other decoded type is ignored, and the list keeps what it showed
						// before.
						if(pro.getObj() instanceof Op.sc_bills){
							Op.sc_bills bills = (Op.sc_bills)pro.getObj();
							mBillList = new ArrayList<Data.bills_info>();
							mBillList = bills.getListList();
							
							final View noData = mView.findViewById(R.id.view_noOrder);
							
							// An empty list shows view_noOrder; the adapter is replaced either way,
							// so an empty month lists no bills.
							if(mBillList.size()==0){
								noData.setVisibility(View.VISIBLE);
							}else{
								noData.setVisibility(View.INVISIBLE);
								System.out.println("mBillList:"+mBillList.size());
							}
							mListView.setAdapter(new WorkRewordAdapter(mBillList, getActivity()));
							
						}
					}
				});
				
				return null;
			}
		}.execute();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Matched by StatService.onPause below, so every resume report has a pause report.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	
}
