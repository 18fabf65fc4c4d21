package stub.server;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * Part of the server stand-in (see StubServer).
 * Wallets, payout accounts, withdrawals, bills and rewards. The balance is worked out: credit
 * (the `credit` command) + the technician's share of her finished orders + weekly work rewards
 * + earned invitation rewards - withdrawals not failed. Weeks start on Monday 00:00 local time,
 * as the app's DateUtils counts them.
 */
class Money implements StubServer.Area {

	/** The technician's share of an order's price (the app shows 80%). */
	static final float SHARE = 0.8f;
	/** Work reward per finished order of a week. */
	static final float WEEK_REWARD = 5;
	/** Invitation reward, earned once the invited technician has served INVITE_ORDERS orders. */
	static final float INVITE_REWARD = 50;
	static final int INVITE_ORDERS = 10;
	private static final int PAGE = 10;

	/** One technician's money. */
	static final class Wallet {
		String bank = "";
		String card = "";
		double credit;
		final List<Data.tb_cashmoney_info.Builder> cash = new ArrayList<Data.tb_cashmoney_info.Builder>();
		final List<Invite> invites = new ArrayList<Invite>();
	}

	/** An invited technician: name, registration date (s) and orders served before she was tracked. */
	static final class Invite {
		String name;
		long date;
		int orders;
	}

	private final Map<String, Wallet> wallets = new HashMap<String, Wallet>();
	private long nextCash = 1;

	Wallet wallet(String uid) {
		return wallets.computeIfAbsent(uid, k -> new Wallet());
	}

	/** Records that technician uid invited a technician of this name (registered now). */
	void invite(String uid, String name, int orders) {
		Invite i = new Invite();
		i.name = name;
		i.date = Orders.now();
		i.orders = orders;
		wallet(uid).invites.add(i);
	}

