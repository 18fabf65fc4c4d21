package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * The server stand-in's state, in memory: technicians, SMS codes, sessions and what the other
 * areas keep. Guarded by the server's lock (StubServer synchronizes on it).
 */
class State {

	/** A registered technician: the record the app logs in to, with password and session. */
	static final class Servant {
		String pwd;
		String token = "";
		final Op.sc_servant_info.Builder info = Op.sc_servant_info.newBuilder();

		Data.servant_info.Builder sr() {
			return info.getSrinfoBuilder();
		}
	}

	String version = "1";
	final Map<String, Servant> servants = new LinkedHashMap<String, Servant>();
	final Map<String, Integer> sms = new HashMap<String, Integer>();
	/** When (s) each phone's last SMS code was sent; removed once the code is used. */
	final Map<String, Long> smsAt = new HashMap<String, Long>();
	final List<String> shortUrls = new ArrayList<String>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int nextUid = 10001;
	private int nextToken = 1;

	Servant byUid(String uid) {
		for (Servant s : servants.values()) {
			if (s.sr().getId().equals(uid)) {
				return s;
			}
		}
		return null;
	}

	Servant byToken(String token) {
		for (Servant s : servants.values()) {
			if (!s.token.isEmpty() && s.token.equals(token)) {
				return s;
			}
		}
		return null;
	}

	Servant add(String phone, String pwd, String name, int state) {
		Servant s = new Servant();
		s.pwd = pwd;
		s.sr().setId(String.valueOf(nextUid++)).setPhone(phone).setName(name).setState(state);
		servants.put(phone, s);
		return s;
	}

	String newToken() {
		return "t" + (nextToken++) + "-" + Long.toHexString(System.nanoTime());
	}

	String orderStateJson() {
		return "{\"1\":\"待支付\",\"4\":\"已完成\",\"5\":\"待抢单\",\"6\":\"已支付\",\"7\":\"已取消\",\"11\":\"服务中\",\"18\":\"加钟订单\",\"22\":\"已过期\"}";
	}

	String cityJson() {
		return "[{\"id\":\"1\",\"name\":\"广州\"},{\"id\":\"2\",\"name\":\"深圳\"}]";
	}

	String command(StubServer server, String[] w) {
		switch (w[0]) {
		case "servant":
			return add(w[1], w[2], w[3], Integer.parseInt(w[4])).sr().getId();
		case "approve":
			servants.get(w[1]).sr().setState(4);
			return "";
		case "version":
			version = w[1];
			return "";
		case "sms":
			return String.valueOf(sms.get(w[1]));
		default:
			return null;
		}
	}
}
