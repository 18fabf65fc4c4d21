package stub.server;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import msg.protobuf.chat.Msg;
import msg.protobuf.data.Data;
import msg.protobuf.data.Op;
import msg.protobuf.im.Packet;

/**
 * Part of the server stand-in (see StubServer).
 * The message socket (log-in by token, unread list, heartbeats, chat, log-out), the messages
 * pushed to technicians (msgtype 0 order news with the order's state, or 18 when an added-time
 * order is paid; 1 chat, 2 system notice, 4 banner; activities) and
 * feedback. What cannot be delivered at once is kept until the technician logs in to the socket.
 */
class Messages implements StubServer.Area {

	/** Messages kept for technicians while offline, by uid: the unread list of their next log-in. */
	private final Map<String, List<Msg.sc_notifymsg>> unread = new HashMap<String, List<Msg.sc_notifymsg>>();
	/** Activities not yet delivered, by uid. */
	private final Map<String, List<Data.tb_servant_acts_info>> unseen = new HashMap<String, List<Data.tb_servant_acts_info>>();
	/** Chat messages both ways: sid the sender, uid the receiver. */
	final List<Msg.cs_msgtomsg> chats = new ArrayList<Msg.cs_msgtomsg>();
	final List<Data.feedback_info> feedback = new ArrayList<Data.feedback_info>();
	/** The last state each order was reported in, so that only state changes make order news. */
	private final Map<Long, Integer> reported = new HashMap<Long, Integer>();
	/** When (s, as the app stamps it) each technician last answered a heartbeat. */
	private final Map<String, Integer> beats = new HashMap<String, Integer>();
	private Timer heart;
	private long nextAct = 1;

