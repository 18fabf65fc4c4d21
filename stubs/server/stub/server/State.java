package stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	/**
	 * Qiniu's form upload (multipart: token, file, key if given): keeps the file under its key, or
	 * under its hash (Qiniu's etag of a small file) without one, and answers {"key":..,"hash":..};
	 * null when the token or the file is missing.
	 */
	String upload(String type, byte[] body) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at >= 0) {
			String form = new String(body, StandardCharsets.ISO_8859_1);
			for (String p : form.split(Pattern.quote("--" + type.substring(at + 9)))) {
				int head = p.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(p);
				if (head > 0 && name.find() && name.start() < head && p.endsWith("\r\n")) {
					parts.put(name.group(1), p.substring(head + 4, p.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
				}
			}
		}
		byte[] file = parts.get("file");
		if (file == null || parts.get("token") == null || parts.get("token").length == 0) {
			return null;
		}
		byte[] etag = new byte[21];
		etag[0] = 0x16;
		try {
			System.arraycopy(MessageDigest.getInstance("SHA-1").digest(file), 0, etag, 1, 20);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		String hash = Base64.getUrlEncoder().encodeToString(etag);
		String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
		uploads.put(key, file);
		return "{\"key\":\"" + key + "\",\"hash\":\"" + hash + "\"}";
	}

	String orderStateJson() {
		return "{\"1\":\"待支付\",\"4\":\"已完成\",\"5\":\"待抢单\",\"6\":\"已支付\",\"7\":\"已取消\",\"11\":\"服务中\",\"18\":\"加钟订单\",\"22\":\"已过期\"}";
	}

	String cityJson() {
		return "[{\"id\":\"1\",\"name\":\"广州市\"},{\"id\":\"2\",\"name\":\"深圳市\"}]";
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