	@Override
	public StubServer.Out http(StubServer server, int no, byte[] body) throws IOException {
		State st = server.state;
		switch (no) {
		case 4474: {
			String uid = Op.cs_action_qy.parseFrom(body).getId();
			if (st.byUid(uid) == null) {
				return StubServer.code(20);
			}
			Wallet w = wallet(uid);
			return new StubServer.Out(no, Data.wallets_info.newBuilder().setBank(w.bank).setBankcard(w.card)
					.setAlipay("支付宝".equals(w.bank) ? w.card : "").setWeixin("微信".equals(w.bank) ? w.card : "")
					.setBalance(balance(server, uid)).build());
		}
		case 40960: {
			Op.cs_wallets rq = Op.cs_wallets.parseFrom(body);
			State.Servant s = st.byUid(rq.getUid());
			if (s == null) {
				return StubServer.code(20);
			}
			if (rq.getBank().trim().isEmpty() || rq.getBankcard().trim().isEmpty()) {
				return StubServer.code(4);
			}
			Wallet w = wallet(rq.getUid());
			w.bank = rq.getBank();
			w.card = rq.getBankcard();
			s.info.setBankcard(w.card);
			return StubServer.code(1);
		}
		case 1014: {
			Op.cs_cashmoney rq = Op.cs_cashmoney.parseFrom(body);
			if (st.byUid(rq.getUid()) == null) {
				return StubServer.code(20);
			}
			Wallet w = wallet(rq.getUid());
			if (!(rq.getMoney() > 0)) {
				return StubServer.code(4);
			}
			if (w.card.isEmpty()) {
				return StubServer.code(0);
			}
			if (rq.getMoney() > balance(server, rq.getUid()) + 1e-6) {
				return StubServer.code(6);
			}
			w.cash.add(Data.tb_cashmoney_info.newBuilder().setId(nextCash++).setMoney(rq.getMoney())
					.setCashdate(Orders.now()).setState(0));
			return StubServer.code(1);
		}
		case 55464: {
			Op.cs_sc_cashmoney rq = Op.cs_sc_cashmoney.parseFrom(body);
			if (st.byUid(rq.getUid()) == null) {
				return StubServer.code(20);
			}
			Op.cs_sc_cashmoney.Builder b = Op.cs_sc_cashmoney.newBuilder().setUid(rq.getUid()).setPage(rq.getPage());
			for (Data.tb_cashmoney_info.Builder c : page(wallet(rq.getUid()).cash, rq.getPage())) {
				b.addList(c);
			}
			return new StubServer.Out(no, b.build());
		}
		case 47580: { // the week that starts at datetime: its bill and orders; revenue of all time
			Op.cs_getbills rq = Op.cs_getbills.parseFrom(body);
			if (st.byUid(rq.getUid()) == null) {
				return StubServer.code(20);
			}
			List<Op.sc_weekorder_info> all = finished(server, rq.getUid());
			long ws = weekStart(rq.getDatetime());
			List<Op.sc_weekorder_info> week = weeks(all).getOrDefault(ws, new ArrayList<Op.sc_weekorder_info>());
			float revenue = 0;
			for (Op.sc_weekorder_info o : all) {
				revenue += o.getOinfo().getTotalprice();
			}
			return new StubServer.Out(no, Op.sc_weekbill_info.newBuilder().setRevenue(revenue).setInfo(bill(ws, week))
					.addAllWolist(page(week, rq.getPage())).build());
		}
		case 6119: { // WeekBillFragment sends a page number as datetime, WorkRewordFragment a day of the month (s)
			Op.cs_getbills rq = Op.cs_getbills.parseFrom(body);
			if (st.byUid(rq.getUid()) == null) {
				return StubServer.code(20);
			}
			List<Data.bills_info> bills = new ArrayList<Data.bills_info>();
			for (Map.Entry<Long, List<Op.sc_weekorder_info>> e : weeks(finished(server, rq.getUid())).entrySet()) {
				bills.add(bill(e.getKey(), e.getValue()));
			}
			List<Data.bills_info> l = new ArrayList<Data.bills_info>();
			if (rq.getDatetime() < 100000) {
				for (int i = bills.size() - 1; i >= 0; i--) {
					l.add(bills.get(i));
				}
				l = page(l, (int) rq.getDatetime());
			} else {
				LocalDate m = date(rq.getDatetime());
				for (Data.bills_info b : bills) {
					LocalDate d = date(b.getWstime());
					if (d.getYear() == m.getYear() && d.getMonth() == m.getMonth()) {
						l.add(b);
					}
				}
			}
			return new StubServer.Out(no, Op.sc_bills.newBuilder().addAllList(l).build());
		}
		case 46924: {
			Op.cs_remservant rq = Op.cs_remservant.parseFrom(body);
			if (st.byUid(rq.getUid()) == null) {
				return StubServer.code(20);
			}
			Op.cs_remservant.Builder b = Op.cs_remservant.newBuilder().setUid(rq.getUid());
			for (Invite i : wallet(rq.getUid()).invites) {
				int n = served(server, i);
				b.addList(Data.tb_remservant_info.newBuilder().setUsername(i.name).setAmount(INVITE_REWARD)
						.setState(n >= INVITE_ORDERS ? 1 : 0).setVelome(n).setRdate(i.date));
			}
			return new StubServer.Out(no, b.build());
		}
		default:
			return null;
		}
	}