	/** Ties order news to the socket: each change of an order's state is sent to its technician. */
	void hook(StubServer server) {
		if (heart == null) { // the server beats every 30 s; the app answers each beat
			heart = new Timer("stub-heartbeat", true);
			heart.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (server.state) {
						for (Map.Entry<String, Socket> e : server.online.entrySet()) {
							beat(e.getValue(), e.getKey());
						}
					}
				}
			}, 30000, 30000);
		}
		Orders orders = server.area(Orders.class);
		if (orders != null && orders.onChange == null) {
			orders.onChange = (uid, o) -> {
				Integer last = reported.put(o.getId(), o.getState());
				if (last == null || last != o.getState()) {
					send(server, uid, Msg.sc_notifymsg.newBuilder().setMsgtype(0).setOrderid(o.getId()).setSenduid(o.getFid())
							.setOrdertimes((int) o.getOrderdate()).setOrderoptype(added(o) ? 18 : o.getState()).setMsgcontext(news(o)).build());
				}
			};
		}
	}

	@Override
	public StubServer.Out http(StubServer server, int no, byte[] body) throws IOException {
		hook(server);
		if (no != 6302) {
			return null;
		}
		Data.feedback_info fd = Op.cs_feedback.parseFrom(body).getFd();
		if (server.state.byUid(fd.getUid()) == null) {
			return StubServer.code(20);
		}
		if (fd.getContent().trim().isEmpty()) {
			return StubServer.code(0);
		}
		feedback.add(fd);
		StubServer.log("feedback from " + fd.getUid() + ": " + fd.getContent());
		return StubServer.code(1);
	}

	/** Answers one frame of a socket connection. */
	void socket(StubServer server, Socket c, int no, byte[] body) throws IOException {
		hook(server);
		switch (no) {
		case 1001: {
			Packet.cs_login rq = Packet.cs_login.parseFrom(body);
			State.Servant s = server.state.byToken(rq.getSessiontoken());
			boolean ok = s != null && s.sr().getId().equals(rq.getUid());
			if (ok) {
				server.online.put(rq.getUid(), c);
			}
			StubServer.push(c, 1001, Packet.sc_logined.newBuilder().setCodestate(ok ? 200 : 401).build());
			List<Msg.sc_notifymsg> msgs = ok ? unread.remove(rq.getUid()) : null;
			if (msgs != null) {
				StubServer.push(c, 1004, Msg.sc_notiflylist.newBuilder().addAllMsglist(msgs).build());
			}
			List<Data.tb_servant_acts_info> acts = ok ? unseen.remove(rq.getUid()) : null;
			if (acts != null) {
				StubServer.push(c, 1007, Packet.sc_servant_act.newBuilder().addAllList(acts).build());
			}
			if (ok) {
				beat(c, rq.getUid());
			}
			break;
		}
		case 1002: { // chat to customers: each message must be the sender's, on an order between the two
			boolean ok = true;
			for (Msg.cs_msgtomsg m : Msg.cs_msgtolist.parseFrom(body).getListList()) {
				if (server.online.get(m.getSid()) == c && order(server, m.getUid(), m.getSid(), m.getOrderid()) != null) {
					chats.add(m);
					StubServer.log("chat to customer " + m.getUid() + " (order " + m.getOrderid() + "): " + m.getMsg());
				} else {
					ok = false;
				}
			}
			StubServer.push(c, 1006, Packet.sc_msg.newBuilder().setCodestate(ok ? 200 : 400).build());
			break;
		}
		case 1005: { // the app's answer to a beat
			Packet.cs_sc_heartbeat hb = Packet.cs_sc_heartbeat.parseFrom(body);
			if (server.online.get(hb.getUid()) == c) {
				beats.put(hb.getUid(), hb.getTimestamp());
			}
			break;
		}
		case 1003:
			server.online.values().remove(c);
			StubServer.push(c, 1003, Op.sc_code.newBuilder()
					.setReturncode(Data.returncode_info.newBuilder().setReturncode(1)).build());
			break;
		default:
			StubServer.log("socket " + no + " not answered");
		}
	}

	/**
	 * chat CUSTOMER_UID SERVANT_UID TEXT... — a customer's message on their latest order with the
	 * technician; notice SERVANT_UID TEXT... — a system notice; banner SERVANT_UID TEXT... — a
	 * banner line; activity SERVANT_UID TITLE TEXT... — an activity for the technician (prints its id);
	 * chats ORDER — the order's messages, one "SENDER: TEXT" a line; online SERVANT_UID — whether
	 * the technician's socket is logged in, and when they last answered a heartbeat.
	 */
	@Override
	public String command(StubServer server, String[] w) {
		hook(server);
		switch (w[0]) {
		case "chat": {
			Data.orders_info o = order(server, w[1], w[2], 0);
			if (o == null) {
				return "no order of customer " + w[1] + " with technician " + w[2];
			}
			String text = text(w, 3);
			chats.add(Msg.cs_msgtomsg.newBuilder().setSid(w[1]).setUid(w[2]).setOrderid(o.getId()).setMsg(text).build());
			return send(server, w[2], Msg.sc_notifymsg.newBuilder().setMsgtype(1).setOrderid(o.getId()).setSenduid(w[1])
					.setOrdertimes((int) o.getOrderdate()).setMsgcontext(text).build());
		}
		case "notice":
		case "banner":
			if (server.state.byUid(w[1]) == null) {
				return "no technician " + w[1];
			}
			return send(server, w[1], Msg.sc_notifymsg.newBuilder().setMsgtype(w[0].equals("notice") ? 2 : 4)
					.setMsgcontext(text(w, 2)).build());
		case "activity": {
			if (server.state.byUid(w[1]) == null) {
				return "no technician " + w[1];
			}
			long now = Orders.now(), today = Orders.dayStart(now); // runs from today for 30 days
			Data.tb_servant_acts_info a = Data.tb_servant_acts_info.newBuilder().setId(nextAct++).setTitle(w[2])
					.setContent(text(w, 3)).setCreatetime(now).setStarttime(today).setEntime(today + 30 * 86400).build();
			Socket c = server.online.get(w[1]);
			if (c != null) {
				StubServer.push(c, 1007, Packet.sc_servant_act.newBuilder().addList(a).build());
			} else {
				unseen.computeIfAbsent(w[1], k -> new ArrayList<Data.tb_servant_acts_info>()).add(a);
			}
			return String.valueOf(a.getId());
		}
		case "chats": {
			StringBuilder sb = new StringBuilder();
			for (Msg.cs_msgtomsg m : chats) {
				if (String.valueOf(m.getOrderid()).equals(w[1])) {
					sb.append(m.getSid()).append(": ").append(m.getMsg()).append('\n');
				}
			}
			return sb.toString().trim();
		}
		case "online":
			return server.online.containsKey(w[1]) ? "online" + (beats.containsKey(w[1]) ? ", heartbeat " + beats.get(w[1]) : "")
					: "offline";
		default:
			return null;
		}
	}

	private static void beat(Socket c, String uid) {
		StubServer.push(c, 1005, Packet.cs_sc_heartbeat.newBuilder().setUid(uid)
				.setTimestamp((int) (System.currentTimeMillis() / 1000)).build());
	}

	/** Pushes the message to the technician if online, else keeps it for the unread list. */
	private String send(StubServer server, String uid, Msg.sc_notifymsg m) {
		Socket c = server.online.get(uid);
		if (c != null) {
			StubServer.push(c, 1002, m);
			return "delivered";
		}
		unread.computeIfAbsent(uid, k -> new ArrayList<Msg.sc_notifymsg>()).add(m);
		return "kept";
	}

	/**
	 * The order (id, or if 0 the one to talk about: the latest still to serve or in service, else
	 * the latest) between customer and technician, or null.
	 */
	private static Data.orders_info order(StubServer server, String customer, String servant, long id) {
		Data.orders_info found = null;
		for (Data.orders_info o : server.area(Orders.class).of(servant)) {
			if (o.getFid().equals(customer) && (id == 0 || o.getId() == id)
					&& (found == null || open(o) && !open(found) || open(o) == open(found) && start(o) >= start(found))) {
				found = o;
			}
		}
		return found;
	}

	private static boolean open(Data.orders_info o) {
		return Orders.has(Orders.TO_SERVE, o.getState()) || o.getState() == 11;
	}

	private static long start(Data.orders_info o) {
		return o.getOrderdate() + o.getShours() * 3600L;
	}

	private static String news(Data.orders_info o) {
		int s = o.getState();
		return "订单" + o.getId() + (added(o) ? "：加钟订单，顾客已支付，可以继续服务" : s == 6 ? "：新订单，顾客已支付，请准时开始服务" : s == 11 ? "：服务中"
				: Orders.has(Orders.FINISHED, s) ? "：已完成服务，请给顾客评价" : Orders.has(Orders.CANCELLED, s) ? "：已被取消"
				: s == 22 ? "：已过期" : "：状态已更新");
	}

	/** A newly paid order of time added to an order in service. */
	private static boolean added(Data.orders_info o) {
		return o.getOtype() == 18 && o.getState() == 6;
	}

	private static String text(String[] w, int from) {
		return String.join(" ", Arrays.copyOfRange(w, from, w.length));
	}
}
