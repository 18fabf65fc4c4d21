package stub.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/** The technician's own record: profile changes, position, notify count and the app version. */
class Profile implements StubServer.Area {

	/** The app type the technician app asks the version for. */
	static final int APP_TYPE = 9101;

	/** The last notify count each technician reported (52188), by uid. */
	final Map<String, Integer> notifyCounts = new HashMap<String, Integer>();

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
}
