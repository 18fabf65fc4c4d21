/*
 * Shows one order to the technician and runs that order's service from start to completion.
 * loadOrderDetail fetches the order as a protobuf request through HttpUtil, and its callback
 * stores the result in static fields and calls loadOrderInfo to fill the views. A successful start
 * request records startMillis and starts TimerService polling. The listener registered with
 * TimerService turns elapsed minutes into messages for proHandler, which moves the progress bar
 * and, at the total time, calls completeOrder. An add-time order arrives by broadcast and is added
 * to the pie chart; after the main order completes, showAddOrder times it in one-minute steps.
 * Most state is static and shared between handlers, callbacks and static methods, so mOrderInfo
 * must be loaded before any timer, completion or button path reads it.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.FirstEvent;
import com.eltaro.app.JS.v2.dao.OrderDao;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.service.TimerService;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.PollingUtils;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.view.CustomDialog;
import com.eltaro.app.JS.view.PieOrderView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class OrderDetailActivity extends BaseActivity {

	/**
	 * Customer score from the order response; loadOrderInfo shows it on the rating bar.
	 */
	private Data.userscore_info userscore_info;
	private ProgressBar mLoading;
	private Data.user_info sinInfo; // 下单用户的信息
	/**
	 * Service items of the order from the response; loadOrderInfo joins their names into the
	 * projects text.
	 */
	public List<Op.sc_srpb_info> mSrpbList;
	private View mView;
	/**
	 * Order currently shown, replaced by each successful loadOrderDetail response and null before
	 * the first one. The timer listener, proHandler, completeOrder and every button handler read
	 * it.
	 */
	private static Data.orders_info mOrderInfo;
	/**
	 * Add-time order fetched by addOrderToPieView when its state is 6; showAddOrder does nothing
	 * while it is null, and the add-time task clears it when it finishes.
	 */
	private static Data.orders_info add_OrderInfo;
	/** 加钟订单的计时, 提前结束时取消 */
	private AsyncTask<Integer, Integer, Void> addTimeTask;
	private static Button mEvaluationBtn;
	private Button mStartServerBtn;// 开始服务按钮
	/**
	 * Service progress in minutes; proHandler sets its maximum to mTotalWorkTime on every message.
	 */
	private static ProgressBar mProgressBar;
	private static TextView progressTimeTv;
	private FrameLayout mFraLayout;
	/**
	 * Time-slot chart. sAngle and eAngle are hours times 15, mList holds the slot maps and
	 * isEnable is turned off while a service runs.
	 */
	private static PieOrderView pieView;
	/**
	 * Slot maps with Integer "startTime" and "endTime" hours and a Long "oid". onCreate hands this
	 * same list instance to pieView.mList, so entries added later also appear in the chart.
	 */
	private static ArrayList<Map<String, Object>> mTimeList = new ArrayList<Map<String, Object>>();
	private Button mFeedBackBtn;
	/**
	 * Action that regBroadcast listens for; a broadcast with it makes the screen fetch the
	 * add-time order.
	 */
	public static final String orderdetail_ACTION = "com.eltaro.app.JS.activtiy.OrderDetail.BroadcastReceiver";
	private BroadcastReceiver receiver;
	/**
	 * Player created by the latest voicePlay call.
	 */
	public static MediaPlayer player;
	/**
	 * Start and end hours of the selected slot, read from the launch intent.
	 */
	private int startTime;
	private int endTime;
	/**
	 * Container shown while a service runs and hidden again when it ends.
	 */
	private static View frameView;
	private Button mEndServerBtn;
	/**
	 * True from a successful start, test() or showAddOrder until completion; while true, back asks
	 * for confirmation, rejectOrder refuses and the pie is disabled.
	 */
	public static boolean isWorking = false; // 是否开始服务
	/**
	 * Set for late (code 0) and early (code 25) starts and cleared on every onResume; when true,
	 * completion is sent with isError 1.
	 */
	private static boolean isLate = false; // 是否超时服务
	/**
	 * Reset to false whenever a service starts.
	 */
	public static boolean FLAG = false; // 服务是否超时
	/**
	 * When true, the start button calls test() instead of sending the start request.
	 */
	private boolean isTest = false; // 测试模式
	private CustomDialog customDialog;
	private static Context mContext;
	private static Vibrator vibrator;
	private static Handler proHandler;
	/**
	 * Initial total in minutes; the first timer tick replaces it with the order's real length.
	 */
	private final static int TIME_INTERVAL = 60;
	/**
	 * Order length in minutes, recomputed on each tick as (duration - shours) * 60; for example,
	 * hours 14 to 16 give 120.
	 */
	private static int mTotalWorkTime = TIME_INTERVAL;// 总服务时间
	/**
	 * Last minute count sent to proHandler, keyed by order id; it seeds TimerService.progress on
	 * the next tick.
	 */
	private static Map<Long, Integer> proMap = new HashMap<Long, Integer>();
	/**
	 * Start and end hours of the selected slot; completeOrder uses it to find, zero and remove the
	 * matching chart entry.
	 */
	private static Map<String, Object> selectMap = new HashMap<String, Object>(); // 点击选中的区域
	/**
	 * Order id from the launch intent; it is the first order loaded.
	 */
	private static long oid;
	/**
	 * Wall-clock time of the last successful start, the base for the elapsed-minute count.
	 */
	public static long startMillis = 0;
	/**
	 * Message 1 redraws the pie chart; the slot listener and completeOrder post it after changing
	 * slot data.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				pieView.invalidate();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * requestWindowFeature comes before setContentView because Android only accepts window
	 * features before content is added.
	 */
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		pieView = (PieOrderView) findViewById(R.id.pie_view_order_detail);
		mView = findViewById(R.id.view_order_detail);
		// Kept static so static helpers such as vibrator and the static handlers can reach a
		// Context.
		mContext = OrderDetailActivity.this;
		// Runs on the main looper and receives arg1, the elapsed minutes from the timer listener.
		// Once arg1 reaches mTotalWorkTime it stops vibration, posts a notification that opens
		// EvaluationActivity, stops polling and completes the order with the late flag.
		proHandler = new Handler(mContext.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {

				if (mProgressBar != null) {
					mProgressBar.setMax(mTotalWorkTime);
					mProgressBar.setProgress(msg.arg1);

					if (msg.arg1 >= mTotalWorkTime) {
						vibrator(false);
						NotificationManager manager = (NotificationManager) mContext
								.getSystemService(Context.NOTIFICATION_SERVICE);
						Notification n = new Notification();
						n.icon = R.drawable.ic_launcher;
						n.tickerText = "订单服务完毕";
						n.flags = Notification.FLAG_AUTO_CANCEL;
						n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
						Intent intent = new Intent(mContext,
								EvaluationActivity.class);
						intent.putExtra("customerId", mOrderInfo.getFid()); // 用户Id
						intent.putExtra("orderId", mOrderInfo.getId()); // 订单Id
						intent.putExtra("isEva", mOrderInfo.getSrstate()); // 是否评价
						PendingIntent pi = PendingIntent.getActivity(mContext,
								0, intent, 0);
						// recoverBuilder rebuilds a builder from the legacy icon, ticker and flag
						// fields, then adds title, text and intent; id 1 means a later notify with
						// id 1 replaces this one.
						n = Notification.Builder.recoverBuilder(mContext, n).setSmallIcon(n.icon)
								.setContentTitle("您订单(订单号:" + mOrderInfo.getId() + ")服务完毕！")
								.setContentText("请为您服务的顾客评价").setContentIntent(pi).build();
						manager.notify(1, n);
						isWorking = false; // 完成服务
						// Stops TimerService polling so no further ticks reach this handler once
						// the service is over.
						PollingUtils.stopPollingService(mContext,
								TimerService.class,
								"com.eltaroJs.service.TimerService");// 结束服务
						if (isLate) {
							completeOrder(mOrderInfo, 1);
						} else {
							completeOrder(mOrderInfo, 0);
						}
						frameView.setVisibility(View.GONE);
						mEvaluationBtn.setVisibility(View.VISIBLE);
					}

				}

				if (progressTimeTv != null) {
					if (msg.arg1 == 0) {
						progressTimeTv.setText("1min");
					}
					progressTimeTv.setText(String.valueOf(msg.arg1) + "min");
				}
			}
		};
		vibrator = (Vibrator) mContext.getSystemService(VIBRATOR_SERVICE);
		CircleImageView mIcon = (CircleImageView) findViewById(R.id.iv_icon);

		// The pie is sized to the bitmap of the round icon it is drawn around.
		pieView.height = mIcon.getBitmapHeight();
		pieView.width = mIcon.getBitmapWidth();
		// Tapping a slot turns its hours into angles at 15 degrees per hour (24 × 15 = 360), so
		// hours 14 to 16 span 210 to 240 degrees. It then stores the slot in selectMap, posts a
		// redraw and reloads details for that slot's order.
		pieView.setOnWorkTimeListener(new PieOrderView.onWorkTimeListener() {

			@Override
			public void onWorkTime(int startTime, int endTime, long oid) {
				pieView.sAngle = startTime * 15;
				pieView.eAngle = endTime * 15;
				selectMap = new HashMap<String, Object>();
				selectMap.put("startTime", startTime);
				selectMap.put("endTime", endTime);
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
				loadOrderDetail(startTime, endTime, oid);
			}
		});
		mFraLayout = (FrameLayout) mView
				.findViewById(R.id.frame_layout_order_detail);
		frameView = mView.findViewById(R.id.after_startbtn);
		mLoading = (ProgressBar) mView.findViewById(R.id.pb_detail_loading);
		// "times" is a flat list of triples: start hour, end hour, order id. For example,
		// ["14","16","123"] becomes one map {startTime=14, endTime=16, oid=123L}. Its size must be
		// a multiple of three, otherwise get(i + 1) or get(i + 2) throws.
		ArrayList<String> times = getIntent().getStringArrayListExtra("times");
		mTimeList = new ArrayList<Map<String, Object>>();
		if (times != null) {
			for (int i = 0; i < times.size(); i += 3) {
				if (i % 3 == 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("startTime", Integer.parseInt(times.get(i)));
					map.put("endTime", Integer.parseInt(times.get(i + 1)));
					map.put("oid", Long.parseLong(times.get(i + 2)));
					mTimeList.add(map);
				}
			}
		}
		pieView.mList = mTimeList;
		startTime = getIntent().getIntExtra("startTime", 0);
		endTime = getIntent().getIntExtra("endTime", 0);
		selectMap = new HashMap<String, Object>();
		selectMap.put("startTime", startTime);
		selectMap.put("endTime", endTime);
		oid = getIntent().getLongExtra("oid", 0);
		pieView.sAngle = getIntent().getFloatExtra("sAngle", 0);
		pieView.eAngle = getIntent().getFloatExtra("eAngle", 0);
		mEvaluationBtn = (Button) mView.findViewById(R.id.btn_evaluation);

		mFeedBackBtn = (Button) mView.findViewById(R.id.btn_order_feekback);
		mStartServerBtn = (Button) mView.findViewById(R.id.btn_start_server);
		mEndServerBtn = (Button) mView.findViewById(R.id.btn_end_server);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.pb_progressbar);
		// The bar starts at one minute, matching the +1 the timer listener adds to each count.
		mProgressBar.setProgress(1);
		progressTimeTv = (TextView) mView.findViewById(R.id.tv_progress_time);
		loadOrderDetail(startTime, endTime, oid);
		// The receiver registered here is paired with unregisterReceiver in onDestroy.
		regBroadcast();
		// Each call recomputes the order's length and sends the elapsed minutes to proHandler. It
		// reads mOrderInfo, so a call before the first order response would fail.
		TimerService.setLisenter(new TimerService.TimerLisenter() {

			@Override
			public void doHandler() {
				mTotalWorkTime = (mOrderInfo.getDuration() - mOrderInfo
						.getShours()) * 60; // 总服务时间(分钟)
				// Ticks are ignored once the bar's progress is past the total.
				if (mProgressBar.getProgress() <= mTotalWorkTime) {
					// TimerService.progress resumes from the last count stored for this order, or
					// 1 for an order not seen yet.
					if (!proMap.containsKey(mOrderInfo.getId())) {
						TimerService.progress = 1;
					} else {
						TimerService.progress = proMap.get(mOrderInfo.getId());
					}
					pieView.isEnable = !isWorking;
					Message msg = proHandler.obtainMessage();
					Date time = new Date(System.currentTimeMillis());
					// Elapsed minutes use only the time of day of now and of startMillis. For example,
					// a start at 13:50 and a tick at 14:05 give 845 - 830 = 15, and arg1 is 16. The
					// +1 makes the first tick show at least one minute.
					int pro = (time.getHours() * 60 + time.getMinutes())
							- (new Date(startMillis).getHours() * 60 + new Date(startMillis)
									.getMinutes());
					msg.arg1 = pro + 1;
					proMap.put(mOrderInfo.getId(), msg.arg1);
					proHandler.sendMessage(msg);

					System.out.println("xxxx---" + TimerService.progress);
					System.out.println("xxxx===" + mTotalWorkTime);
				}
			}
		});
	}

	@Override
	public void back(View v) {
		vibrator(false);
		if (isWorking) {
			new AlertDialog.Builder(this).setMessage("正在服务，需要结束吗？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							endService();
						}
					}).setNegativeButton("取消", null).create().show();
		} else {
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("mFlag" + isWorking);
		vibrator(false);
		// For back while working, a confirmation offers to end the service, and the screen stays.
		if (keyCode == KeyEvent.KEYCODE_BACK && isWorking) {
			new AlertDialog.Builder(this).setMessage("正在服务，需要结束吗？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							endService();
						}
					}).setNegativeButton("取消", null).create().show();
			return true;
		}
		// Other keys, and back while not working, get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Puts the buttons in their loading state, disabled until the response arrives so no handler
	 * reads the order fields while they are still unset. It sends the order id with the GET_ORDER
	 * request code through ProtoBufUtil.byteMerger, then installs the click listeners, which are
	 * replaced on each call.
	 */
	public void loadOrderDetail(int startTime, int endTime, final long oid) {
		mEvaluationBtn.setVisibility(View.GONE);
		frameView.setVisibility(View.GONE);
		mStartServerBtn.setVisibility(View.VISIBLE);
		mFeedBackBtn.setVisibility(View.VISIBLE);
		mFeedBackBtn.setEnabled(false);
		mStartServerBtn.setEnabled(false);
		mStartServerBtn.setText("开始服务");
		Op.get_action.Builder op = Op.get_action.newBuilder();
		op.setId(oid);
		byte[] resualt = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.GET_ORDER, resualt), new HttpUtil.CallBack() {

			@Override
			public void err(ProBuf proBuf) {
				// A failed request leaves both buttons disabled and the loading indicator showing.
				Toast.makeText(mCtx, "网络连接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void callback(ProBuf proBuf) {
				// Only an sc_orderinfo response is used; any other type changes nothing.
				if (proBuf.getObj() instanceof Op.sc_orderinfo) {
					Op.sc_orderinfo op = (Op.sc_orderinfo) proBuf.getObj();
					mStartServerBtn.setEnabled(true);
					mFeedBackBtn.setEnabled(true);
					sinInfo = op.getSinfo();
					userscore_info = op.getUsinfo();
					mOrderInfo = op.getOinfo();
					mSrpbList = op.getSrPdList();
					loadOrderInfo();
					// 将loading更新到使用内容
					mFraLayout.setBackgroundColor(Color.parseColor("#00000000"));
					mLoading.setVisibility(View.GONE);
				}
			}
		});
		// Ending is confirmed in a dialog, then handled by endService.
		mEndServerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("mOrderInfo.getOrderdate():"
						+ mOrderInfo.getOrderdate());

				new AlertDialog.Builder(mContext).setMessage("正在服务，需要结束吗？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								endService();
							}
						}).setNegativeButton("取消", null).create().show();
			}
		});

		// Opens a chat with the customer whose uid came with the order, for this order id.
		mFeedBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("fid", sinInfo.getUid());
				intent.putExtra("orderId", mOrderInfo.getId());
				startActivity(intent);
			}
		});
		mEvaluationBtn = (Button) mView.findViewById(R.id.btn_evaluation);
		// Marks the service finished and passes the order, the customer and the customer info to
		// EvaluationActivity, then closes this screen.
		mEvaluationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isWorking = false;
				Intent intent = new Intent(mContext, EvaluationActivity.class);
				intent.putExtra("orderId", mOrderInfo.getId());
				intent.putExtra("customerId", mOrderInfo.getFid());
				intent.putExtra("userInfo", sinInfo);
				startActivity(intent);
				OrderDetailActivity.this.finish();
			}
		});
		// The start request carries this call's oid, so each reload for another slot starts that
		// slot's order.
		mStartServerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isTest) {
					test();
				} else {
					Op.get_action.Builder op = Op.get_action.newBuilder();
					op.setId(oid);
					System.out.println(op);
					byte[] res = op.build().toByteArray();
					HttpUtil.request(ContantsUtil.SERVANT, "post",
							ProtoBufUtil.byteMerger(
									ContantsUtil.Request_Code.STARTSERVANT, res),
							new HttpUtil.CallBack() {

								@Override
								public void err(ProBuf proBuf) {
								}

								@Override
								public void callback(ProBuf proBuf) {
									// The return code picks the branch: 1 started, 0 past the
									// service time, 25 before the service time, 26 more than an
									// hour early; any other code is shown as a toast.
									if (proBuf.getObj() instanceof Op.sc_code) {
										Op.sc_code op = (Op.sc_code) proBuf.getObj();
										// Return code 1 means the start was accepted. startMillis
										// marks the start for the elapsed-minute count, and polling
										// starts with interval argument 60.
										if (op.getReturncode().getReturncode() == 1) {
											isWorking = true;
											mStartServerBtn.setVisibility(View.GONE);
											mFeedBackBtn.setVisibility(View.GONE);
											frameView
													.setVisibility(View.VISIBLE);
											FLAG = false;
											voicePlay(R.raw.startservice); // 服务开始
											
											startMillis = System.currentTimeMillis();
											PollingUtils
													.startPollingService(
															mContext,
															60,
															TimerService.class,
															"com.eltaroJs.service.TimerService");
										} else if (op.getReturncode()
												.getReturncode() == 0) { // 已超过服务时间
											// The late flag and lazy_order are set before the
											// dialog appears; confirming sets them again and tells
											// the technician to wait for the customer to unlock.
											isLate = true;
											BaseApplication.lazy_order = oid;
											customDialog = new CustomDialog.Builder(
													OrderDetailActivity.this)
													.setTitle("已经超过了服务时间")
													.setMessage("是否继续服务？")
													.setPositiveButton(
															"继续服务,等待顾客解锁",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	isLate = true;
																	BaseApplication.lazy_order = oid;
																	Toast.makeText(
																			mContext,
																			"已申请继续服务，请等待顾客解锁",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															})
													.setNegativeButton(
															"取消服务",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// rejectOrder shows its own confirmation; this
																	// dialog closes and the start button is disabled and
																	// marked as cancelled.
																	rejectOrder();
																	customDialog
																			.dismiss();
																	customDialog = null;
																	mStartServerBtn
																			.setEnabled(false);
																	mStartServerBtn
																			.setText("服务已取消");
																}
															}).create();
											// Touching outside cannot close the dialog, so the
											// technician has to pick one of its buttons.
											customDialog
													.setCanceledOnTouchOutside(false);
											customDialog.show();
										} else if (op.getReturncode()
												.getReturncode() == 25) { // 未到服务时间
											// An early start also sets the late flag, so its
											// completion is sent with isError 1 as well.
											isLate = true;
											BaseApplication.advance_order = oid;
											customDialog = new CustomDialog.Builder(
													OrderDetailActivity.this)
													.setTitle("未到服务时间")
													.setMessage("是否提前开始服务？")
													.setPositiveButton(
															"开始服务,等待顾客确认",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	isLate = true;
																	BaseApplication.advance_order = oid;
																	Toast.makeText(
																			mContext,
																			"已申请提前服务，请等待顾客确认",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															})
													.setNegativeButton(
															"到时再说",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Postponing closes the dialog and sets the local
																	// order type to 18 through OrderDao.
																	dialog.dismiss();
																	OrderDao orderDao = new OrderDao(mContext);
																	orderDao.updateType(
																			oid,
																			18);
																}
															}).create();
											customDialog
													.setCanceledOnTouchOutside(false);
											customDialog.show();
										} else if (op.getReturncode()
												.getReturncode() == 26) {
											Toast.makeText(mContext,
													"不能服务提前超过一个小时的订单",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													mCtx,
													"return_code"
															+ op.getReturncode()
																	.getReturncode(),
													Toast.LENGTH_SHORT).show();
										}
									}

								}
							});
				}
			}
		});
	}

	/**
	 * Sends operation type 4 for the order with the isError flag and the technician's UID. On
	 * return code 1 it marks the order done locally, clears the working state and updates the pie.
	 * It then either starts the add-time order or opens the evaluation screen, and stops polling.
	 */
	public void completeOrder(final Data.orders_info orderInfo, int isError) {
		// A null order sends nothing, for example when add_OrderInfo is already cleared.
		if (orderInfo != null) {
			Op.cs_order_op.Builder op = Op.cs_order_op.newBuilder();
			op.setId(orderInfo.getId());
			op.setOptype(4);
			op.setFromuid(orderInfo.getFid()); // 客户ID
			op.setIserror(isError);
			op.setUid(BaseApplication.UID); // 技师ID
			op.setOrderdate(orderInfo.getOrderdate());
			System.out.println("完成订单：" + op);
			byte[] result = op.build().toByteArray();
			HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil
					.byteMerger(ContantsUtil.Request_Code.COMPLETEORDER, result),
					new HttpUtil.CallBack() {

						@Override
						public void err(ProBuf proBuf) {
							// On a failed request the state is left unchanged; only a toast
							// appears.
							Toast.makeText(mContext, "订单出错，请联系客服",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void callback(ProBuf proBuf) {
							if (proBuf.getObj() instanceof Op.sc_code) {
								Op.sc_code acode = (Op.sc_code) proBuf.getObj();
								if (acode.getReturncode().getReturncode() == 1) {
									voicePlay(R.raw.completeorder);
									isWorking = false; // 关闭服务
									pieView.isEnable = true;
									System.out.println("完成服务");
									Toast.makeText(mContext, "该服务结束，请为客户评价",
											Toast.LENGTH_SHORT).show();
									// Local type 4 and removal of type 6 messages for this order
									// keep the stored list in line with the server; FirstEvent
									// tells EventBus subscribers that messages changed.
									OrderDao dao = new OrderDao(mContext);
									dao.updateType(orderInfo.getId(), 4);
									UserDao userdao = new UserDao(mContext);
									userdao.deleteMsg(mOrderInfo.getId() + "",
											6); // 完成收到新订单的消息
									EventBus.getDefault().post(
											new FirstEvent("message"));
									boolean isSwitch = false;
									// Scans every slot: the one matching the selected hours
									// becomes selectMap and is zeroed, and a slot whose oid equals
									// BaseApplication.add_time_order starts the add-time flow.
									for (Map<String, Object> map : pieView.mList) {
										if (map.get("startTime") == selectMap
												.get("startTime")
												&& map.get("endTime") == selectMap
														.get("endTime")) {
											selectMap = map;
											map.put("startTime", 0);
											map.put("endTime", 0);
										}
										// add_time_order is reset to 0 once its slot is found, so
										// later slots are compared with 0.
										if ((Long) map.get("oid") == BaseApplication.add_time_order) {
											showAddOrder(map);
											isSwitch = true;
											BaseApplication.add_time_order = 0;
										}
									}
									// With no add-time order to continue, the technician goes to
									// evaluation and this screen closes.
									if (!isSwitch) {
										Intent intent = new Intent(mContext,
												EvaluationActivity.class);
										intent.putExtra("customerId",
												mOrderInfo.getFid()); // 用户Id
										intent.putExtra("orderId", mOrderInfo.getId()); // 订单Id
										intent.putExtra("isEva",
												mOrderInfo.getSrstate()); // 是否评价
										startActivity(intent);
										OrderDetailActivity.this.finish();
									}
									PollingUtils.stopPollingService(mContext,
											TimerService.class,
											"com.eltaroJs.service.TimerService");// 结束服务
									// remove succeeds only if selectMap is still an entry of the
									// list, which holds when it was reassigned to a matching slot
									// above; a redraw is posted only then.
									if (pieView.mList.remove(selectMap)) {
										Message message = new Message();
										message.what = 1;
										mHandler.sendMessage(message);
									}
								} else {
									System.out.println("acode.getReturncode().getReturncode()"
											+ acode.getReturncode()
													.getReturncode());
								}
							}
						}
					});
		}
	}

	/**
	 * true starts a repeating pattern: off 100 ms, on 2000 ms, and so on; repeat index 2 makes it
	 * loop from the third entry until cancel. false cancels a vibration started from this class.
	 */
	private static void vibrator(boolean flag) {
		if (flag) {
			vibrator = (Vibrator) mContext.getSystemService(VIBRATOR_SERVICE);
			long[] pattern = {100, 2000, 100, 2000, 100, 2000};
			vibrator.vibrate(pattern, 2);
		} else {
			vibrator.cancel();
		}
	}

	/**
	 * Runs only when an add-time order is loaded. Its length in minutes is (end - start) * 60, so
	 * hours 16 to 18 give 120 one-minute steps. After a successful start request it shows a dialog
	 * with a progress bar and an early-finish button, then counts minutes in an AsyncTask.
	 */
	private void showAddOrder(Map<String, Object> map) {
		if (add_OrderInfo != null) {
			isWorking = true;
			int addTotal = ((Integer) map.get("endTime") - (Integer) map
					.get("startTime")) * 60;
			View view = View.inflate(mContext, R.layout.progressbar_update,
					null);
			final ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.update_progress);
			progressBar.setMax(addTotal);
			final CustomDialog dialog = new CustomDialog.Builder(mContext)
					.setTitle("加钟订单")
					.setContentView(view)
					.setPositiveButton("提前结束",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// cancel(true) interrupts the sleeping loop, which then exits
									// on isCancelled; a cancelled AsyncTask does not call
									// onPostExecute, so this button's completeOrder is the only
									// completion sent.
									addTimeTask.cancel(true);
									if (isLate) {
										completeOrder(add_OrderInfo, 1);
									} else {
										completeOrder(add_OrderInfo, 0);
									}
									dialog.dismiss();
								}
							}).setContentView(view).create();
			dialog.setCanceledOnTouchOutside(false);
			Op.get_action.Builder op = Op.get_action.newBuilder();
			op.setId(add_OrderInfo.getId());
			System.out.println(op);
			byte[] res = op.build().toByteArray();
			HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil
					.byteMerger(ContantsUtil.Request_Code.STARTSERVANT, res),
					new HttpUtil.CallBack() {

						@Override
						public void callback(ProBuf proBuf) {
							if (proBuf.getObj() instanceof Op.sc_code) {
								Op.sc_code code = (Op.sc_code) proBuf.getObj();
								if (code.getReturncode().getReturncode() == 1) {
									Toast.makeText(mContext, "加钟订单已经开始,请继续服务",
											Toast.LENGTH_SHORT).show();
									dialog.show();
									addTimeTask = new AsyncTask<Integer, Integer, Void>() {
										@Override
										protected Void doInBackground(
												Integer... params) {

											// One step per minute; each step reports its number,
											// which becomes the bar's progress in minutes.
											for (int i = 1; i <= params[0] && !isCancelled(); i++) {
												try {
													Thread.sleep(1000 * 60); // 每分钟更新一次进度
													publishProgress(i);

												} catch (InterruptedException e) {
													e.printStackTrace();
												}

											}
											return null;
										}

										protected void onProgressUpdate(
												Integer... values) {
											progressBar
													.setProgress(values[0]
															.intValue());
											super.onProgressUpdate(values);
										}

										// When all steps finish, the add-time order is completed
										// with the same late flag and then cleared.
										protected void onPostExecute(
												Void result) {
											if (isLate) {
												completeOrder(add_OrderInfo, 1);
											} else {
												completeOrder(add_OrderInfo, 0);
											}
											dialog.dismiss();
											add_OrderInfo = null;
											super.onPostExecute(result);
										}

									}.execute(addTotal);
								} else {
									// A refused or failed start of the add-time order clears the
									// working state the method set at its start.
									isWorking = false;
									Toast.makeText(mContext, "return_code" + code.getReturncode().getReturncode(),
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void err(ProBuf proBuf) {
							isWorking = false;
							Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	protected void onResume() {
		// The late flag is cleared on every resume, including returns from chat or other screens.
		isLate = false;
		super.onResume();
		StatService.onResume(this);
	}

	protected void onPause() {
		// 将任务移到后台
		moveTaskToBack(false);
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();

	}

	/**
	 * Every broadcast with orderdetail_ACTION makes this instance fetch the add-time order named
	 * in BaseApplication.add_time_order.
	 */
	public void regBroadcast() {
		IntentFilter filter = new IntentFilter(orderdetail_ACTION);
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				addOrderToPieView();
			}
		};
		registerReceiver(receiver, filter);
	}

	/**
	 * Clears the working state first, then completes the order with the late flag and shows the
	 * evaluation button. Polling is stopped only by a successful completion response.
	 */
	public void endService() {
		isWorking = false; // 关闭服务
		if (isLate) {
			completeOrder(mOrderInfo, 1);
		} else {
			completeOrder(mOrderInfo, 0);
		}
		frameView.setVisibility(View.GONE);
		mEvaluationBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds the order only when its state is 6. The new slot goes into mTimeList, which is also
	 * pieView.mList, and into addOrderMapList, then the chart is redrawn and a dialog says the
	 * add-time order was paid.
	 */
	public void addOrderToPieView() {
		// 传入加钟订单id
		Op.get_action.Builder op = Op.get_action.newBuilder();
		op.setId(BaseApplication.add_time_order);
		byte[] resualt = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.GET_ORDER, resualt), new HttpUtil.CallBack() {

			@Override
			public void callback(ProBuf proBuf) {
				if (proBuf.getObj() instanceof Op.sc_orderinfo) {
					Op.sc_orderinfo order = (Op.sc_orderinfo) proBuf.getObj();
					if (order.getOinfo().getState() == 6) {
						add_OrderInfo = order.getOinfo();
						Map<String, Object> map = new HashMap<String, Object>();
						// Slot hours use shours as start and duration as end, the same way
						// loadOrderInfo shows the arranged time.
						map.put("startTime", add_OrderInfo.getShours());
						map.put("endTime", add_OrderInfo.getDuration());
						map.put("oid", add_OrderInfo.getId());
						new CustomDialog.Builder(mContext)
								.setMessage("加钟订单支付成功,可以继续服务")
								.setPositiveButton("确定", null).create().show();
						mTimeList.add(map);
						pieView.addOrderMapList.add(map);
						pieView.invalidate();
					}
				}
			}

			@Override
			public void err(ProBuf proBuf) {
				Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 将订单信息添加到页面
	@SuppressLint("SimpleDateFormat")
	private void loadOrderInfo() {
		try {
			// State 22 and state 1 disable the start button with a smaller-text message; other
			// states enable it, and later checks may change it again.
			if (mOrderInfo.getState() == 22) {
				mStartServerBtn.setEnabled(false);
				mStartServerBtn.setText("订单已过期,无法服务");
				mStartServerBtn.setTextSize(13);
			} else if (mOrderInfo.getState() == 1) {
				mStartServerBtn.setText("顾客未支付,暂时无法开始服务");
				mStartServerBtn.setEnabled(false);
				mStartServerBtn.setTextSize(13);
			} else {

				mStartServerBtn.setEnabled(true);
				mStartServerBtn.setText("开始服务");
				mStartServerBtn.setTextSize(16);
			}
			BaseApplication.mLocClient.requestLocation();
			RatingBar ratingBar = (RatingBar) mView
					.findViewById(R.id.rating_detail);
			ratingBar.setRating(userscore_info.getScore());
			TextView arrangeTimeTv = (TextView) mView
					.findViewById(R.id.tv_arrange_time);
			// Hours become a range such as "14:00-16:00".
			arrangeTimeTv.setText(mOrderInfo.getShours() + ":00" + "-"
					+ mOrderInfo.getDuration() + ":00");
			TextView userNameTv = (TextView) mView
					.findViewById(R.id.tv_username_detail);
			userNameTv.setText(mOrderInfo.getName());
			TextView projects = (TextView) mView.findViewById(R.id.tv_projects);
			TextView arrangeDateTv = (TextView) mView
					.findViewById(R.id.tv_arrange_date_detail);
			// orderdate is in seconds, hence × 1000L; EE adds the short weekday name.
			String arrangeDate = new SimpleDateFormat("yyyy-MM-dd-EE")
					.format(new Date(mOrderInfo.getOrderdate() * 1000L));
			arrangeDateTv.setText(arrangeDate);
			ImageView userIcon = (ImageView) mView
					.findViewById(R.id.iv_user_icon_order_detail);
			int rid;
			// Gender 0 uses the girl placeholder and every other value the boy placeholder;
			// Picasso shows it when the avatar fails to load.
			if(mOrderInfo.getGender() == 0)
				rid = R.drawable.touxiang_girl;
			else
				rid = R.drawable.touxiang_boy;
			try {
				Picasso.with(mContext)
						.load(sinInfo.getAvatar())
						.error(rid)
						.into(userIcon);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Items are joined with "+", and a count above one adds "x" and the count. For
			// example, A with 2 and B with 1 give "Ax2+B+", trimmed to "Ax2+B". Every "+" is then
			// tinted grey.
			String pros = "";
			for (Op.sc_srpb_info srpb : mSrpbList) {
				pros += srpb.getSrInfo().getName();
				if (srpb.getNum() > 1) {
					pros += "x" + srpb.getNum() + "+";
				} else {
					pros += "+";
				}
			}
			if (!TextUtils.isEmpty(pros)) {
				pros = pros.substring(0, pros.length() - 1);
				SpannableString ss = new SpannableString(pros);
				char[] chrs = pros.toCharArray();
				ArrayList<Integer> list = new ArrayList<Integer>();
				for (int i = 0; i < chrs.length; i++) {
					if (chrs[i] == '+') {
						list.add(i);
					}
				}
				for (int i = 0; i < list.size(); i++) {
					ss.setSpan(new ForegroundColorSpan(Color
							.parseColor("#757B80")), list.get(i),
							list.get(i) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				projects.setText(ss);
			} else {
				// An order with no items shows a placeholder text instead.
				projects.setText("无服务项目");
			}
			double tarLon = mOrderInfo.getLon();
			double tarLat = mOrderInfo.getLot();
			TextView disTv = (TextView) mView.findViewById(R.id.tv_distance_detail);
			// The distance is labelled in metres and kilometres: 2500 shows as 2 km after
			// truncation, and 800 as 800 m.
			double dis = (float) JsV2Hepler.distance(
					BaseApplication.lonlat.Longi, BaseApplication.lonlat.Lati,
					tarLon, tarLat);
			if (dis > 1000)
				disTv.setText(
						"距离" + ((int) (dis / 1000)) + "公里");
			else
				disTv.setText("距离" + ((int) dis) + "米");

			// 当服务完成后刷新状态
			if (mOrderInfo.getState() == 4) {
				mStartServerBtn.setText("订单已完成");
				mStartServerBtn.setEnabled(false);

			}

			// For states 6, 11 and 15, when the customer's mobile differs from the order phone,
			// starting opens 15 minutes before the start hour. For example, shours 14 gives
			// orderdate + 50400 - 900 seconds. When the numbers match, the button keeps its state
			// from the checks above.
			if (mOrderInfo.getState() == 6 || mOrderInfo.getState() == 11
					|| mOrderInfo.getState() == 15) {

				// 服务开始前15分钟内才可开始服务
				if (!sinInfo.getMobile().equals(mOrderInfo.getPhone())) {
					long arrTimeUnix = mOrderInfo.getOrderdate()
							+ mOrderInfo.getShours() * 60 * 60 - 15 * 60;
					Date currDate = new Date();
					long currUnix = currDate.getTime() / 1000;
					if (currUnix < arrTimeUnix) {
						mStartServerBtn.setText("时间尚早");
						mStartServerBtn.setEnabled(false);
					} else {
						mStartServerBtn.setEnabled(true);
						mStartServerBtn.setText("开始服务");
						mStartServerBtn.setTextSize(16);
					}
				}
			}

			final TextView addressTv = (TextView) mView
					.findViewById(R.id.tv_address_detail);
			String address = mOrderInfo.getAddress();
			// trim drops surrounding whitespace; a null address would throw into the outer catch.
			address = address.trim();
			addressTv.setText(address);
			addressTv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					double targetLon = mOrderInfo.getLon();
					double targetLat = mOrderInfo.getLot();
					String targetAddress = mOrderInfo.getAddress();
					// Builds a ROUTE_URL query with the order's coordinates, its address as
					// destination, driving mode and the app package as source, and opens it with
					// ACTION_VIEW.
					String url = Constants.ROUTE_URL + "?origin=latlng:"
							+ targetLat
							+ ","
							+ targetLon
							+ "|name:我的位置&destination="
							+ targetAddress
							+ "&mode=driving&region=广州&output=html&src="
							+ getPackageName();
					Uri uri = Uri.parse(url);				
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ignored until an order has been loaded.
	 */
	public void onReject(View v) {
		if (mOrderInfo != null) {
			rejectOrder();
		}
	}

	/**
	 * Refused while a service runs. Otherwise, after confirmation it sends operation type 1002
	 * with REFUSEORDER and a fixed reason; on code 1 it marks the order type 2 locally, clears its
	 * type 6 messages, notifies EventBus subscribers and closes the screen.
	 */
	public void rejectOrder() {
		if (isWorking) {
			Toast.makeText(mContext, "订单正在服务,无法取消", Toast.LENGTH_SHORT).show();
		} else {
			new CustomDialog.Builder(mContext).setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, int which) {
							Op.cs_order_op.Builder op = Op.cs_order_op
									.newBuilder();
							op.setId(mOrderInfo.getId());
							op.setAddprice((float) 0);
							op.setOptype(1002);
							op.setFromuid(mOrderInfo.getFid());
							op.setMsg("技师临时有事,不能服务");
							// The uid comes from the order's rid field.
							op.setUid(mOrderInfo.getRid()); // 技师ID
							op.setOrderdate(mOrderInfo.getOrderdate());
							byte[] result = op.build().toByteArray();
							System.out.println(op);
							HttpUtil.request(ContantsUtil.SERVANT, "post",
									ProtoBufUtil.byteMerger(
											ContantsUtil.Request_Code.REFUSEORDER, result),
									new HttpUtil.CallBack() {

										@Override
										public void err(ProBuf proBuf) {
											System.out.println("Fuck :"
													+ proBuf.getCode());
											Toast.makeText(mContext,
													"网络连接不稳定,订单取消失败",
													Toast.LENGTH_SHORT).show();
										}

										@Override
										public void callback(ProBuf proBuf) {
											if (proBuf.getObj() instanceof Op.sc_code) {
												Op.sc_code acode = (Op.sc_code) proBuf
														.getObj();
												if (acode.getReturncode()
														.getReturncode() == 1) {
													System.out
															.println(acode);
													Toast.makeText(mContext,
															"订单取消成功",
															Toast.LENGTH_SHORT)
															.show();
													OrderDao dao = new OrderDao(
															mContext);
													dao.updateType(
															mOrderInfo.getId(),
															2);
													UserDao userdao = new UserDao(
															mContext);
													userdao.deleteMsg(
															mOrderInfo.getId()
																	+ "", 6); // 完成收到新订单的消息
													EventBus.getDefault().post(
															new FirstEvent(
																	"message"));
													dialog.dismiss();
													OrderDetailActivity.this
															.finish();
												} else {
													Toast.makeText(mContext,
															"网络连接不稳定,订单取消失败",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}

									});
						}

					})
					.setNegativeButton("取消", null)
					.setMessage("您需要取消该服务吗？").create().show();
		}
	}

	// 开始服务语音提示
	public static void voicePlay(int raw) {
		// Each call creates a new player and stores it in the static field, replacing the previous
		// reference; each player is released once it has played.
		player = MediaPlayer.create(BaseApplication.BASE_CONTEXT, raw);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		// A player just returned by MediaPlayer.create is prepared and not playing, so start runs
		// here.
		if (!player.isPlaying()) {
			player.start();
		} else {
			player.reset();
		}
		System.out.println("播放语音");
	}

	/**
	 * Performs the local steps of a successful start without contacting the server: working state,
	 * visible service frame, voice prompt, start time and polling.
	 */
	public void test() {
		isWorking = true;
		mStartServerBtn.setVisibility(View.GONE);
		mFeedBackBtn.setVisibility(View.GONE);
		frameView.setVisibility(View.VISIBLE);
		FLAG = false;
		voicePlay(R.raw.startservice); // 服务开始
		startMillis = System.currentTimeMillis();
		PollingUtils.startPollingService(mContext, 60,
				TimerService.class,
				"com.eltaroJs.service.TimerService");
	}
}
