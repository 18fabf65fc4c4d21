/*
 * Keeps a long-lived TCP connection to the chat server alive and turns incoming frames into stored
 * records, events and notifications. onStart schedules two timers that call startSocket.
 * startSocket replaces the shared socket field, starts a reader thread and sends a login frame.
 * The reader decodes length-prefixed frames, and resultHandler forwards them as Messages to
 * mHandler. mHandler stores orders, chats, system notices or activities and raises notifications.
 * Other components send frames by posting EventBus events that reach setData, and every socket
 * failure goes through handleError, which asks mHandler to reconnect unless the last frame written
 * was a logout.
 */
package com.eltaro.app.JS.v2.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.activtiy.ChatActivity;
import com.eltaro.app.JS.v2.activtiy.LeftActivity;
import com.eltaro.app.JS.v2.activtiy.OrderDetailActivity;
import com.eltaro.app.JS.v2.activtiy.StateDetailsActivity;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.ActInfo;
import com.eltaro.app.JS.v2.bean.ChatMsg;
import com.eltaro.app.JS.v2.bean.MsgEvent;
import com.eltaro.app.JS.v2.bean.Notify;
import com.eltaro.app.JS.v2.bean.Order;
import com.eltaro.app.JS.v2.bean.SysNotify;
import com.eltaro.app.JS.v2.dao.ActInfoDao;
import com.eltaro.app.JS.v2.dao.ChatMsgDao;
import com.eltaro.app.JS.v2.dao.NotifyDao;
import com.eltaro.app.JS.v2.dao.OrderDao;
import com.eltaro.app.JS.v2.dao.SysNotifyDao;
import com.eltaro.app.JS.v2.dao.TokenDao;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.probuf.ProBufFactory;
import com.eltaro.app.JS.v2.util.CheckUtil;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.CustomAlertDialogUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import msg.protobuf.chat.Msg;
import msg.protobuf.data.Data;
import msg.protobuf.data.Op;
import msg.protobuf.im.Packet;

import org.apache.http.Header;
import org.json.JSONObject;

public class MsgService extends Service {

	/**
	 * What codes for Messages sent to mHandler: resultHandler picks one by the decoded payload
	 * type, and handleError sends CONNECT_BOOM.
	 */
	public static final int CONNECT_BOOM = 4361;// socket连接断开
	public static final int GET_ERR = 4368;// 爆炸
	public static final int GET_MESSAGE = 4369;// 接收到消息
	public static final int GET_HEARBEAT = 4370;// 心跳
	public static final int GET_MESSAGE_LIST = 4371;// 接收到消息列表
	public static final int GET_ACT = 4372;// 接收到活动信息
	/**
	 * Set when a connection failure is reported and cleared at the end of a startSocket whose
	 * connect succeeded; while true, mTimer2 keeps reconnecting.
	 */
	private boolean isError = false;
	/**
	 * Reader thread for the current socket; replaced on every reconnect.
	 */
	private Thread repleThread;
	/**
	 * Message texts for the push dialog and the notification badge number; cleared at the start of
	 * every Message mHandler handles.
	 */
	private List<String> mMsgContents = new ArrayList<String>();