	/**
	 * invite UID NAME [ORDERS] — technician UID invited technician NAME (who has served ORDERS
	 * orders so far); credit UID AMOUNT — adds money to the balance (prints it);
	 * cash ID STATE — a withdrawal paid (1) or failed (2).
	 */
	@Override
	public String command(StubServer server, String[] w) {
		switch (w[0]) {
		case "invite":
			if (server.state.byUid(w[1]) == null) {
				return "no technician " + w[1];
			}
			invite(w[1], w[2], w.length > 3 ? Integer.parseInt(w[3]) : 0);
			return "";
		case "credit":
			if (server.state.byUid(w[1]) == null) {
				return "no technician " + w[1];
			}
			wallet(w[1]).credit += Double.parseDouble(w[2]);
			return String.valueOf(balance(server, w[1]));
		case "cash":
			for (Wallet x : wallets.values()) {
				for (Data.tb_cashmoney_info.Builder c : x.cash) {
					if (c.getId() == Long.parseLong(w[1]) && c.getState() == 0) {
						c.setState(Integer.parseInt(w[2]));
						return "";
					}
				}
			}
			return "no pending withdrawal " + w[1];
		default:
			return null;
		}
	}

	double balance(StubServer server, String uid) {
		Wallet w = wallet(uid);
		double b = w.credit;
		for (Op.sc_weekorder_info o : finished(server, uid)) {
			b += o.getOinfo().getTotalprice() * SHARE + WEEK_REWARD;
		}
		for (Invite i : w.invites) {
			b += served(server, i) >= INVITE_ORDERS ? INVITE_REWARD : 0;
		}
		for (Data.tb_cashmoney_info.Builder c : w.cash) {
			b -= c.getState() == 2 ? 0 : c.getMoney();
		}
		return Math.round(b * 100) / 100.0;
	}

	/** Orders the invited technician has served: those counted before plus her finished orders here. */
	private int served(StubServer server, Invite i) {
		int n = i.orders;
		for (State.Servant s : server.state.servants.values()) {
			if (s.sr().getName().equals(i.name)) {
				n += finished(server, s.sr().getId()).size();
			}
		}
		return n;
	}

	/** The technician's finished orders with their customers. */
	private static List<Op.sc_weekorder_info> finished(StubServer server, String uid) {
		Orders orders = server.area(Orders.class);
		List<Op.sc_weekorder_info> l = new ArrayList<Op.sc_weekorder_info>();
		for (Data.orders_info o : orders.of(uid)) {
			if (Orders.has(Orders.FINISHED, o.getState())) {
				Op.sc_weekorder_info.Builder b = Op.sc_weekorder_info.newBuilder().setOinfo(o);
				Data.user_info u = orders.customer(o.getFid());
				if (u != null) {
					b.setUinfo(u);
				}
				l.add(b.build());
			}
		}
		return l;
	}

	/** Orders grouped by the start of their week, oldest week first. */
	private static TreeMap<Long, List<Op.sc_weekorder_info>> weeks(List<Op.sc_weekorder_info> orders) {
		TreeMap<Long, List<Op.sc_weekorder_info>> m = new TreeMap<Long, List<Op.sc_weekorder_info>>();
		for (Op.sc_weekorder_info o : orders) {
			m.computeIfAbsent(weekStart(o.getOinfo().getOrderdate()), k -> new ArrayList<Op.sc_weekorder_info>()).add(o);
		}
		return m;
	}

	/** A week's bill: week of the year, order count, amount of the orders, work reward, start. */
	private static Data.bills_info bill(long ws, List<Op.sc_weekorder_info> week) {
		float amount = 0;
		for (Op.sc_weekorder_info o : week) {
			amount += o.getOinfo().getTotalprice();
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ws * 1000);
		return Data.bills_info.newBuilder().setBdate(c.get(Calendar.WEEK_OF_YEAR)).setNums(week.size()).setAmout(amount)
				.setReward(week.size() * WEEK_REWARD).setWstime(ws).build();
	}

	private static LocalDate date(long sec) {
		return Instant.ofEpochSecond(sec).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** Monday 00:00 (local time) of the week that the time sec falls in, in seconds. */
	static long weekStart(long sec) {
		LocalDate d = date(sec);
		return d.minusDays(d.getDayOfWeek().getValue() - 1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	private static <T> List<T> page(List<T> l, int page) {
		int from = (Math.max(page, 1) - 1) * PAGE;
		return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + PAGE));
	}
}
