/*
 * Lists order-related ChatMessage entries stored locally by UserDao for BaseApplication.UID. The
 * list reloads whenever a FirstEvent is posted on EventBus. A tap branches on the entry's fields:
 * msgType 1 opens ChatActivity, orderType 5 opens DiyOrderActivity, and orderType 6 fetches the
 * order from the server and opens OrderDetailActivity. Entries of types 5 and 6 are marked as
 * looked and deleted from the store. Registration with EventBus in onCreate is paired with
 * unregister in onDestroy.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.adapter.SysMessageAdapter;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.ChatMessage;
import com.eltaro.app.JS.v2.bean.FirstEvent;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class OrderMessageActivity extends BaseActivity {
	private SysMessageAdapter mSysMegAdapter;
	private ListView listview;
	/**
	 * setInfo replaces this list on every reload and builds the adapter from the same list, so
	 * click positions map to the rows that are displayed.
	 */
	private List<ChatMessage> mData;
	private Context mContext;
	private Data.orders_info oinfo;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_message);
		listview = (ListView) findViewById(R.id.lv_sys_msg);
		listview.setVisibility(View.VISIBLE);
		mContext = this;
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ChatMessage chatMessage = mData.get(position);
				UserDao dao = new UserDao(mContext);
				// These are separate ifs, not else-if, so one message that matches several
				// conditions triggers each matching branch.
				if (chatMessage.msgType == 1) {
					Intent intent = new Intent(OrderMessageActivity.this,
							ChatActivity.class);
					intent.putExtra("orderId",
							Long.parseLong(mData.get(position).oid));
					intent.putExtra("fid", mData.get(position).sid);
					mSysMegAdapter.notifyDataSetChanged();
					startActivity(intent);
				}
				if (chatMessage.orderType == 5) {
					Intent intent = new Intent(OrderMessageActivity.this,
							DiyOrderActivity.class);
					intent.putExtra("orderTime", chatMessage.ordertime);
					startActivity(intent);
					// After DiyOrderActivity starts, the stored message is marked as looked and
					// then deleted under type 5.
					dao.setMsgHaveLooked(chatMessage.oid);
					dao.deleteMsg(chatMessage.oid, 5);
				}
				if (chatMessage.orderType == 6) {
					// getInfo runs asynchronously, so the message is marked and deleted before the
					// reply arrives, even when the request then fails.
					getInfo(Long.parseLong(chatMessage.oid));
					dao.setMsgHaveLooked(chatMessage.oid);
					dao.deleteMsg(chatMessage.oid, 6);
				}
			}
		});
		EventBus.getDefault().register(this);
		mData = new ArrayList<ChatMessage>();
		setInfo();
	}

	/**
	 * Every FirstEvent reloads the list, whatever its message. This method runs on the main
	 * thread, so setInfo may touch views.
	 */
	public void onEventMainThread(FirstEvent event) {
		if (event.getMsg().equals("message")) {
		}
		setInfo();
	}

	public void getInfo(final long oid) {
		Op.get_action.Builder op = Op.get_action.newBuilder();
		op.setId(oid);
		byte[] resualt = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.GET_ORDER, resualt), new HttpUtil.CallBack() {
			@Override
			public void err(ProBuf proBuf) {
				Toast.makeText(mCtx, "网络连接错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void callback(ProBuf proBuf) {
				if (proBuf.getObj() instanceof Op.sc_orderinfo) {
					Op.sc_orderinfo op = (Op.sc_orderinfo) proBuf.getObj();
					oinfo = op.getOinfo();
					// times carries start, end and oid as strings, alongside the same values
					// passed as separate typed extras.
					ArrayList<String> times = new ArrayList<String>();
					int startTime = oinfo.getShours();
					// endTime is taken from the order's duration field, not from an end hour.
					int endTime = oinfo.getDuration();
					times.add(startTime + "");
					times.add(endTime + "");
					times.add(oid + "");
					Intent intent = new Intent(getApplicationContext(),
							OrderDetailActivity.class);
					intent.putStringArrayListExtra("times", times);
					intent.putExtra("startTime", startTime);
					intent.putExtra("endTime", endTime);
					intent.putExtra("oid", oid);
					// Each unit maps to 15 degrees, so 24 units make 360. For example, shours 9
					// gives sAngle 135f and duration 2 gives eAngle 30f.
					intent.putExtra("sAngle", startTime * 15f);
					intent.putExtra("eAngle", endTime * 15f);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * A new adapter is built on every non-empty load. An empty result shows view_noOrder and
	 * takes the old rows off the list.
	 */
	public void setInfo() {
		LinearLayout loading = (LinearLayout) findViewById(R.id.view_noOrder);
		UserDao dao = new UserDao(getApplicationContext());
		mData = dao.findMsgInfo(BaseApplication.UID);
		if (mData.size() == 0) {
			loading.setVisibility(View.VISIBLE);
			listview.setAdapter(null);
		} else {
			loading.setVisibility(View.INVISIBLE);
			mSysMegAdapter = new SysMessageAdapter(mData, mContext);
			listview.setAdapter(mSysMegAdapter);
		}
	}

	@Override
	public void back(View v) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the bus from holding and calling this destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
