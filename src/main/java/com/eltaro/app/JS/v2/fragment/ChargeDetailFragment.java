/*
 * Shows the details of one order whose id comes from the host activity's intent. The id is sent
 * with the GET_ORDER code through HttpUtil. On a matching response the header views get the order
 * id, the real end time with a fixed suffix, the formatted total, and 80 percent of the total.
 * setData then binds the order's srPd list through an anonymous BaseAdapter. A failed request
 * changes nothing.
 */
package com.eltaro.app.JS.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class ChargeDetailFragment extends Fragment {

	private View mView;
	private ListView mListView;
	/**
	 * Empty until the response arrives, then replaced by the response's list; the adapter reads
	 * this field directly.
	 */
	private List<Op.sc_srpb_info> srpbList = new ArrayList<>();
	private long oid;
	private TextView mOrderID;
	private TextView mTotalTime;
	private TextView mTotalPrice;
	private TextView mSerGet;
	private Op.sc_orderinfo mOrderInfo ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = View.inflate(getActivity(), R.layout.fragment_charge_detail, null);
		mListView = (ListView) mView.findViewById(R.id.lv_project);
		mOrderID = (TextView) mView.findViewById(R.id.tv_oid);
		mTotalTime = (TextView) mView.findViewById(R.id.total_time);
		mTotalPrice = (TextView) mView.findViewById(R.id.total_price);
		mSerGet = (TextView) mView.findViewById(R.id.server_get);
		
		// Defaults to 0 when the intent has no "orderId" extra, and that 0 is still sent.
		oid = getActivity().getIntent().getLongExtra("orderId", 0);
		Op.get_action.Builder op = Op.get_action.newBuilder();
		op.setId(oid);
		byte[] result = op.build().toByteArray();
		
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GET_ORDER, result), new HttpUtil.CallBack() {
			
			@Override
			public void callback(ProBuf proBuf) {
				if(proBuf.getObj() instanceof Op.sc_orderinfo) {
					mOrderInfo = (Op.sc_orderinfo) proBuf.getObj();
					Data.orders_info info = mOrderInfo.getOinfo();
					mOrderID.setText(info.getId()+ "");
					mTotalTime.setText(info.getRealendtime() + "\u5206\u949f");
					// Whole totals show without decimals, others with them; 99.9 shows as 99.9.
					mTotalPrice.setText("\uffe5" + new DecimalFormat("0.##").format(info.getTotalprice()));
					// The share is 80 percent of the total, rounded to three decimals with
					// Math.round(x * 1000) / 1000f; 12.34 gives about 9.872.
					float total = info.getTotalprice() * 0.8f;
					total = Math.round(total * 1000) / 1000f;
					// Float concatenation keeps a trailing ".0", so a total of 10 shows the share
					// as 8.0, unlike the DecimalFormat used for the total.
					mSerGet.setText("\uffe5" + total + "\u5143");
					srpbList = mOrderInfo.getSrPdList();
					// Must run after srpbList is set, because the adapter's count and rows come
					// from it.
					setData();
				}
			}
			
			// Failures are silently ignored, so the views keep their layout defaults.
			@Override
			public void err(ProBuf proBuf) {
				
			}
		});
		return mView;
	}

	/**
	 * Installs a new adapter on each call, rebuilt from the current srpbList.
	 */
	private void setData() {
		mListView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is inflated anew; convertView is not reused.
				View view = View.inflate(getActivity(), R.layout.item_project_detail, null);
				Op.sc_srpb_info srpbInfo = srpbList.get(position);
				TextView proName = (TextView)view.findViewById(R.id.pro_name);
				String name = srpbInfo.getSrInfo().getName();
				// The span from the first "（" through the next "）" is dropped; a "（" with
				// no "）" after it stays.
				int close = name.indexOf("\uff09", name.indexOf("\uff08"));
				if(name.contains("\uff08") && close > 0) {
					name = name.replace(name.subSequence(name.indexOf("\uff08"), close +1), "");
					
				}
				proName.setText(name);
				TextView base = (TextView)view.findViewById(R.id.pro_base);
				// Pricing unit 0 shows the price per pricingbase minutes with a fixed suffix.
				// Other units show the raw float by concatenation, so 30 shows as 30.0.
				if(srpbInfo.getSrInfo().getPricingunit() == 0) {
					base.setText("\uffe5" + new DecimalFormat("0.##").format(srpbInfo.getSrInfo().getPrice()) + "/" + srpbInfo.getSrInfo().getPricingbase() +"\u5206\u949f");
				} else {
					base.setText("\uffe5" + srpbInfo.getSrInfo().getPrice() );
				}
				TextView count = (TextView)view.findViewById(R.id.pro_count);
				count.setText(srpbInfo.getNum() + "");
				TextView cast = (TextView)view.findViewById(R.id.pro_cast);
				// Line cost is price times count with its decimals; 49.5 × 3 = 148.5 shows as 148.5.
				cast.setText("\uffe5" + new DecimalFormat("0.##").format(srpbInfo.getSrInfo().getPrice() * srpbInfo.getNum()));
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return srpbList.get(position);
			}

			@Override
			public int getCount() {
				return srpbList.size();
			}
		});
	}
}
