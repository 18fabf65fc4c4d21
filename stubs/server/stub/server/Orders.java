package stub.server;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * Part of the server stand-in (see StubServer).
 * Customers, their orders and comments: the technician grabs, starts, finishes or cancels an
 * order, sees the day's orders, the history and the order log, and rates the customer; customers
 * rate the technician (the record's score is the sum of the ratings, cmvol their count). Order
 * states as the app reads them: 5 open to grab, 1 not paid, 6 paid (to serve), 11 in service,
 * 4 finished, 7 cancelled, 22 expired. Order type (otype) 18: time a customer added to an order in
 * service, which may start at once. Return codes as util.Hint names them.
 * Commands: customer, order, addtime, comment, rate (see command).
 */
class Orders implements StubServer.Area {

	static final int[] FINISHED = { 4, 13, 17, 24 };
	static final int[] CANCELLED = { 2, 7, 9, 10, 16, 21, 26, 23, 25 };
	static final int[] TO_SERVE = { 1, 6, 15, 20 };
	private static final int PAGE = 10;

	/** Called with the technician's uid and the order whenever an order of a technician changes. */
	BiConsumer<String, Data.orders_info> onChange;

	private static final class Customer {
		final Data.user_info.Builder u = Data.user_info.newBuilder();
		String address;
		double lon, lat;
	}

	private static final class Order {
		final Data.orders_info.Builder o = Data.orders_info.newBuilder();
		final List<Op.sc_srpb_info> items = new ArrayList<Op.sc_srpb_info>();
		final List<Data.tb_order_state_list_info> log = new ArrayList<Data.tb_order_state_list_info>();
		boolean rated;
	}

	private final Map<String, Customer> customers = new LinkedHashMap<String, Customer>();
	private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	private final List<Data.comment_info> comments = new ArrayList<Data.comment_info>();
	private long nextId = 50001;

	/** The orders of technician uid, in the order they were made (Money bills the finished ones). */
	List<Data.orders_info> of(String uid) {
		List<Data.orders_info> l = new ArrayList<Data.orders_info>();
		for (Order x : orders.values()) {
			if (x.o.getRid().equals(uid)) {
				l.add(info(x));
			}
		}
		return l;
	}

	/** A customer's record, or null. */
	Data.user_info customer(String uid) {
		Customer c = customers.get(uid);
		return c == null ? null : c.u.build();
	}

	@Override
	public StubServer.Out http(StubServer server, int no, byte[] body) throws IOException {
		State st = server.state;
		switch (no) {
		case 24625: { // the technician's orders of a day
			Op.cs_action_get rq = Op.cs_action_get.parseFrom(body);
			if (st.byUid(rq.getId()) == null) {
				return StubServer.code(20);
			}
			return new StubServer.Out(no, userList(x -> x.o.getRid().equals(rq.getId()) && onDay(x, rq.getWorktime())));
		}
		case 4056: { // orders open to grab on a day
			Op.cs_action_get rq = Op.cs_action_get.parseFrom(body);
			if (st.byUid(rq.getId()) == null) {
				return StubServer.code(20);
			}
			return new StubServer.Out(no, userList(x -> x.o.getState() == 5 && x.o.getRid().isEmpty() && onDay(x, rq.getWorktime())));
		}
		case 43928: { // grab
			Op.cs_order_op rq = Op.cs_order_op.parseFrom(body);
			Order x = orders.get(rq.getId());
			if (st.byUid(rq.getUid()) == null) {
				return StubServer.code(20);
			}
			if (x == null) {
				return StubServer.code(15);
			}
			if (rq.getOptype() != 3) {
				return StubServer.code(4);
			}
			if (x.o.getState() != 5 || !x.o.getRid().isEmpty()) {
				return StubServer.code(12);
			}
			for (Order y : orders.values()) {
				if (y.o.getRid().equals(rq.getUid()) && (has(TO_SERVE, y.o.getState()) || y.o.getState() == 11)
						&& y.o.getOrderdate() == x.o.getOrderdate() && y.o.getShours() < x.o.getDuration()
						&& y.o.getDuration() > x.o.getShours()) {
					return StubServer.code(11);
				}
			}
			x.o.setRid(rq.getUid());
			return StubServer.code(move(x, 6));
		}
		case 45901: { // start the service
			Order x = orders.get(Op.get_action.parseFrom(body).getId());
			if (x == null) {
				return StubServer.code(15);
			}
			int s = x.o.getState();
			if (s == 11) {
				return StubServer.code(1);
			}
			if (x.o.getRid().isEmpty() || s == 1 || s == 5) {
				return StubServer.code(4);
			}
			if (!has(TO_SERVE, s)) {
				return StubServer.code(wrongState(s));
			}
			long now = now(), start = x.o.getOtype() == 18 ? now : x.o.getOrderdate() + x.o.getShours() * 3600L;
			if (now < start - 3600) {
				return StubServer.code(26);
			}
			if (now < start - 900) {
				return StubServer.code(25);
			}
			if (now >= x.o.getOrderdate() + x.o.getDuration() * 3600L) {
				return StubServer.code(0);
			}
			x.o.setStarttime(now);
			return StubServer.code(move(x, 11));
		}
		case 36947: { // finish the service
			Op.cs_order_op rq = Op.cs_order_op.parseFrom(body);
			Order x = orders.get(rq.getId());
			int rc = mine(x, rq.getUid());
			if (rc == 1 && x.o.getState() != 11) {
				rc = wrongState(x.o.getState());
			}
			if (rc != 1) {
				return StubServer.code(rc);
			}
			x.o.setServertime(now());
			return StubServer.code(move(x, 4));
		}
		case 45824: { // the technician cancels
			Op.cs_order_op rq = Op.cs_order_op.parseFrom(body);
			Order x = orders.get(rq.getId());
			int rc = mine(x, rq.getUid());
			if (rc == 1 && x.o.getState() == 11) {
				rc = 16;
			} else if (rc == 1 && !has(TO_SERVE, x.o.getState())) {
				rc = wrongState(x.o.getState());
			}
			return StubServer.code(rc == 1 ? move(x, 7) : rc);
		}
		case 41780: { // one order in full
			Op.get_action rq = Op.get_action.parseFrom(body);
			Order x = orders.get(rq.getId());
			if (x == null) {
				return StubServer.code(15);
			}
			if (!rq.getUid().isEmpty() && !x.o.getRid().isEmpty() && !rq.getUid().equals(x.o.getRid())) {
				return StubServer.code(4);
			}
			Customer c = customers.get(x.o.getFid());
			return new StubServer.Out(no, Op.sc_orderinfo.newBuilder().setOinfo(info(x)).setSinfo(c.u)
					.setUsinfo(Data.userscore_info.newBuilder().setScore(score(c))).addAllSrPd(x.items).build());
		}
		case 51731: { // the order's state log
			Op.cs_orders_log rq = Op.cs_orders_log.parseFrom(body);
			Order x = orders.get(rq.getOid());
			int rc = mine(x, rq.getUid());
			if (rc != 1) {
				return StubServer.code(rc);
			}
			Op.sc_order_log.Builder b = Op.sc_order_log.newBuilder();
			for (Data.tb_order_state_list_info e : x.log) {
				b.addLists(Op.cs_sc_order_state_list_info.newBuilder().setOrderstate(e));
			}
			return new StubServer.Out(no, b.build());
		}
		case 26665: { // history: the technician's ended orders between two days
			Op.cs_getdayorders rq = Op.cs_getdayorders.parseFrom(body);
			if (st.byUid(rq.getUid()) == null) {
				return StubServer.code(20);
			}
			List<Order> l = new ArrayList<Order>();
			for (Order x : orders.values()) {
				int s = x.o.getState();
				if (x.o.getRid().equals(rq.getUid()) && x.o.getOrderdate() >= rq.getStartdate()
						&& x.o.getOrderdate() < rq.getEnddate() && (has(FINISHED, s) || has(CANCELLED, s) || s == 22)) {
					l.add(x);
				}
			}
			Op.sc_orders.Builder b = Op.sc_orders.newBuilder();
			for (Order x : page(l, rq.getPage())) {
				Customer c = customers.get(x.o.getFid());
				float score = score(c);
				b.addLists(Op.sc_order_info.newBuilder().setOdif(info(x)).setStif(Data.userscore_info.newBuilder().setScore(score))
						.setUserscore(score).setGender(c.u.getGender()).setAvatarimg(c.u.getAvatar()));
			}
			return new StubServer.Out(no, b.build());
		}
		case 9900: { // what technicians wrote about a customer, newest first, by page
			Op.cs_getcomments rq = Op.cs_getcomments.parseFrom(body);
			if (!customers.containsKey(rq.getUid())) {
				return StubServer.code(20);
			}
			int page;
			try {
				page = Integer.parseInt(rq.getPage());
			} catch (NumberFormatException e) {
				return StubServer.code(4);
			}
			List<Data.comment_info> l = new ArrayList<Data.comment_info>();
			for (Data.comment_info cm : comments) {
				if (rq.getIsservant() == 1 && cm.getUid().equals(rq.getUid())) {
					l.add(0, cm);
				}
			}
			Op.sc_comments.Builder b = Op.sc_comments.newBuilder();
			for (Data.comment_info cm : page(l, page)) {
				b.addCmlists(Op.sc_commentinfo.newBuilder().setSvinfo(author(st, cm.getSid())).setCmtsvinfo(cm));
			}
			return new StubServer.Out(no, b.build());
		}
		case 31937: { // the technician rates the customer of a finished order
			Op.cs_cmtcomment rq = Op.cs_cmtcomment.parseFrom(body);
			return StubServer.code(rq.getCmtype() != 1 ? 4 : comment(rq.getCmt().toBuilder().setDetime(now())));
		}
		default:
			return null;
		}
	}

	/**
	 * customer UID NAME MOBILE GENDER(1 man, 0 woman) LON LAT ADDRESS — a customer;
	 * order CUSTOMER TECH_PHONE|- DAY HOUR STATE ITEM... — an order (prints its id): DAY is the
	 * day's offset from today (0, -1, 2), HOUR the start hour or now, now+N, now-N; '-' leaves it
	 * open to grab; each ITEM is NAME:PRICE:MINUTES[:COUNT];
	 * addtime ORDER ITEM... — the customer of an order in service pays for more time: a paid order
	 * of type 18 that follows it (prints its id), announced to the technician with order type 18;
	 * comment ORDER SCORE TEXT — the order's technician rates its customer;
	 * rate ORDER SCORE — the customer rates the technician of a finished order (0-5, once; prints
	 * the technician's average).
	 */
	@Override
	public String command(StubServer server, String[] w) {
		switch (w[0]) {
		case "customer": {
			Customer c = new Customer();
			c.u.setId(Long.parseLong(w[1])).setUid(w[1]).setUsername(w[2]).setMobile(w[3]).setGender(Integer.parseInt(w[4]));
			c.lon = Double.parseDouble(w[5]);
			c.lat = Double.parseDouble(w[6]);
			c.address = w[7];
			customers.put(w[1], c);
			return w[1];
		}
		case "order":
			return order(server.state, w, 0);
		case "addtime": {
			Order base = orders.get(Long.parseLong(w[1]));
			if (base == null || base.o.getState() != 11) {
				return "no order in service " + w[1];
			}
			String[] a = new String[w.length + 4];
			a[1] = base.o.getFid();
			a[2] = server.state.byUid(base.o.getRid()).sr().getPhone();
			a[3] = String.valueOf((base.o.getOrderdate() - dayStart(now())) / 86400);
			a[4] = String.valueOf(base.o.getDuration());
			a[5] = "6";
			System.arraycopy(w, 2, a, 6, w.length - 2);
			return order(server.state, a, 18);
		}
		case "comment": {
			Order x = orders.get(Long.parseLong(w[1]));
			if (x == null) {
				return "15";
			}
			String text = String.join(" ", java.util.Arrays.copyOfRange(w, 3, w.length));
			return String.valueOf(comment(Data.comment_info.newBuilder().setId(x.o.getId()).setUid(x.o.getFid())
					.setSid(x.o.getRid()).setScore(Float.parseFloat(w[2])).setComment(text)
					.setDetime(x.o.getServertime())));
		}
		case "rate": {
			Order x = orders.get(Long.parseLong(w[1]));
			State.Servant s = x == null ? null : server.state.byUid(x.o.getRid());
			float score = Float.parseFloat(w[2]);
			if (s == null || !has(FINISHED, x.o.getState()) || x.rated || score < 0 || score > 5) {
				return "no finished order " + w[1] + " to rate " + w[2];
			}
			x.rated = true;
			s.sr().setScore(s.sr().getScore() + score).setCmvol(s.sr().getCmvol() + 1);
			return String.valueOf(s.sr().getScore() / s.sr().getCmvol());
		}
		default:
			return null;
		}
	}

	private String order(State st, String[] w, int otype) {
		Customer c = customers.get(w[1]);
		State.Servant s = st.servants.get(w[2]);
		if (c == null || (s == null && !w[2].equals("-"))) {
			return "no such customer or technician";
		}
		Order x = new Order();
		int minutes = 0;
		float total = 0;
		for (int i = 6; i < w.length; i++) {
			String[] p = w[i].split(":");
			int num = p.length > 3 ? Integer.parseInt(p[3]) : 1;
			Data.servant_product_info.Builder pr = Data.servant_product_info.newBuilder().setName(p[0])
					.setPrice(Float.parseFloat(p[1])).setPricingbase(Integer.parseInt(p[2]));
			x.items.add(Op.sc_srpb_info.newBuilder().setSrInfo(pr).setNum(num).build());
			minutes += pr.getPricingbase() * num;
			total += pr.getPrice() * num;
		}
		int hours = Math.max(1, (minutes + 59) / 60);
		int h = LocalTime.now().getHour();
		int shours = w[4].startsWith("now") ? h + (w[4].length() > 3 ? Integer.parseInt(w[4].substring(3).replace("+", "")) : 0)
				: Integer.parseInt(w[4]);
		shours = Math.max(0, Math.min(shours, 24 - hours));
		long date = LocalDate.now().plusDays(Integer.parseInt(w[3].replace("+", ""))).atStartOfDay(ZoneId.systemDefault())
				.toEpochSecond();
		x.o.setId(nextId++).setFid(c.u.getUid()).setRid(s == null ? "" : s.sr().getId()).setOtype(otype).setShours(shours)
				.setDuration(shours + hours).setRealendtime(minutes).setOrderdate(date).setAddress(c.address)
				.setName(c.u.getUsername()).setPhone(c.u.getMobile()).setGender(c.u.getGender()).setLon(c.lon).setLot(c.lat)
				.setTotalprice(total);
		orders.put(x.o.getId(), x);
		int state = Integer.parseInt(w[5]);
		long start = date + shours * 3600L;
		if (state == 5 || state == 1) {
			x.o.setState(state);
		} else {
			log(x, 6, Math.min(now(), start - 7200));
			if (state == 11 || has(FINISHED, state)) {
				x.o.setStarttime(start);
				log(x, 11, start);
			}
			if (has(FINISHED, state)) {
				x.o.setServertime(start + minutes * 60L);
			}
			if (state != 6 && state != 11) {
				log(x, state, has(FINISHED, state) ? start + minutes * 60L : Math.min(now(), start));
			}
		}
		changed(x);
		return String.valueOf(x.o.getId());
	}

	/** Records a rating of the order's customer by its technician; the return code. */
	private int comment(Data.comment_info.Builder cm) {
		Order x = orders.get(cm.getId());
		if (x == null) {
			return 15;
		}
		if (!x.o.getRid().equals(cm.getSid()) || !x.o.getFid().equals(cm.getUid()) || !has(FINISHED, x.o.getState())
				|| cm.getScore() < 0 || cm.getScore() > 5) {
			return 4;
		}
		if (x.o.getSrstate() == 1) {
			return 17;
		}
		if (cm.getComment().trim().isEmpty()) {
			return 0;
		}
		comments.add(cm.build());
		x.o.setSrstate(1);
		changed(x);
		return 1;
	}

	/** The author of a comment as the app shows it. */
	private static Data.user_info author(State st, String sid) {
		Data.user_info.Builder u = Data.user_info.newBuilder().setUid(sid);
		State.Servant s = st.byUid(sid);
		if (s != null) {
			u.setId(Long.parseLong(sid)).setUsername(s.sr().getName()).setAvatar(s.sr().getAvatar())
					.setMobile(s.sr().getPhone()).setGender(s.sr().getGender());
		}
		return u.build();
	}

	/** 1 if the order exists and is technician uid's, else the return code. */
	private static int mine(Order x, String uid) {
		return x == null ? 15 : x.o.getRid().isEmpty() || !x.o.getRid().equals(uid) ? 4 : 1;
	}

	private static int wrongState(int s) {
		return has(CANCELLED, s) ? 13 : 4;
	}

	/** Moves the order to a state, logs it and tells the listener; 1. */
	private int move(Order x, int state) {
		log(x, state, now());
		changed(x);
		return 1;
	}

	private static void log(Order x, int state, long when) {
		x.o.setState(state);
		x.log.add(Data.tb_order_state_list_info.newBuilder().setState(state).setUptime((int) when).build());
	}

	private void changed(Order x) {
		if (onChange != null && !x.o.getRid().isEmpty()) {
			onChange.accept(x.o.getRid(), info(x));
		}
	}

	/** The order as sent: an order in service carries the server's time, so the app counts the time served. */
	private static Data.orders_info info(Order x) {
		return x.o.getState() == 11 ? x.o.clone().setServertime(now()).build() : x.o.build();
	}

	/** The orders that p takes, by start hour (the grab screen groups neighbours of the same hour). */
	private Op.sc_order_userlist userList(Predicate<Order> p) {
		Op.sc_order_userlist.Builder b = Op.sc_order_userlist.newBuilder();
		List<Order> l = new ArrayList<Order>(orders.values());
		l.sort(java.util.Comparator.comparingInt(x -> x.o.getShours()));
		for (Order x : l) {
			if (p.test(x)) {
				b.addLists(Op.sc_order_user.newBuilder().setOdif(info(x)).setUiif(customers.get(x.o.getFid()).u));
			}
		}
		return b.build();
	}

	/** The mean of the ratings technicians gave the customer, 0 when none. */
	private float score(Customer c) {
		float sum = 0;
		int n = 0;
		for (Data.comment_info cm : comments) {
			if (cm.getUid().equals(c.u.getUid())) {
				sum += cm.getScore();
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	private static boolean onDay(Order x, long day) {
		return x.o.getOrderdate() >= day && x.o.getOrderdate() < day + 86400;
	}

	private static <T> List<T> page(List<T> l, int page) {
		int from = Math.max(0, (page - 1) * PAGE);
		return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + PAGE));
	}

	static boolean has(int[] a, int v) {
		for (int i : a) {
			if (i == v) {
				return true;
			}
		}
		return false;
	}

	/** The start of the day (local time) that the time sec falls in, in seconds. */
	static long dayStart(long sec) {
		ZoneId z = ZoneId.systemDefault();
		return Instant.ofEpochSecond(sec).atZone(z).toLocalDate().atStartOfDay(z).toEpochSecond();
	}

	static long now() {
		return Instant.now().getEpochSecond();
	}
}
