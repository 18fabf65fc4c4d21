package stub.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * Part of the server stand-in (see StubServer).
 * Working hours: each technician's default slots, the slots of single days (a day without its
 * own uses the default ones) and the rest-all-day switch. Slots are whole hours, start before end;
 * overlapping or touching slots are joined.
 */
class Work implements StubServer.Area {

	private static final class Hours {
		final List<int[]> def = new ArrayList<int[]>();
		final Map<Long, List<int[]>> days = new HashMap<Long, List<int[]>>();
		boolean rest;
	}

	private final Map<String, Hours> hours = new HashMap<String, Hours>();

	@Override
	public StubServer.Out http(StubServer server, int no, byte[] body) throws IOException {
		switch (no) {
		case 50324: // default slots
		case 15296: { // slots of a day
			Op.cs_action_get rq = Op.cs_action_get.parseFrom(body);
			if (server.state.byUid(rq.getId()) == null) {
				return StubServer.code(20);
			}
			Hours h = of(rq.getId());
			Op.sc_areadlytime.Builder b = Op.sc_areadlytime.newBuilder().setDefwkst(h.rest ? 1 : 0);
			for (int[] s : no == 50324 ? h.def : day(h, rq.getWorktime())) {
				b.addMlist(Op.sc_setime.newBuilder().setXstart(s[0]).setXend(s[1]));
			}
			return new StubServer.Out(no, b.build());
		}
		case 59214: // add (optype 0) or delete (1) a default slot
		case 12662: // add a slot to a day
		case 10609: // delete a slot of a day
		case 53140: { // rest all day (optype 100) or take orders (101)
			Op.cs_setworktime rq = Op.cs_setworktime.parseFrom(body);
			if (server.state.byUid(rq.getUid()) == null) {
				return StubServer.code(20);
			}
			Hours h = of(rq.getUid());
			int op = rq.getOptype(), start = rq.getStarthours(), end = rq.getEndhours();
			if (no == 53140) {
				if (op != 100 && op != 101) {
					return StubServer.code(4);
				}
				h.rest = op == 100;
				return StubServer.code(1);
			}
			if (no == 59214) {
				return StubServer.code(change(h.def, start, end, op));
			}
			long d = rq.getDatetime();
			if (op != (no == 12662 ? 0 : 1) || d <= 0) {
				return StubServer.code(4);
			}
			if (Orders.dayStart(d) < Orders.dayStart(Orders.now())) {
				return StubServer.code(6);
			}
			if (no == 10609 && booked(server, rq.getUid(), d, start, end)) {
				return StubServer.code(19);
			}
			List<int[]> l = new ArrayList<int[]>(day(h, d));
			int rc = change(l, start, end, op);
			if (rc == 1) {
				h.days.put(Orders.dayStart(d), l);
			}
			return StubServer.code(rc);
		}
		default:
			return null;
		}
	}

	private Hours of(String uid) {
		return hours.computeIfAbsent(uid, k -> new Hours());
	}

	private static List<int[]> day(Hours h, long d) {
		return h.days.getOrDefault(Orders.dayStart(d), h.def);
	}

	/** Adds (op 0) or deletes (op 1) the slot start-end; the return code. */
	private static int change(List<int[]> l, int start, int end, int op) {
		if (op == 1) {
			return l.removeIf(s -> s[0] == start && s[1] == end) ? 1 : 0;
		}
		if (op != 0 || start < 0 || end > 24 || start >= end) {
			return 4;
		}
		l.add(new int[] { start, end });
		l.sort(Comparator.comparingInt(s -> s[0]));
		for (int i = 1; i < l.size();) {
			if (l.get(i)[0] <= l.get(i - 1)[1]) {
				int[] a = l.get(i - 1), b = l.remove(i);
				l.set(i - 1, new int[] { a[0], Math.max(a[1], b[1]) });
			} else {
				i++;
			}
		}
		return 1;
	}

	/** Whether the technician has an order to serve on that day within start-end. */
	private static boolean booked(StubServer server, String uid, long d, int start, int end) {
		for (Data.orders_info o : server.area(Orders.class).of(uid)) {
			if ((Orders.has(Orders.TO_SERVE, o.getState()) || o.getState() == 11)
					&& Orders.dayStart(o.getOrderdate()) == Orders.dayStart(d) && o.getShours() < end && o.getDuration() > start) {
				return true;
			}
		}
		return false;
	}
}