	/**
	 * Starts unconnected, so the first timer check always calls startSocket.
	 */
	private Socket socket = new Socket();
	/**
	 * mTimer probes the connection, mTimer2 reconnects on failure; onDestroy cancels both.
	 */
	private Timer mTimer = new Timer();
	private Timer mTimer2 = new Timer();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Registering lets onEventBackgroundThread receive outgoing frames posted by other
		// components; onDestroy undoes it.
		EventBus.getDefault().register(this);

	}

	/**
	 * Built when the service is constructed, on the main thread, so its callbacks run on the main
	 * looper; reader, timer and writer threads post here for Toasts, database writes and
	 * reconnects.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Because of this clear, the dialog and the badge only show texts gathered while
			// handling the current Message.
			mMsgContents.clear();
			switch (msg.what) {

			case CONNECT_BOOM:// 连接异常
				System.out.println("重连.......");
				isError = true;
				// isLogOut turns true when a 1003 frame is written, so a deliberate logout does
				// not trigger a reconnect.
				if (!isLogOut) {
					ReConnect();
				}
				break;

			case GET_MESSAGE:// 收到消息
				System.out.println("我有消息了");
				Msg.sc_notifymsg notifymsg = (Msg.sc_notifymsg) msg.obj;
				System.out.println("notifymsg: " + notifymsg);
				// Storing runs first; if it throws, the notification is skipped too.
				try {
					messageReceiver(notifymsg);

					// 推送弹窗提醒
					pushNotify(notifymsg);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_HEARBEAT:// 发送心跳包
				// A heartbeat from the server is answered with a fresh one carrying the uid and
				// the current time in whole seconds, e.g. 12,345 ms becomes 12.
				Packet.cs_sc_heartbeat.Builder heartbeat = Packet.cs_sc_heartbeat.newBuilder();
				heartbeat.setUid(BaseApplication.UID);
				heartbeat.setTimestamp((int) ((java.util.Calendar.getInstance()
						.getTimeInMillis()) / 1000));
				byte[] heartbeatBytes = heartbeat.build().toByteArray();
				// 写 socket 不能在主线程
				new Thread(new Runnable() {
					@Override
					public void run() {
						setData(1005, heartbeatBytes);
					}
				}).start();
				break;
			case GET_MESSAGE_LIST:// 消息列表
				System.out.println("得到消息列表");
				Msg.sc_notiflylist list = (Msg.sc_notiflylist) msg.obj;
				try {
					// Every entry of the list takes the same storage path as a single
					// notification, but no push notification or dialog is raised.
					for (Msg.sc_notifymsg nm : list.getMsglistList()) {
						messageReceiver(nm);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_ACT:
				// 获得活动内容
				Packet.sc_servant_act act = (Packet.sc_servant_act) msg.obj;
				// One DAO serves the whole batch; its database is closed after the loop.
				ActInfoDao dao = new ActInfoDao(BaseApplication.BASE_CONTEXT);
				for (Data.tb_servant_acts_info info : act.getListList()) {
					ActInfo actInfo = new ActInfo();
					actInfo.actId = info.getId();
					actInfo.content = info.getContent();
					actInfo.createTime = info.getCreatetime();
					actInfo.startTime = info.getStarttime();
					actInfo.endTime = info.getEntime();
					actInfo.title = info.getTitle();
					dao.addAct(actInfo);
				}
				dao.HELPER.getReadableDatabase().close();

				break;
			case GET_ERR:
				System.out.println("爆炸了");

				break;
			// Shows a disconnect Toast when a Message with what 51 arrives.
			case 51:
				Toast.makeText(BaseApplication.BASE_CONTEXT,
						"与服务器断开连接,请检查网络设置", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
			return false;
		}
	});
	/**
	 * Reflects only the last login or logout frame written by setData, not any server reply.
	 */
	private boolean isLogOut = false;

	@Override
	public void onStart(Intent intent, int startId) {
		// Starts at once and repeats every 5 s. It reconnects when the socket is unconnected or
		// closed, then sends one byte of TCP urgent data as a liveness probe. A failing probe
		// throws, and the failure is reported through handleError.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					boolean isOnLine = socket.isConnected() && !socket.isClosed();
					if (!isOnLine || socket == null) {
						startSocket();
					}
					socket.sendUrgentData(0x1006);
				} catch (Exception e) {
					handleError();
					e.printStackTrace();
				}
			}
		}, 0, 1000 * 5);

		// Starts 1 s later and also repeats every 5 s. It reconnects when no network is available,
		// the socket is closed or unconnected, or a failure was flagged; exceptions here are only
		// printed.
		mTimer2.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!isNetworkConnected(getBaseContext()) || socket.isClosed()
						|| !socket.isConnected() || isError) {
					try {
						System.out.println("检测socket");
						startSocket();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}, 1000, 1000 * 5);

		// 每五秒检测socket是否打开
		loadingOrderTypeByJson();
	}

	/**
	 * synchronized so the two timers and ReConnect cannot connect at the same time. The reader
	 * starts before the login frame is written, so the login reply gets read. connect waits up to
	 * 60 s; if it throws, the new unconnected socket stays in the field and isError keeps its
	 * value.
	 */
	private synchronized void startSocket() throws IOException {
		socket.close();// 关掉旧的 socket, 它的监听线程随之结束
		socket = new Socket();
		SocketAddress rermoteAddr = new InetSocketAddress(Constants.CHAT_HOST, Constants.CHAT_PORT);
		socket.connect(rermoteAddr, 1000 * 60);
		socket.setKeepAlive(true);
		socket.setTcpNoDelay(true);
		setReplyListener(socket);

		Packet.cs_login.Builder builder = Packet.cs_login.newBuilder();
		builder.setTertype(0);
		builder.setUid(BaseApplication.UID);
		// Login carries the uid and the stored session token; writing code 1001 clears isLogOut in
		// setData.
		builder.setSessiontoken(new TokenDao(getBaseContext()).getToken());
		builder.setApptype(100);
		byte[] res = builder.build().toByteArray();
		setData(1001, res);

		// Reached only after connect succeeded. setData swallows write errors, so a failed login
		// write still clears this flag, but it also queues a reconnect through handleError.
		isError = false;

	}

	/**
	 * 发送数据
	 * 
	 * @param requestCode
	 *            请求码
	 * @param data
	 *            序列化数据
	 */
	private void setData(int requestCode, byte[] data) {

		byte[] result = ProtoBufUtil.byteMerger_push(requestCode, data);
		try {
			// On a closed socket the frame is dropped without any error report.
			if (!socket.isClosed()) {
				OutputStream output = socket.getOutputStream();
				output.write(result);
				output.flush();
				System.out.println("SetData~");
				System.out.println("requestCode：" + requestCode);
				if (requestCode == 1005) {
					System.out.println("发送了心跳");
				}
				if (requestCode == 1001) {
					isLogOut = false;
					System.out.println("登陆了");
				}
				if (requestCode == 1003) {
					isLogOut = true;
					System.out.println("注销了");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A write failure both warns the user and schedules a reconnect.
			try {
				// Toast 只能在主线程弹出
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "网络信号弱~,请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});
				handleError();
			} catch (Exception e1) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 循环读取信息（异步线程）
	 */
	private void setReplyListener(final Socket socket) {

		if (repleThread != null) {
			repleThread.interrupt();
		}

		repleThread = new Thread(new Runnable() {

			@Override
			public void run() {
				reviceData(socket);
			}
		});

		repleThread.start();
	}

	/**
	 * 只读本线程自己的 socket: 重连换掉字段 socket 后, 旧的监听线程不会去读新的
	 */
	private void reviceData(Socket socket) {
		// Without a network it shows a Toast and returns without reading; the timers reconnect
		// later.
		if (isNetworkConnected(getBaseContext())) {
			if (socket != null && !socket.isClosed() && socket.isConnected()
					&& !socket.isInputShutdown()) {
				int length;
				// Holds one whole frame at a time; the first 4 bytes of each frame are reused to
				// get its length.
				byte[] buff = new byte[1024 * 10240];
				try {
					DataInputStream input = new DataInputStream(socket.getInputStream());
					// 按包头读整包: 前 4 字节为包总长 (含 6 字节包头), 一次 read 可能不足一包或多于一包
					while ((length = input.read(buff, 0, 6)) > -1) {
						// Completes the 6-byte header when read returned fewer bytes, e.g. read
						// returns 2 and readFully then reads 4 more at offset 2.
						input.readFully(buff, length, 6 - length);
						// Total length, read big-endian from the header; e.g. bytes 00 00 00 20
						// give 32, so 26 body bytes follow.
						length = ProtoBufUtil.big_bytesToInt(Arrays.copyOf(buff, 4));
						input.readFully(buff, 6, length - 6);
						ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
						swapStream.write(buff, 0, length);
						byte[] in2b = swapStream.toByteArray();
						// The whole frame, header included, is passed on, and the decoded payload
						// type decides its route in resultHandler.
						ProBuf result = ProBufFactory.executeByteForSocket(in2b);
						if (CheckUtil.checkStatusOk(result.status))// 如果数据校验成功
						{
							resultHandler(result);
						} else {
							System.out.println("数据异常!" + result.status);

						}

						swapStream.close();
					}
					// 网络阻断
				} catch (Exception e) {
					e.printStackTrace();
					// 被换掉或服务销毁时关掉的 socket 不算断开; 读失败的 socket 关掉, 由重连换新的
					if (!socket.isClosed()) {
						try {
							socket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						handleError();
					}
					// 递归开启监听 (socket 已关闭则不再读)
					reviceData(socket);
				}
			}
		} else {
			// Toast 只能在主线程弹出
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getBaseContext(), "网络异常，请查看网络连接情况",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 解析返回数据并交给 mHandler 处理
	 */
	private void resultHandler(ProBuf buf) {

		// Runs on the reader thread; everything that touches storage or the UI is passed to
		// mHandler.
		Object obj = buf.getObj();

		// Every branch ends in sendMessage. Branches that set no what send what 0, which
		// mHandler's default case ignores.
		Message m = mHandler.obtainMessage();
		if (m == null) {
			m = new Message();
		}
		if (obj instanceof msg.protobuf.im.Packet.sc_logined) {

			Packet.sc_logined logined = (Packet.sc_logined) obj;
			// 200 means success; either outcome is only logged.
			if (logined.getCodestate() == 200) {
				System.out.println("登录成功!!!!");
			} else {
				System.out.print("登录失败");
			}


		} else if (obj instanceof msg.protobuf.chat.Msg.sc_notiflylist) {
			m.what = GET_MESSAGE_LIST;
			m.obj = obj;
		} else if (obj instanceof msg.protobuf.chat.Msg.sc_notifymsg) {// 通知消息
			m.what = GET_MESSAGE;
			m.obj = obj;
		} else if (obj instanceof Packet.cs_sc_logout) {
			System.out.println("退出账号");
		} else if (obj instanceof Packet.sc_msg) {
			// 消息发送成功

			System.out.println("消息发送成功!!!");
			Packet.sc_msg msg = (Packet.sc_msg) obj;

			// The send acknowledgement goes out over EventBus with code 1002 and order id -1
			// instead of through mHandler.
			EventBus.getDefault().post(
					new MsgEvent("消息发送成功!", 1002, -1L));

			System.out.println("msg.getCodestate():" + msg.getCodestate());
		} else if (obj instanceof Packet.cs_sc_heartbeat) {
			System.out.println("接收到心跳");
			// No obj is needed; mHandler builds a new heartbeat itself.
			m.what = GET_HEARBEAT;
		} else if (obj instanceof Packet.sc_servant_act) {
			// 获得后台活动
			System.out.println("收到了活动");
			m.what = GET_ACT;
			m.obj = obj;
		} else {// 数据异常
			// Unrecognised payloads are only logged by mHandler.
			m.what = GET_ERR;
		}

		mHandler.sendMessage(m);

	}

	/**
	 * Runs on mHandler's thread. The HTTP callbacks it registers run later, so records that depend
	 * on them are saved after this method returns.
	 */
	public void messageReceiver(Msg.sc_notifymsg notifymsg) {
		switch (notifymsg.getMsgtype()) {
		case 0:
			// 订单信息

			Op.get_action.Builder op = Op.get_action.newBuilder();
			op.setId(notifymsg.getOrderid());
			byte[] resualt = op.build().toByteArray();
			// Looks up the order over HTTP to save a Notify record; handleOrderMsg below does not
			// wait for the lookup.
			HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(
					ContantsUtil.Request_Code.GET_ORDER, resualt),
					new HttpUtil.CallBack() {
						// 获取订单详情并保存为通知
						@Override
						public void callback(ProBuf proBuf) {
							if (proBuf.getObj() instanceof Op.sc_orderinfo) {
								NotifyDao notifyDao = new NotifyDao(
										BaseApplication.BASE_CONTEXT);
								Op.sc_orderinfo op = (Op.sc_orderinfo) proBuf
										.getObj();
								Notify notify = new Notify();
								notify.oid = op.getOinfo().getId();
								notify.endHour = op.getOinfo().getDuration();
								notify.startHour = op.getOinfo().getShours();
								notify.state = op.getOinfo().getState();
								notify.uid = BaseApplication.UID;
								notify.ordertime = op.getOinfo()
										.getOrderdate();
								notifyDao.addNotify(notify);
							}
						}

						@Override
						public void err(ProBuf proBuf) {

						}
					});
			handleOrderMsg(notifymsg);
			break;
		case 1:
			// 聊天信息
			handleChatMsg(notifymsg);

			break;
		case 2:
			// 通知
			handleSysMsg(notifymsg);

			break;
		case 4:
			// A barrage is only broadcast with its text and order id; nothing is stored.
			EventBus.getDefault().post(
					new MsgEvent(notifymsg.getMsgcontext(),
							MsgEvent.Event_Barrage, notifymsg
									.getOrderid()));

			break;

		default:
			break;
		}

	}

	/**
	 * Builds the order only from the notification fields, with no HTTP lookup, and adds its text
	 * to mMsgContents for the dialog.
	 */
	private void handleOrderMsg(Msg.sc_notifymsg notifymsg) {
		System.out.println("收到了订单消息");
		Order order = new Order();
		order.orderId = notifymsg.getOrderid();
		order.ordertimes = notifymsg.getOrdertimes();
		order.fid = notifymsg.getSenduid();
		order.uid = BaseApplication.UID;
		order.rid = notifymsg.getRandid();
		// 订单状态,6 为新订单
		order.type = notifymsg.getOrderoptype();
		mMsgContents.add(notifymsg.getMsgcontext());
		OrderDao orderDao = new OrderDao(BaseApplication.BASE_CONTEXT);
		// A new order triggers both a list refresh event (code 564) and a sound.
		if (notifymsg.getOrderoptype() == 6) {
			// 新订单,利用eventbus 通知刷新列表
			EventBus.getDefault().post(
					new MsgEvent("新订单", 564, notifymsg
							.getOrderid()));
			JsV2Hepler.voicePlay(R.raw.neworder);
		}
		if (notifymsg.getOrderoptype() == 18) {
			// 加钟订单: 订单详情页(OrderDetailActivity)把它加到饼图上
			BaseApplication.add_time_order = notifymsg.getOrderid();
			sendBroadcast(new Intent(OrderDetailActivity.orderdetail_ACTION));
		}
		orderDao.addOrderv2(order);
		// 订单消息列表(OrderMessageActivity)
		new UserDao(BaseApplication.BASE_CONTEXT).insertMessage(order.uid, notifymsg.getMsgtype(), order.orderId + "",
				order.fid, order.type, notifymsg.getMsgcontext(), 1, System.currentTimeMillis() + "", order.ordertimes);
	}

	/**
	 * 处理聊天消息
	 * 
	 * @param notifymsg
	 */
	private void handleChatMsg(Msg.sc_notifymsg notifymsg) {
		// 订单消息列表(OrderMessageActivity)
		new UserDao(BaseApplication.BASE_CONTEXT).insertMessage(BaseApplication.UID, notifymsg.getMsgtype(), notifymsg.getOrderid() + "",
				notifymsg.getSenduid(), notifymsg.getOrderoptype(), notifymsg.getMsgcontext(), 1, System.currentTimeMillis() + "", notifymsg.getOrdertimes());
		// The message-list row is written at once, but the ChatMsg needs the customer name, avatar
		// and hours from the order lookup; if the lookup ends in err, no chat record is saved.
		Op.get_action.Builder op = Op.get_action.newBuilder();
		op.setId(notifymsg.getOrderid());
		byte[] resualt = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post", ProtoBufUtil.byteMerger(
				ContantsUtil.Request_Code.GET_ORDER, resualt),
				new HttpUtil.CallBack() {
					// 获取订单详情后保存聊天消息
					@Override
					public void callback(ProBuf proBuf) {
						if (proBuf.getObj() instanceof Op.sc_orderinfo) {
							Op.sc_orderinfo op = (Op.sc_orderinfo) proBuf.getObj();
                            System.out.println("收到了聊天消息：\n" + String.valueOf(notifymsg));
							ChatMsg chatMsg = new ChatMsg();
							chatMsg.sid = notifymsg.getSenduid();
							chatMsg.uid = BaseApplication.UID;
							chatMsg.orderId = notifymsg.getOrderid();
							chatMsg.msgContent = notifymsg.getMsgcontext();
							// Chat time is stored in seconds.
							chatMsg.messageTime = System.currentTimeMillis()
									/ 1000;
							chatMsg.customerName = op.getSinfo().getUsername();
							chatMsg.avatar = op.getSinfo().getAvatar();
							chatMsg.startHour = op.getOinfo().getShours();
							chatMsg.endHour = op.getOinfo().getDuration();
							chatMsg.ordertime = op.getOinfo().getOrderdate();
							chatMsg.orderstate = op.getOinfo().getState();
							ChatMsgDao.addMsg(chatMsg);
							// Added after the triggering Message was handled, so the text stays
							// until the next Message clears the list.
							MsgService.this.mMsgContents.add(chatMsg.msgContent);
							EventBus.getDefault().post(
									new MsgEvent("HANLE_CHAT_MSG",
											MsgEvent.Event_Chat,
											chatMsg.orderId));
							//将通知的订单id添加到列表，用作聊天页面进入判断
							BaseApplication.mNotifyOrderIds.add(chatMsg.orderId);
							if (ChatActivity.mAdapter != null) {
								ChatActivity.mAdapter.notifyDataSetChanged();
							}
						}

					}

					@Override
					public void err(ProBuf proBuf) {

					}
				});
	}

	/**
	 * 处理系统消息
	 * 
	 * @param notifymsg
	 */
	private static void handleSysMsg(Msg.sc_notifymsg notifymsg) {
		System.out.println("系统消息");
		// Stored with a fixed title and the time in seconds; a storage failure is only printed.
		SysNotify notify = new SysNotify();
		notify.content = notifymsg.getMsgcontext();
		notify.title = "静树大师通知您";
		notify.notifytime = System.currentTimeMillis() / 1000;
		try {
			new SysNotifyDao(BaseApplication.BASE_CONTEXT)
					.AddSysNotify(notify);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 显示推送对话框
	 */
	private void showPushDialog() {

		// The layout's root must be a ListView, and the adapter is backed by mMsgContents itself.
		View view = View.inflate(BaseApplication.BASE_CONTEXT,
				R.layout.dialog_chat, null);
		ListView listView = (ListView) view;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				BaseApplication.BASE_CONTEXT,
				android.R.layout.simple_list_item_1, mMsgContents);
		listView.setAdapter(adapter);
		// The dialog appears only while the app is not in the foreground.
		if (isBackground(BaseApplication.BASE_CONTEXT)) {
			CustomAlertDialogUtil
					.createAlertDialog(BaseApplication.BASE_CONTEXT,
							"来自静树大师的推送消息", null, null,
							new String[] { "确定" }, adapter,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
		}
	}

	/**
	 * 判断是否后台运行
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isBackground(Context context) {
		// Finds this app's process by package name and treats any importance other than foreground
		// as background; returns false when the process is not listed.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	private void pushNotify(Msg.sc_notifymsg notifymsg) {
		// Barrage (type 4) never notifies, chat (type 1) notifies only in the background, and all
		// other types always notify. An order id of 0 or less opens LeftActivity, otherwise
		// StateDetailsActivity.
		if (notifymsg.getMsgtype() != 4) {
			if (!(notifymsg.getMsgtype() == 1 && !isBackground(getBaseContext()))) {
				Intent resultIntent;
				if (notifymsg.getOrderid() <= 0) {
					resultIntent = new Intent(BaseApplication.BASE_CONTEXT,
							LeftActivity.class);
				} else {
					resultIntent = new Intent(BaseApplication.BASE_CONTEXT,
							StateDetailsActivity.class);
				}

				resultIntent.putExtra("orderId", notifymsg.getOrderid());

				resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// 推动消息后台
				PendingIntent pendingIntent = PendingIntent.getActivity(
						BaseApplication.BASE_CONTEXT, 0, resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationManager notificationManager = (NotificationManager) BaseApplication.BASE_CONTEXT
						.getSystemService(NOTIFICATION_SERVICE);
				// The id is always 101, so each notification replaces the previous one, and the
				// badge shows the size of mMsgContents at that moment.
				notificationManager.notify(
						101,
						new NotificationCompat.Builder(
								BaseApplication.BASE_CONTEXT)
								.setAutoCancel(true)
								.setContentTitle("静树大师通知你")
								.setTicker(notifymsg.getMsgcontext())
								.setContentText(
										notifymsg
												.getMsgcontext())
								.setSmallIcon(
										R.drawable.android_template)
								.setWhen(
										System.currentTimeMillis())
								.setTicker("静树大师")
								.setNumber(mMsgContents.size())
								.setContentIntent(pendingIntent)
								.getNotification());

				showPushDialog();
			}

		}
	}

	/**
	 * 重连线程
	 */
	private void ReConnect() {
		// Connects off the main thread. A failure calls handleError, which sends CONNECT_BOOM
		// again, so attempts repeat until one connects or isLogOut is true.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MsgService.this.startSocket();
				} catch (IOException e) {
					e.printStackTrace();
					handleError();

				}
			}
		}).start();
	}

	/**
	 * 判断网络是否链接
	 * 
	 * @param context
	 *            上下文
	 * @return
	 */
	private boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public void onEventBackgroundThread(MsgEvent msgEvent) {
		// 接收eventbus数据传递，，
		switch (msgEvent.type) {
		// EventBus delivers this on a background thread, which keeps socket writes off the main
		// thread; a zero request code or empty data is dropped.
		case MsgEvent.SEND_TO_DATA_FOR_SOEKET:
			if (msgEvent.requestCode != 0 && msgEvent.data != null
					&& msgEvent.data.length > 0) {
				setData(msgEvent.requestCode, msgEvent.data);
			}
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(MsgEvent msgEvent) {

	}

	@Override
	public void onDestroy() {
		// The timers are cancelled before the socket is closed, so they cannot reopen it. Closing
		// ends the reader's blocking read, and because its catch finds the socket closed, it
		// neither reconnects nor reads again.
		EventBus.getDefault().unregister(this);
		mTimer.cancel();
		mTimer2.cancel();
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}

	/**
	 * Replaces Constants.OrderTypeMap with every key/value pair of the JSON object at
	 * ORDER_STATE_URL, e.g. {"6":"a"} gives key "6" and value "a". The map is cleared only after
	 * the body parses, so a bad body or a failed request keeps the old entries.
	 */
	public void loadingOrderTypeByJson() {
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					if (statusCode == 200) {
						String orderstateJson = new String(responseBody, "UTF-8");
						JSONObject jsonObject = new JSONObject(orderstateJson);
						Constants.OrderTypeMap.clear();
						for (Iterator iterator = jsonObject.keys(); iterator
								.hasNext();) {
							String key = String.valueOf(iterator.next());
							String typeText = jsonObject.getString(key);
							Constants.OrderTypeMap.put(key, typeText);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}

		};
		client.post(Constants.ORDER_STATE_URL, handler);
	}


	/**
	 * Callable from any thread; the reconnect decision is made on mHandler's thread.
	 */
	private void handleError() {
		Message message = new Message();
		message.what = CONNECT_BOOM;
		mHandler.sendMessage(message);
	}

}
