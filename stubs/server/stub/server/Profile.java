package stub.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * Part of the server stand-in (see StubServer).
 * The technician's own record: profile changes, position, notify count and the app version.
 */
class Profile implements StubServer.Area {

	/** The app type the technician app asks the version for. */
	static final int APP_TYPE = 9101;

	/** The last notify count each technician reported (52188), by uid. */
	final Map<String, Integer> notifyCounts = new HashMap<String, Integer>();
	/** The area (address) of each technician's last position upload (5197), by uid. */
	final Map<String, String> uploadedAreas = new HashMap<String, String>();

	@Override
	public StubServer.Out http(StubServer server, int no, byte[] body) throws IOException {
		State st = server.state;
		switch (no) {
		case 3709: {
			Op.cs_setservant rq = Op.cs_setservant.parseFrom(body);
			State.Servant s = st.byUid(rq.getUid());
			if (s == null) {
				return StubServer.code(20);
			}
			// Every screen sends the whole lists it keeps; only the tag editor sends tags.
			s.info.clearCalist().addAllCalist(rq.getCalistList()).clearWklist().addAllWklist(rq.getWklistList());
			if (rq.getTaglistCount() > 0) {
				s.info.clearTaglist().addAllTaglist(rq.getTaglistList());
			}
			if (rq.hasBankcard()) {
				s.info.setBankcard(rq.getBankcard());
			}
			Data.servant_info.Builder sr = s.sr();
			if (rq.hasSelfdesc()) {
				sr.setSelfdesc(rq.getSelfdesc());
			}
			if (rq.hasWorkage()) {
				sr.setWorkage(rq.getWorkage());
			}
			if (rq.hasAddress()) {
				sr.setAddress(rq.getAddress());
			}
			return StubServer.code(1);
		}
		case 5197: {
			Data.location_info rq = Data.location_info.parseFrom(body);
			State.Servant s = st.byUid(rq.getUid());
			if (s == null) {
				return StubServer.code(20);
			}
			s.sr().setLon(rq.getEAngle()).setLot(rq.getNAngle());
			uploadedAreas.put(rq.getUid(), rq.getArea());
			return StubServer.code(1);
		}
		case 52188: {
			Op.cs_getnotify rq = Op.cs_getnotify.parseFrom(body);
			if (st.byUid(rq.getUid()) == null) {
				return StubServer.code(20);
			}
			notifyCounts.put(rq.getUid(), rq.getUpdatenum());
			return StubServer.code(1);
		}
		case 3111: {
			Op.cs_getversion rq = Op.cs_getversion.parseFrom(body);
			if (rq.getApptype() != APP_TYPE) {
				return StubServer.code(4);
			}
			return new StubServer.Out(3111, Op.sc_appversion.newBuilder().setVersion(st.version)
					.setUrl("http://127.0.0.1:" + server.httpPort() + "/js.apk").build());
		}
		default:
			return null;
		}
	}

	/** Ids of the service items (products) given to technicians. */
	private long nextProduct = 1;

	/**
	 * product PHONE NAME PRICE MINUTES — a service item the technician offers (priced per MINUTES
	 * minutes); its description is a page under /WebServer/assets. Prints the item's id.
	 */
	@Override
	public String command(StubServer server, String[] w) {
		if (!w[0].equals("product")) {
			return position(server, w);
		}
		State.Servant s = server.state.servants.get(w[1]);
		if (s == null) {
			return "no technician " + w[1];
		}
		long id = nextProduct++;
		s.info.addSvprds(Data.servant_product_info.newBuilder().setId(id).setUid(s.sr().getId()).setName(w[2])
				.setPrice(Float.parseFloat(w[3])).setPricingunit(0).setPricingbase(Integer.parseInt(w[4]))
				.setDesctxt("http://127.0.0.1:" + server.httpPort() + "/WebServer/assets/product" + id + ".html"));
		return String.valueOf(id);
	}

	/**
	 * position PHONE — the technician's position as kept: LON LAT and the area of the last upload;
	 * notified PHONE — the last notify count reported.
	 */
	private String position(StubServer server, String[] w) {
		if (!w[0].equals("position") && !w[0].equals("notified")) {
			return null;
		}
		State.Servant s = server.state.servants.get(w[1]);
		if (s == null) {
			return "no technician " + w[1];
		}
		String uid = s.sr().getId();
		return w[0].equals("notified") ? String.valueOf(notifyCounts.get(uid))
				: s.sr().getLon() + " " + s.sr().getLot() + " " + uploadedAreas.get(uid);
	}
}
