/*
 * Central Application object for a technician app: onCreate wires up crash handling, the Baidu map
 * SDK, the local database, the user DAO and a Baidu location client whose listener keeps the
 * shared lonlat object current. Other screens reach everything through static fields and methods
 * rather than through an instance. Location data flows from the listener into lonlat, then out to
 * the server through getServantInfo and updateLocation as protobuf messages prefixed with a
 * request code. onCreate must have run before any static helper here, since they all depend on
 * BASE_CONTEXT, mUserDao or lonlat being assigned there.
 */
package com.eltaro.app.JS.v2.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MyLocationData;
import com.eltaro.app.JS.v2.bean.Bank;
import com.eltaro.app.JS.v2.bean.LonLat;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.DBOpenHelper;
import com.eltaro.app.JS.v2.dao.LoginInfoDao;
import com.eltaro.app.JS.v2.dao.TokenDao;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.dao.VersionDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.CAUtil;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Timer;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;


/**
 * Holds app-wide state as public statics, so any class can read or overwrite it without
 * synchronization.
 */
public class BaseApplication extends Application{
	/**
	 * Assigned in onCreate; stays null until then, so static helpers that use it fail if called
	 * earlier.
	 */
	public static BaseApplication BASE_CONTEXT = null;
	private static UserDao mUserDao = null;
	public static User user = null;
	private static boolean mFirstIn = false;
	/**
	 * Empty until onCreate copies the stored user id from the UserDao; location and notify
	 * requests send whatever value it holds.
	 */
	public static String UID = "";
	public static String TOKEN = "";
	public static long checkID = 0;
	public static boolean isStartTimer = false;
	public static Timer timer;
	public static boolean isPaused = false;
	public static boolean isWorking = false;//判断当前技师是否接了单
	/**
	 * Starts at -1, meaning no order has been recorded yet.
	 */
	public static long workingOid = -1;//工作中的订单ID
	/**
	 * A set, so adding the same order id twice keeps one entry.
	 */
	public static HashSet<Long> mNotifyOrderIds = new HashSet<Long>();
	/**
	 * 存放地理位置的信息
	 */
	public static LonLat lonlat = null;
	/**
	 * 定时更新地理位置的Timer
	 */
	public static Timer updateLocaTimer;
	/**
	 * 银行卡信息
	 */
	public static Bank bank = null;
	public static String bankCard;
	/**
	 * 短链接
	 */
	public static String gk_shorturl;
	public static String js_shorturl;
	public static long lazy_order = 0;
	public static long add_time_order = 0;
	public static long advance_order = 0;
	/**
	 * 各类消息信息的数量
	 */
	public static int msgSize_order=0;
	public static int msgSize_msg=0;
	public static int msgSize=0;
	/**
	 * 网络类型
	 */
	public static int TYPE_NETWORK = 0;
	/**
	 * Values returned by getNetWorkType; TYPE_NETWORK stores one of them.
	 */
	public static final int NETWORKTYPE_INVALID = 0;
	public static final int NETWORKTYPE_WAP = 1;
	public static final int NETWORKTYPE_2G = 2;
	public static final int NETWORKTYPE_3G = 3;
	public static final int NETWORKTYPE_WIFI = 4;
	
	public static User getUser_2() {
		return user;
	}

	public static boolean isFirstIn() {
		return mFirstIn;
	}

	/**
	 * Sets the flag read by isFirstIn; it is not persisted and resets to false on each process
	 * start.
	 */
	public static void ComeIn(boolean in) {
		mFirstIn = in;
	}

