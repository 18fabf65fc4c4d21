/*
 * Shows one order, whose id comes from the host activity's "orderId" extra, with its state history
 * and the buttons that act on it. Each onResume sends two requests: one fills the history list
 * through OrderStateAdapter, and the other stores the order details that set the start button's
 * text and enabled state. The chat button and the start button both wait for those details, since
 * they read mOrderInfo. Starting service checks BaseApplication.isWorking and checkID so that a
 * different order that is in service blocks this one.
 */
package com.eltaro.app.JS.v2.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.activtiy.ChatActivity;
import com.eltaro.app.JS.v2.activtiy.WorkingActivity;
import com.eltaro.app.JS.v2.adapter.OrderStateAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Order;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.OrderDao;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.DialogUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.view.ReFlashListView;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class OrderStateFragment extends Fragment implements View.OnClickListener,ReFlashListView.IReflashListener{

	private Button connectCustomerBtn,startServiceBtn;
	/**
	 * Read from the activity intent in onCreateView, with 0 when the extra is absent.
	 */
	private long oid;
	private ReFlashListView listview;
	private OrderStateAdapter adapter;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
	 */
	private List<Order> olist=new ArrayList<Order>();
	private View mView;
 	/**
 	 * This screen's order, null until its response arrives.
 	 */
 	private Data.orders_info mOrderInfo=null;
	/**
	 * Taken from the server info in the same response as mOrderInfo, and passed on to the chat
	 * screen.
	 */
	private String serverMobile="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_orderstatel, container, false);
		startServiceBtn = (Button) mView.findViewById(R.id.start_service);
		startServiceBtn.setOnClickListener(this);
		initView();
		oid=getActivity().getIntent().getLongExtra("orderId",0);
		return mView;
	}
	private void initView() {
		mView.findViewById(R.id.call).setOnClickListener(this);
		listview=( ReFlashListView) mView.findViewById(R.id.lv_state);
		connectCustomerBtn = (Button) mView.findViewById(R.id.btn_connect_customer);
		connectCustomerBtn.setOnClickListener(this);
	}
	private void loadingOrderInfo(long oid){
		Op.get_action.Builder op= Op.get_action.newBuilder();
		op.setId(oid);
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GET_ORDER, result), new HttpUtil.CallBack() {
			
			@Override
			public void err(ProBuf proBuf) {}
			
			@Override
			public void callback(ProBuf proBuf) {
				// A response that comes after the screen was left is dropped.
				if(proBuf.getObj() instanceof Op.sc_orderinfo && getActivity() != null){
					// Every response resets the button to enabled before the checks, so a new
					// query can clear an earlier disabled state.
					Op.sc_orderinfo op=(Op.sc_orderinfo) proBuf.getObj();
					mOrderInfo=op.getOinfo();
					serverMobile=op.getSinfo().getMobile();
					int state=mOrderInfo.getState();
					String msg="开始服务";
					 startServiceBtn.setEnabled(true);
					 // Constants.STATE_FINISHED is checked first, then STATE_CANCEL, then 22, then
					 // 11; a later match overwrites msg, so the last match decides the text.
					 for (int i : Constants.STATE_FINISHED) {
						if(i==state){
							msg="服务已完成";
							startServiceBtn.setEnabled(false);
							 mView.findViewById(R.id.btn_ly).setVisibility(View.GONE);
							// A finished order also hides the button row and calls
							// setIsWorkingButOut with 0 on a fresh DAO for this order id.
							new OrderDao(getActivity()).setIsWorkingButOut(0, mOrderInfo.getId());
							Toast.makeText(getActivity(), "订单已经完成", Toast.LENGTH_SHORT).show();
							break;
						}	
					 }
					 for (int i : Constants.STATE_CANCEL) {
						if(i==state){
							msg="订单已取消";
							startServiceBtn.setEnabled(false);
							break;
						}
					 }
					 if(state==22){
					 	 msg="订单已过期";//订单过期
					 	 startServiceBtn.setEnabled(false);
					 }
					 // State 11 keeps the button enabled and only changes its colour, background
					 // and text.
					 if(state==11){
						 msg="正在服务中"; 
						 startServiceBtn.setTextColor(Color.parseColor("#FFCE44"));
						 startServiceBtn.setBackgroundResource(R.drawable.shape_working);
					 }
					 startServiceBtn.setText(msg);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.call:
			show_call();
			break;
		// Clicks before the order response has arrived do nothing.
		case R.id.btn_connect_customer:
			// 订单信息尚未加载完成
			if(mOrderInfo==null){
				break;
			}
			Intent intent=new Intent(getActivity(),ChatActivity.class);
			intent.putExtra("orderId", mOrderInfo.getId());
			intent.putExtra("orderstate", mOrderInfo.getState());
			intent.putExtra("ordertime", mOrderInfo.getOrderdate());
			intent.putExtra("fid", mOrderInfo.getFid());
			intent.putExtra("usertel", mOrderInfo.getPhone());
			intent.putExtra("serverMobile", serverMobile);
			startActivity(intent);
			break;
		case R.id.start_service:
			startService(oid);
			break;
		}
	}
	private void callPhone() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:4000000000"));
		startActivity(intent);
	}
	private void show_call() {
		DialogUtil.show_call(getActivity(), null, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhone();
			}
		});

	}
	public void getOrderState(){
		Op.cs_orders_log.Builder op= Op.cs_orders_log.newBuilder();
		UserDao dao=new UserDao(getActivity());
		User user = dao.findUser();
		op.setUid(user.uid);
		op.setOid(oid);
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GETORDER_STATE, result), new HttpUtil.CallBack() {
			
			@Override
			public void err(ProBuf proBuf) {
				// No toast once the screen was left.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "服务器连接失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void callback(ProBuf proBuf) {
				if(proBuf.getObj() instanceof Op.sc_order_log){
					Op.sc_order_log op=(Op.sc_order_log) proBuf.getObj();
					List<Op.cs_sc_order_state_list_info> list = op.getListsList();
	  				olist.clear();
					// Only log entries in these four states become rows; each becomes an Order
					// holding the state and its uptime.
					int[] shownStates=new int[]{11,4,6,18};
					for (Op.cs_sc_order_state_list_info cs_sc_order_state_list_info : list) {
						Data.tb_order_state_list_info orderstate = cs_sc_order_state_list_info.getOrderstate();
						int state = orderstate.getState();
						// The four values are distinct, so an entry adds at most one row.
						for (int j : shownStates) {
							if(j==state){
								Order order=new Order();
								order.type=state;
								order.ordertimes=orderstate.getUptime();
								olist.add(order);
							}
						}
					}
					// Called only after a reply of the expected type; on other replies the list
					// keeps its rows.
					showList();
				}
			}
		});
	}
	private void startService(long orderId){
		// Nothing happens until the order details have loaded.
		if(mOrderInfo!=null ){
				// Service may start when no order is in service, when the one in service is this
				// order, or when checkID is 0; any other case shows the toast.
				if (!BaseApplication.isWorking) {
					handlerStartService();
				} else if (BaseApplication.isWorking
						&& BaseApplication.checkID == mOrderInfo.getId()) {
System.out.println("第二判断");
					handlerStartService();
				} else if (BaseApplication.checkID == 0) {
					handlerStartService();
				} else {
					Toast.makeText(getActivity(), "有其他订单正在服务,请完成当前订单", Toast.LENGTH_LONG).show();
				}
		}
	}
	private void showList() {
		// The first call sets up the refresh callback and the adapter; later calls only invalidate
		// it, since olist is the same object.
		if(adapter==null){
			listview.setInterface(this);
			adapter=new OrderStateAdapter(olist, getActivity());
			listview.setAdapter(adapter);
		}else{
			adapter.notifyDataSetInvalidated();
		}
	}
	@Override
	public void onReflash() {
		Handler mHandler=new Handler();
        // After 2 seconds a new request is sent and the refresh ends right away; showList here
        // redraws the current rows, and the reply's rows show once its callback calls showList.
        mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getOrderState();
				showList();
				listview.reflashComplete();
			}
		}, 2000);
	}
 
	/**
	 * 开始服务
	 */
	private void handlerStartService(){
		int state = mOrderInfo.getState();
		// A state in Constants.STATE_PAY opens the work screen and returns; the "continue" flag is
		// added only when that state is 11.
		for (int i : Constants.STATE_PAY) {
			if(i==state){
				Intent intent=new Intent(getActivity(),WorkingActivity.class);
				intent.putExtra("orderId", oid);
				if(i==11){
					intent.putExtra("continue", true);
				}
				startActivity(intent);
				return;
			}
		 }
			// Reached only when the state is not in STATE_PAY; state 11 then opens the work screen
			// with no "continue" flag.
			if(state==11){
				Intent intent=new Intent(getActivity(),WorkingActivity.class);
				intent.putExtra("orderId", oid);
				startActivity(intent);
			}
		 
	}
	@Override
	public void onResume() {
		// Both requests are sent on each resume, and their replies may arrive in either order.
		getOrderState();
		loadingOrderInfo(oid);
		super.onResume();
	}

}
