/*
 * Runs the in-service screen for one order. It fetches the order's details with a protobuf POST,
 * then shows the service items and the total minutes. On the start action it asks the server to
 * start the service, then either starts a once-a-second timer or goes straight to completion. Each
 * timer tick becomes a handler message that works out elapsed seconds, updates the progress ring
 * and the HH:MM:SS text, and triggers completion once the total is reached. Completion clears the
 * application-wide working flags, reports the order complete and opens the evaluation screen.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Order;
import com.eltaro.app.JS.v2.dao.OrderDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class WorkingActivity extends BaseActivity {
	/**
	 * Service items from the order detail response; the adapter holds this same list object, so
	 * refilling it in place is enough for the adapter to see the new rows.
	 */
	private List<Op.sc_srpb_info> mSrPdList=null;

	private ListView mListView;
	private Button mButton;
	private TextView timeCountTv;
	private TextView totalTimeTv;
	private ColorfulRingProgressView mColorfulRingProgressView;
	/**
	 * Static, so the last opened order id survives this screen being destroyed; onResume reads it.
	 */
	public static long mOrderId;
	/**
	 * Null until the detail response arrives; getWorkingOrderDetail resets it to null before each
	 * request.
	 */
	private static Data.orders_info mOrderInfo=null;
	private WorkingProjectAdapter mAdapter;
	private Timer timer;
	private TimerTask task;
	
	private OrderDao mDao;
	private Order mWorkingOrder;
	/**
	 * Service length in minutes as returned by the server; every comparison against the elapsed
	 * seconds multiplies it by 60.
	 */
	private int totalTime;
	/**
	 * Wall-clock millis taken when the details were loaded; each tick measures elapsed time from
	 * here.
	 */
	private long startTimeStamp;
	
	//加载订单详情
	private static final int LOADING_ORDER_DETAIL = 0x110;
	//订单完成
	private static final int ORDER_FINISHED = 0x109;
	//计时
	private static final int WORKING_TIMER = 0x111;
	
	/**
	 * Timer ticks and network callbacks hand their work to this handler as messages, so view
	 * updates run through it rather than on the timer thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_ORDER_DETAIL:
				initAfterOrderLoaded();
				break;
				
			case ORDER_FINISHED:
				// Resets the shared elapsed counter so a later tick or a new screen does not start
				// from the finished value.
				dur=1;
				BaseApplication.isWorking=false;
				BaseApplication.workingOid=-1;
				Toast.makeText(mCtx, "服务已完成,正在跳转到评价页面...", Toast.LENGTH_LONG).show();
				timeCountTv.setText("服务已完成");
				// Clears the stored "working but left" flag for this order in the local database.
				new OrderDao(mCtx).setIsWorkingButOut(0, mOrderInfo.getId());
				mColorfulRingProgressView.setPercent(100);
				// Finishes the service 200 ms later, after the toast and the full ring have been
				// shown.
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						finishService();
					}}, 200);
				break;
				
			case WORKING_TIMER:
				long nowTimeStamp=System.currentTimeMillis();
				// Adds seconds served before this load to the seconds since startTimeStamp.
				// Example: 120 s already served plus 60 s since load gives dur=180.
				dur=(int)((nowTimeStamp-startTimeStamp)/1000+haveWorkTime);
				// Once the total is reached, the timer stops and a single ORDER_FINISHED message
				// is sent, so the ring and text are not updated on this tick.
				if(dur>=totalTime*60){
					timer.cancel();
					Message message=new Message();
					message.what=ORDER_FINISHED;
					mHandler.sendMessage(message);
					return false;
				}
				mColorfulRingProgressView.setPercent(((float)dur)*100/(totalTime*60));
				// Splits seconds into hours, minutes and seconds, padding each to two digits.
				// Example: dur=3725 gives hh=1, mm=2, ss=5, shown as "01:02:05".
				int hh=dur/3600;
				int mm=(dur-hh*60*60)/60;
				int ss=dur-hh*3600-mm*60;
				timeCountTv.setText((hh>9?hh:"0"+hh)+":"+(mm>9?mm:"0"+mm)+":"+(ss>9?ss:"0"+ss));
				
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_working);
		setTitleName("服务中");
		mSrPdList=new ArrayList<Op.sc_srpb_info>();
		mColorfulRingProgressView=(ColorfulRingProgressView) findViewById(R.id.crpv);
		totalTimeTv=(TextView) findViewById(R.id.total_time);
		timeCountTv=(TextView) findViewById(R.id.time_count);
		mListView=(ListView) findViewById(R.id.working_lv_project);
		mButton=(Button) findViewById(R.id.btn_start_server);
		mAdapter = new WorkingProjectAdapter(mCtx, mSrPdList);
		
		// A missing extra yields 0, and getWorkingOrderDetail then sends no request.
		mOrderId=getIntent().getLongExtra("orderId", 0);
		
		//取出正在工作的订单
		mDao=new OrderDao(mCtx);
		mWorkingOrder=mDao.findOrderById(mOrderId);
	
		

		dur=1;
		mColorfulRingProgressView.setPercent(0);
		
		// 加载数据
		getWorkingOrderDetail(mOrderId);
	}

	private void getWorkingOrderDetail(long order_id) {
		// Clearing it first means onStartServer does nothing until the new response arrives.
		mOrderInfo=null;
		if (order_id != 0) {
			Op.get_action.Builder op = Op.get_action.newBuilder();
			op.setId(order_id);
			byte[] resualt = op.build().toByteArray();
			
			HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil
					.byteMerger(ContantsUtil.Request_Code.GET_ORDER, resualt), new HttpUtil.CallBack() {
				@Override
				public void callback(ProBuf proBuf) {
					if (proBuf.getObj() instanceof Op.sc_orderinfo) {
						Op.sc_orderinfo op = (Op.sc_orderinfo) proBuf.getObj();

						mOrderInfo = op.getOinfo();
						// realendtime is used as the service length in minutes.
						totalTime=(int) mOrderInfo.getRealendtime();
						
						//已服务时间(秒)
						System.out.println("STATRTIME:"+mOrderInfo.getStarttime());
						System.out.println("serviceTIme:"+mOrderInfo.getServertime());
						long orderEndTime = mOrderInfo.getOrderdate() + mOrderInfo.getShours() * 3600L;
						long nowSeconds = System.currentTimeMillis() / 1000;

						// A zero start time means the order never started, so no prior work is
						// carried over.
						if (mOrderInfo.getStarttime() > 0) {
							haveWorkTime = mOrderInfo.getServertime() - mOrderInfo.getStarttime();
						} else {
							haveWorkTime = 0;
						}

						// The list is refilled in place because the adapter keeps a reference to
						// it.
						mSrPdList.clear();					
						mSrPdList.addAll(op.getSrPdList());
						mAdapter.notifyDataSetInvalidated();
						mListView.setAdapter(mAdapter);
						
						totalTimeTv.setText(totalTime+"分钟");
						

						// Elapsed time is counted from this moment, on top of haveWorkTime.
						startTimeStamp=System.currentTimeMillis();
						
						mWorkingOrder.startServiceTime=startTimeStamp;
						
						//如果二次打开则继续计时
						if(BaseApplication.isWorking && BaseApplication.checkID==mOrderInfo.getId()){
							initAfterOrderLoaded();
						}
						
					}
				}

				@Override
				public void err(ProBuf proBuf) {

				}
			});
		}
	}
	
	/**
	 * 加载完订单后初始化其他组件
	 */
	private void initAfterOrderLoaded(){
		JsV2Hepler.voicePlay(R.raw.startservice);
		
		// These application-wide flags let a reopened screen resume this order and let
		// ORDER_FINISHED clear it again.
		BaseApplication.checkID=mOrderInfo.getId();
		BaseApplication.isWorking=true;
		BaseApplication.workingOid=mOrderInfo.getId();
		
		timer = new Timer();
		task = new TimerTask() {	
			@Override
			public void run() {
				// With totalTime at 0, every elapsed value would pass the finish check on the
				// first tick, so no tick is sent until the details set it.
				if (totalTime != 0) {	
					Message msg = new Message();
					msg.what = WORKING_TIMER;
					mHandler.sendMessage(msg);
				}
			}
		};
		// First tick fires immediately, then one every 1000 ms until cancelled on finish or in
		// onDestroy.
		timer.schedule(task, 0, 1000);
		
		mButton.setEnabled(false);
		mButton.setText("正在服务中...");
	}
	
	/**
	 * Seconds already served before this screen loaded, computed from the server's service and
	 * start times.
	 */
	private long haveWorkTime=0;
	
	/**
	 * 判断是否服务结束，如果结束就end
	 * 
	 * @param v
	 */
	public void onStartServer(View v) {
		// Without loaded details there is no state or total to decide on, so the tap does nothing.
		if (mOrderInfo != null) {
			Op.get_action.Builder op = Op.get_action.newBuilder();
			op.setId(mOrderId);
			byte[] res = op.build().toByteArray();
			HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil
					.byteMerger(ContantsUtil.Request_Code.STARTSERVANT, res), new HttpUtil.CallBack() {
				@Override
				public void callback(ProBuf proBuf) {
					if (proBuf.getObj() instanceof Op.sc_code) {
						Op.sc_code op = (Op.sc_code) proBuf.getObj();
						if (op.getReturncode().getReturncode() == 1) {
							if(mOrderInfo==null){
								return;
							}
							
							Message message = new Message();
							System.out.println("STATE:"+mOrderInfo.getState());
							// Server states 4, 13, 17 and 24, or time already served reaching the
							// total, go straight to completion. Otherwise the timer starts.
							// Example: totalTime=30 and haveWorkTime=1800 finishes.
							if (mOrderInfo.getState() == 4 || mOrderInfo.getState() == 13
									|| mOrderInfo.getState() == 17 || mOrderInfo.getState() == 24
									|| haveWorkTime >= totalTime * 60L) {
								System.out.println("haveWorkTime:"+haveWorkTime);
								message.what = ORDER_FINISHED;
							} else {
								message.what = LOADING_ORDER_DETAIL;
							}

							mHandler.sendMessage(message);
						}
					}
				}

				@Override
				public void err(ProBuf proBuf) {

				}
			});

		}
	}

	/**
	 * 服务正式结束
	 */
	private void finishService() {
		Op.cs_order_op.Builder op = Op.cs_order_op.newBuilder();
		op.setId(mOrderInfo.getId());
		op.setOptype(4);
		op.setFromuid(mOrderInfo.getFid());
		op.setUid(BaseApplication.UID);
		op.setOrderdate(mOrderInfo.getOrderdate());

		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.COMPLETEORDER,
				result), new HttpUtil.CallBack() {
			@Override
			public void err(ProBuf proBuf) {
				Toast.makeText(mCtx, "订单出错，请联系客服", Toast.LENGTH_SHORT).show();
				// On failure the button becomes a manual "end service" control, and each tap
				// retries the completion request.
				mButton.setEnabled(true);
				mButton.setText("结束服务");
				mButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						finishService();
					}});
			}

			@Override
			public void callback(ProBuf proBuf) {
				if (proBuf.getObj() instanceof Op.sc_code) {
					Op.sc_code acode = (Op.sc_code) proBuf.getObj();
					if (acode.getReturncode().getReturncode() == 1) {
						Toast.makeText(mCtx, "订单已完成,请为客户评价", Toast.LENGTH_SHORT)
								.show();
						
						// The evaluation screen receives the order id and the customer id taken
						// from the order's fid.
						Intent intent = new Intent(mCtx,EvaluationActivity.class);
						intent.putExtra("orderId", mOrderInfo.getId());
						intent.putExtra("customerId", mOrderInfo.getFid());
						startActivity(intent);
						mButton.setEnabled(false);
						finish();
					}
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		System.out.println("mOrderId: "+mOrderId);
		// Every return to this screen clears the "working but left" flag for the static order id.
		new OrderDao(mCtx).setIsWorkingButOut(0, mOrderId);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The ticks stop with the screen; reopening it for the working order starts them again.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Shows each service item's name and count, reusing recycled rows through a tag holder so the
	 * views are looked up only once per row.
	 */
	private class WorkingProjectAdapter extends BaseAdapter {
		private List<Op.sc_srpb_info> list;

		private Context context;

		public WorkingProjectAdapter(Context cxt, List<Op.sc_srpb_info> list) {
			this.context = cxt;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();

		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Rows are identified by position only.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Op.sc_srpb_info srpbInfo = list.get(position);
		
			HolderView holder = null;

			// A new row is inflated only when no recycled view is offered; a recycled view already
			// carries its holder as its tag.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_working_project, null);
				holder = new HolderView();

				holder.project_name = (TextView) convertView
						.findViewById(R.id.project_name);
				holder.project_num = (TextView) convertView
						.findViewById(R.id.project_num);
	
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			holder.project_name.setText(srpbInfo.getSrInfo().getName());
			holder.project_num.setText(srpbInfo.getNum()+"");
				

			return convertView;
		}

		private class HolderView {
			TextView project_name;
			TextView project_num;
		}
	}
	
	/**
	 * Elapsed seconds, static and so shared by every instance of this screen; onCreate and
	 * completion reset it to 1.
	 */
	private static int dur=0;
}