	public static BaseApplication getMyBaseApplication() {
		return BASE_CONTEXT;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first, because the UserDao below is built from getMyBaseApplication, which
		// returns this field.
		BASE_CONTEXT = this;
		CrashHandler catchHandler = CrashHandler.getInstance();
		catchHandler.init(getApplicationContext());
		new CAUtil(getBaseContext());
		/**
		 * 初始化百度地图
		 */
		SDKInitializer.initialize(getApplicationContext()); 
		/**
		 * 初始化数据库
		 */
		new DBOpenHelper(BASE_CONTEXT);
		/**
		 * 初始化用户数据
		 */
		user = new User();
		lonlat = new LonLat();
		// Created before getUid runs on the next lines, since getUid delegates to this DAO.
		mUserDao = new UserDao(getMyBaseApplication());
		/**
		 * 获取用户ID
		 */
		UID = getUid();
		// Computed once at startup; nothing in this class refreshes it when connectivity changes.
		TYPE_NETWORK = getNetWorkType(getApplicationContext());
		
		//初始化百度定位
		mLocClient = new LocationClient(this);
		// myListener is an instance field initializer, so it already exists when onCreate
		// registers it.
		mLocClient.registerLocationListener(myListener); 
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);//是否打开gps选项
		option.setCoorType("bd09ll");//设置坐标系
		// 30000 ms, so the client asks for a new fix every 30 seconds and the listener fires on
		// that cadence.
		option.setScanSpan(30000);//设置发起定位请求的间隔时间
		option.setAddrType("all");//返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public static LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();


	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Copies the fix into the shared lonlat; getServantInfo and both updateLocation paths
			// read these fields afterwards.
			try {
				lonlat.Longi = location.getLongitude();
				lonlat.Lati = location.getLatitude();
				lonlat.city = location.getCity();
				lonlat.address = location.getAddrStr();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public static UserDao getUserDao() {

		return mUserDao;

	}
	/**
	 * Relies on mUserDao, so it only works after onCreate has run.
	 */
	public static boolean isLogined() {
		return mUserDao.isLogined();
	}
	private String getUid() {
		return mUserDao.getUid();
	}
	/**
	 * 获取到当前的地理位置的经纬度
	 */
	public static LonLat getLonLat(){
		return lonlat;
	}
	/**
	 * 获取当前App的版本号
	 */
	public static String getVersion(){
		// Builds a new DAO on each call instead of caching one.
		VersionDao dao = new VersionDao(getMyBaseApplication());
		return dao.findVersion();
	}
	/**
	 * 获取用户的登陆信息
	 */
	public static Map<String,String> getLoginInfo(){
		LoginInfoDao dao = new LoginInfoDao(getMyBaseApplication());
		return dao.findLoginInfo();
	}

	/**
	 * 获取服务者信息的实例
	 */
	public static Op.sc_servant_info servantInfo = null;
	/**
	 * 登录返回的用户信息
	 */
	public static Data.user_info userInfo = null;
	/**
	 * Logs in again with the saved phone and password plus the current coordinates to fetch the
	 * servant profile; the result lands in servantInfo asynchronously, so callers cannot read it
	 * right after this returns.
	 */
	public static void getServantInfo(){
		Map<String,String> map = getLoginInfo();
		// An empty map means no saved credentials, and nothing is sent.
		if (map.size()!=0){
			Op.cs_rq_login.Builder op = Op.cs_rq_login.newBuilder();
			Data.login_info.Builder login = Data.login_info.newBuilder();
			login.setPhone(map.get("phone"));
			login.setPwd(map.get("password"));
			Data.location_info.Builder lacationinfo = Data.location_info.newBuilder();
			lacationinfo.setEAngle(lonlat.Longi);
			lacationinfo.setNAngle(lonlat.Lati);
			login.setLocation(lacationinfo);
			op.setPbdata(login);
			// The serialized login is merged with the TECHNICIAN_LOGIN request code by byteMerger
			// before posting to the REG endpoint.
			byte[] resualt = op.build().toByteArray();
			/**
			 * 从服务器获取到当前用户的信息
			 */
			HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.TECHNICIAN_LOGIN, resualt), new HttpUtil.CallBack() {
				@Override
				public void err(ProBuf proBuf) {
					Toast.makeText(BASE_CONTEXT, "网络连接失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void callback(ProBuf proBuf) {
					// Any response that is not a login result leaves servantInfo unchanged.
					if(proBuf.getObj() instanceof Op.sc_loginrst){
						Op.sc_loginrst op = (Op.sc_loginrst) proBuf.getObj();
						servantInfo = op.getSinfo();
					}
				}
			});
		}
	}
	/**
	 * 随时随地地更新到服务器上的地理位置
	 */
	public static void updateLocation(){
		// Skips sending when either coordinate equals Double.MIN_VALUE.
		if(lonlat.Longi==Double.MIN_VALUE || lonlat.Lati==Double.MIN_VALUE){
			return;
		}
		//判断当前网络是否可用，如果不可用，就不更新
		ConnectivityManager mConnectivityManager = (ConnectivityManager) BASE_CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();   
		// Only an active network reported as unavailable stops the upload; when there is no active
		// network at all (null), the request is still attempted.
		if(mNetworkInfo != null) {  
			if (!mNetworkInfo.isAvailable()) {  
				return;
			}  
		} 
		/**
		 * 构造地理位置信息
		 */
		Data.location_info.Builder info = Data.location_info.newBuilder();
		info.setUid(UID);
		info.setEAngle(lonlat.Longi);
		info.setNAngle(lonlat.Lati);
		// Empty or null address and city are sent as empty strings rather than left unset.
		if (!TextUtils.isEmpty(lonlat.address)) {
			info.setArea(lonlat.address);
		}else {
			info.setArea("");
		}
		if (!TextUtils.isEmpty(lonlat.city)) {
			info.setCity(lonlat.city);
		}else {
			info.setCity("");
		}
		System.out.println("地理位置更新");
		byte[] res = info.build().toByteArray();
		// Failures are silent: err does nothing, and a non-1 return code is only printed.
		HttpUtil.request(ContantsUtil.SERVANT,"post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.USLAN, res), new HttpUtil.CallBack() {
			@Override
			public void err(ProBuf proBuf) {

			}
			@Override
			public void callback(ProBuf proBuf) {
				if(proBuf.getObj() instanceof Op.sc_code){
					Op.sc_code op = (Op.sc_code) proBuf.getObj();
					if (op.getReturncode().getReturncode()==1){
						System.out.println("更新地理位置成功");
					}else {
						System.out.println("更新地理位置失败:"+op.getReturncode().getReturncode());
					}
				}
			}
		});
	}

	/**
	 * 随时随地地更新到服务器上的地理位置
	 * @param longi 经度
	 * @param lati  纬度
	 * @param addr  地址
	 */
	public static void updateLocation(double longi,double lati,String addr){
		//判断当前网络是否可用，如果不可用，就不更新
		ConnectivityManager mConnectivityManager = (ConnectivityManager) BASE_CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();   
		if(mNetworkInfo != null) {  
			if (!mNetworkInfo.isAvailable()) {  
				return;
			}  
		} 

		/**
		 * 构造地理位置信息
		 */
		Data.location_info.Builder info = Data.location_info.newBuilder();
		info.setUid(UID);
		info.setEAngle(longi);
		info.setNAngle(lati);
		if (!TextUtils.isEmpty(addr)) {
			info.setArea(addr);
		}else {
			info.setArea("");
		}
			// City is always this fixed value here, regardless of the coordinates passed in.
			info.setCity("广州");
			System.out.println("地理位置更新");
			byte[] res = info.build().toByteArray();
			HttpUtil.request(ContantsUtil.SERVANT,"post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.USLAN, res), new HttpUtil.CallBack() {
				@Override
				public void err(ProBuf proBuf) {

				}
				@Override
				public void callback(ProBuf proBuf) {
					if(proBuf.getObj() instanceof Op.sc_code){
						Op.sc_code op = (Op.sc_code) proBuf.getObj();
						if (op.getReturncode().getReturncode()==1){
							System.out.println("更新地理位置成功");
						}else {
							System.out.println("更新地理位置失败:"+op.getReturncode().getReturncode());
						}

					}
				}
			});
	}
	/**
	 * 请求更新信息的次数
	 */
	public void updatenotify(int count){
		// Tells the server how many notification updates to record for the current UID; success is
		// return code 1, and anything else is only logged.
		Op.cs_getnotify.Builder op = Op.cs_getnotify.newBuilder();
		String id = UID;
		op.setUid(id);
		op.setUpdatenum(count);
		byte[] result = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.UPDATENOTIFY, result), new HttpUtil.CallBack() {
			@Override
			public void callback(ProBuf probuf) {
				if(probuf.getObj() instanceof Op.sc_code){
					Op.sc_code acode = (Op.sc_code) probuf.getObj();
					if (acode.getReturncode().getReturncode()==1) {
						Log.i("updateMsg","更新消息");
					}else {
						Log.e("updateMsg","更新消息失败 :"+acode.getReturncode().getReturncode());
					}
				}
			}
			@Override
			public void err(ProBuf proBuf) {

			}
		});
	}
	/**
	 * 获取到token
	 */
	public static String getToken() {
		// Reads the token from the local database on each call; the TOKEN field above is not
		// updated by this method.
		TokenDao dao = new TokenDao(BASE_CONTEXT);
		return dao.getToken();
	}
	/**
	 * 停止定时更新地理位置
	 */
	public static void stopTimer(){
		// Cancel does not null the field; a cancelled java.util.Timer rejects new tasks, so a new
		// Timer must be assigned before scheduling again.
		if(updateLocaTimer!=null){
			updateLocaTimer.cancel();
		}
	}
	
	/**
	 * 获取手机的网络类型
	 * @param context
	 * @return
	 */
	public static int getNetWorkType(Context context) {  
		// Starts at 0 (invalid), so a connected network that is neither WIFI nor MOBILE also
		// yields 0.
		int mNetWorkType = 0;  
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();  
		if(networkInfo!=null && networkInfo.isConnected()) {  
			String type = networkInfo.getTypeName();  
			// The type name is compared case-insensitively against WIFI and MOBILE.
			if(type.equalsIgnoreCase("WIFI")) {  
				mNetWorkType = NETWORKTYPE_WIFI;  
			} else if(type.equalsIgnoreCase("MOBILE")) {  
				final String proxyHost = Proxy.getDefaultHost();  
				// A mobile connection with a default proxy host counts as WAP (1); without one,
				// LTE gives 3G (3) and EDGE gives 2G (2).
				mNetWorkType = TextUtils.isEmpty(proxyHost)  
						? (isFastMobileNetwork(context) ? NETWORKTYPE_3G : NETWORKTYPE_2G)  
							: NETWORKTYPE_WAP;  
			}  
		} else {  
			mNetWorkType = NETWORKTYPE_INVALID;  
		}
		Log.i("network",""+mNetWorkType);
		return mNetWorkType;  
	}  
	/**
	 * 判断手机是什么网络
	 * @param context
	 * @return
	 */
	public static boolean isFastMobileNetwork(Context context) {  
		// Maps the radio type to fast or slow: the EVDO, HSPA-family, UMTS, EHRPD and LTE types
		// are fast; 1xRTT, CDMA, EDGE, GPRS and IDEN are slow.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		switch (telephonyManager.getNetworkType()) {  
		case TelephonyManager.NETWORK_TYPE_1xRTT:  
			return false; // ~ 50-100 kbps  
		case TelephonyManager.NETWORK_TYPE_CDMA:  
			return false; // ~ 14-64 kbps  
		case TelephonyManager.NETWORK_TYPE_EDGE:  
			return false; // ~ 50-100 kbps  
		case TelephonyManager.NETWORK_TYPE_EVDO_0:  
			return true; // ~ 400-1000 kbps  
		case TelephonyManager.NETWORK_TYPE_EVDO_A:  
			return true; // ~ 600-1400 kbps  
		case TelephonyManager.NETWORK_TYPE_GPRS:  
			return false; // ~ 100 kbps  
		case TelephonyManager.NETWORK_TYPE_HSDPA:  
			return true; // ~ 2-14 Mbps  
		case TelephonyManager.NETWORK_TYPE_HSPA:  
			return true; // ~ 700-1700 kbps  
		case TelephonyManager.NETWORK_TYPE_HSUPA:  
			return true; // ~ 1-23 Mbps  
		case TelephonyManager.NETWORK_TYPE_UMTS:  
			return true; // ~ 400-7000 kbps  
		case TelephonyManager.NETWORK_TYPE_EHRPD:  
			return true;  
		case TelephonyManager.NETWORK_TYPE_EVDO_B:  
			return true; // ~ 5 Mbps  
		case TelephonyManager.NETWORK_TYPE_HSPAP:  
			return true; // ~ 10-20 Mbps  
		case TelephonyManager.NETWORK_TYPE_IDEN:  
			return false; // ~25 kbps   
		case TelephonyManager.NETWORK_TYPE_LTE:  
			return true; // ~ 10+ Mbps  
		    case TelephonyManager.NETWORK_TYPE_UNKNOWN:  
			return false;  
		    // Unknown or unlisted radio types count as slow, so getNetWorkType reports them as 2G.
		    default:  
			return false;  
		}  
	} 

	
	
	
}
