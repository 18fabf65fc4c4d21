/*
 * Shows the details of one order that is fetched from the server. onCreateView inflates the layout
 * and calls init, which reads the "skip" and "orderId" extras from the host activity's intent,
 * sets the button visibility and, when a network is found, posts a GET_ORDER request for that
 * order and the app's UID. The reply callback stores the customer, score and order records in
 * fields, then fills the item list with its totals, the customer's name, the service time span,
 * the rating, the phone, the address and the avatar. The customer-info and evaluate clicks read
 * sinInfo, which stays null until a reply arrives. The phone button opens a dialog whose listener
 * starts a call intent.
 */
package com.eltaro.app.JS.v2.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.activtiy.CommentActivity;
import com.eltaro.app.JS.v2.activtiy.EvaluationActivity;
import com.eltaro.app.JS.v2.adapter.OrderDetaiAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.OrderDetail;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.CountHeight;
import com.eltaro.app.JS.v2.util.DialogUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.NetworkUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.v2.util.UToast;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class OrderDetailFragment extends Fragment implements OnClickListener {
	/**
	 * Static, so every instance shares the order from the latest reply; recallOrderInfo returns
	 * null until a reply has been handled.
	 */
	private static Data.orders_info mOrderInfo;
	private Data.user_info sinInfo;
	private Data.userscore_info userscore_info;
	private View mView;
	private ListView aListview;
	private ListView oListview;
	public List<Op.sc_srpb_info> mSrpbList;
	private List<OrderDetail> olist = new ArrayList<OrderDetail>();
	private List<OrderDetail> alist = new ArrayList<OrderDetail>();
	/**
	 * Defaults to 0 when the intent carries no "orderId" extra, and that 0 is then sent in the
	 * request.
	 */
	long oid;
	OrderDetail orderInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init finds its views in mView, so it must run after this inflate.
		mView = inflater.inflate(R.layout.fragment_orderdetail, container, false);
		init();
		return mView;
	}
	
	public void init() {
		// Only skip == 1 shows btn_all; btn_cancel starts hidden in both branches and can be shown
		// later by a reply whose state is 7.
		if (getActivity().getIntent().getIntExtra("skip", 0) == 1) {
			mView.findViewById(R.id.btn_all).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		}else {
			mView.findViewById(R.id.btn_all).setVisibility(View.GONE);
			mView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		}
		
		mView.findViewById(R.id.call_phone).setOnClickListener(OrderDetailFragment.this);
		oid = getActivity().getIntent().getLongExtra("orderId", 0);
		
		// Does nothing until a reply has set sinInfo; it passes the customer's getUid(), while the
		// evaluate click passes getId().
		mView.findViewById(R.id.custo_info).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (sinInfo != null) {
					Intent intent = new Intent(getActivity(), CommentActivity.class);
					intent.putExtra("customerId", sinInfo.getUid());
					startActivity(intent);
				}
			}
		});
		
		oListview = (ListView) mView.findViewById(R.id.lv_order);
		aListview = (ListView) mView.findViewById(R.id.lv_add);
		// The request is sent only when the network check finds a network.
		if (NetworkUtil.checkNetWork(getActivity()) != ContantsUtil.notNetWork) {
			getOrderInfo();
		} else {
			UToast.show(getActivity(), "没有网络连接");
		}
	}
	
	
	public void getOrderInfo() {
		// The body is the GET_ORDER request code merged with the serialized get_action holding oid
		// and the app's UID.
		Op.get_action.Builder op = Op.get_action.newBuilder();
		op.setId(oid);
		op.setUid(BaseApplication.UID);
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GET_ORDER, result), new HttpUtil.CallBack() {
			
			@Override
			public void err(ProBuf pb) {
				// No toast once the screen was left.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "服务器连接失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void callback(ProBuf pb) {
				// Responses of any other type, or any that come after the screen was left, are
				// ignored and leave the view unchanged.
				if (pb.getObj() instanceof Op.sc_orderinfo && getActivity() != null) {
					Op.sc_orderinfo op = (Op.sc_orderinfo)pb.getObj();
					sinInfo = op.getSinfo();
					userscore_info = op.getUsinfo();
					mOrderInfo = op.getOinfo();
					mSrpbList = op.getSrPdList();
					int srstate = mOrderInfo.getSrstate();
					Button evaluate = (Button) mView.findViewById(R.id.evaluate);
					// Only srstate 0 wires the evaluate click; any other value greys out and
					// disables the button and labels it as evaluated.
					if (srstate == 0) {
						evaluate.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),EvaluationActivity.class);
								intent.putExtra("customerId",sinInfo.getId()+"");
								intent.putExtra("orderId", oid);
								startActivity(intent);
							}
						});
					} else {
						evaluate.setBackgroundResource(R.drawable.shape_evaluate_btn);
						evaluate.setTextColor(Color.parseColor("#A2BCC7"));
						evaluate.setEnabled(false);
						evaluate.setText("已评价");
					}
					
					// Totals over all items. For example, an item with num 2, pricingbase 60 and
					// price 50 plus one with num 1, pricingbase 30 and price 80 give tNum 3, tTime
					// 150 and allprice 180.0.
					int tNum = 0;
					int tTime = 0;
					float allprice = 0.0f;
					List<Op.sc_srpb_info> list = op.getSrPdList();
					// Rows of an earlier reply are dropped, so each reply lists its items once.
					olist.clear();
					for (int i = 0; i < list.size(); i++) {
						Op.sc_srpb_info sc_srpb_info = list.get(i);
						Data.servant_product_info srInfo = sc_srpb_info.getSrInfo();
						float price = srInfo.getPrice();
						String name = srInfo.getName();
						// Removes the span from the first full-width "（" through the next "）", so
						// "A（B）" becomes "A"; a "（" with no "）" after it stays.
						int close = name.indexOf("）", name.indexOf("（"));
						if (name.contains("（") && close > 0) {
							CharSequence subSequence = name.subSequence(name.indexOf("（"), close + 1);
							name = name.replace(subSequence, "");
						}
						int num = sc_srpb_info.getNum();
						int pricingbase = srInfo.getPricingbase();
						tNum += num;
						tTime += pricingbase * num;
						allprice += num * price;
						orderInfo = new OrderDetail();
						orderInfo.project = name + " × " + num;
						orderInfo.time = "￥" + price + " / " + pricingbase + "分钟";
						olist.add(orderInfo);
					}
					
					// The summary row is appended after the item rows. Its text carries font
					// markup, and the raw counts go into hintColor and the price string into
					// colorT.
					orderInfo = new OrderDetail();
					orderInfo.project = "项目总计 :<font color=#12B6F5> " + tNum + " </font>"
							+ "项" + "<font color=#12B6F5>  / " + tTime  + " </font>" + "分钟";
					orderInfo.hintColor[0] = tNum + "";
					orderInfo.hintColor[1] = tTime + "";
					
					orderInfo.time = "价格总计 : ￥<font color=#12B6F5>" + allprice + "</font>";
					orderInfo.colorT = "￥" + allprice;
					olist.add(orderInfo);
					
					// Both adapters are rebuilt on every reply; alist gets no rows in this class.
					oListview.setAdapter(new OrderDetaiAdapter(olist, getActivity()));
					aListview.setAdapter(new OrderDetaiAdapter(alist, getActivity()));
					CountHeight.countH(oListview);
					CountHeight.countH(aListview);
					TextView name = (TextView) mView.findViewById(R.id.name);
					int gender = mOrderInfo.getGender();
					// Gender 1 adds the "先生" suffix; any other value adds "女士".
					if (gender == 1) {
						name.setText(mOrderInfo.getName()+"(先生)");
					} else {
						name.setText(mOrderInfo.getName()+"(女士)");
					}
					long orderdate = mOrderInfo.getOrderdate();
					
					int startHour = mOrderInfo.getShours();
					int realEndTime = mOrderInfo.getRealendtime();
					String endTime;
					// realEndTime is counted in minutes from the start hour, with the minutes
					// padded to two digits. Start 9 with 135 gives "11:15", and with 65 gives
					// "10:05"; hours are not wrapped past 24.
					int hours = realEndTime / 60 + startHour;
					String min = realEndTime % 60 >= 10 ? ((realEndTime % 60) + "") : ("0"+ realEndTime % 60);
					endTime = hours+":"+min;
					
					// State 7 swaps the buttons: cancel is shown and btn_all is hidden, which
					// overrides the choice made in init.
					if (mOrderInfo.getState() == 7) {
						mView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
						mView.findViewById(R.id.btn_all).setVisibility(View.GONE);
					}
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd EE", Locale.getDefault());
					// orderdate is in seconds and becomes milliseconds for Date; the pattern gives
					// the day plus the weekday in the default locale.
					String time = sdf.format(new Date(orderdate*1000L));
					
					// The start is always shown as a whole hour with ":00".
					String startT = time+"<font color=#12B6F5>"+startHour+":00 - "+endTime+"</font>";
					TextView st = (TextView) mView.findViewById(R.id.service_t);
					st.setText(Html.fromHtml(startT));
					
					float score = userscore_info.getScore();
					RatingBar rb = (RatingBar) mView.findViewById(R.id.order_rb);
					rb.setRating(score);
					
					TextView phone = (TextView) mView.findViewById(R.id.phone);
					phone.setText(sinInfo.getMobile());
					
					String address = mOrderInfo.getAddress();
					TextView address_tv = (TextView) mView.findViewById(R.id.address);
					address_tv.setText(address);
					ImageView header = (ImageView) mView.findViewById(R.id.iv_header);
							int rid;
							// Gender 0 picks the girl icon and any other value the boy icon. That
							// icon is Picasso's error image, or the background if loading throws;
							// with an empty avatar nothing is loaded and the header keeps its
							// layout image.
							if (sinInfo.getGender() == 0) {
								rid = R.drawable.com_icon_user_girl;
							} else {
								rid = R.drawable.com_icon_user_boy;
							}
							try {
								if(!TextUtils.isEmpty(sinInfo.getAvatar()))
									Picasso.with(getActivity()).load(sinInfo.getAvatar()).error(rid).into(header);
							} catch (Exception e1) {
								e1.printStackTrace();
								header.setBackground(getActivity().getResources().getDrawable(rid));
							}
				}
			}
		});
	}
	
	public Data.orders_info recallOrderInfo(){
		// Returns the static order, so it reflects the last reply from any instance, or null
		// before the first one.
		return mOrderInfo;
	}
	
	public void callPhone() {
		// ACTION_CALL places the call at once rather than opening the dialer, and it needs the
		// CALL_PHONE permission.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + "4000000000"));
		startActivity(intent);
	}

	public void show_call() {

		// The listener given to the dialog is the only route to callPhone here.
		DialogUtil.show_call(getActivity(), null, null,
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						callPhone();
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		// Only call_phone is routed through this method; the customer-info and evaluate views have
		// their own listeners.
		switch (v.getId()) {
		case R.id.call_phone:
			show_call();
			break;
		
		default:
			break;
		}
	}
}
