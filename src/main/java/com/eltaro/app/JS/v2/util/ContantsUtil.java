/*
 * Groups constants for client–server work: app keys, a user id, the protocol version and page
 * size, refresh flags, network-type codes, endpoint URLs under Constants.HOST, and nested classes
 * of request codes, order states and order types. The uid and refresh flags are plain static
 * fields shared across the process and keep their value until assigned again. The endpoint strings
 * are fixed when the class loads.
 */
package com.eltaro.app.JS.v2.util;

public class ContantsUtil {

	// 微信appID
	public static String WX_APP_ID = "YOUR_WX_APP_ID";

	/**
	 * Not final and separate from Constants.APP_KEY. Assigning it changes only this copy.
	 */
	public static String APP_KEY = "YOUR_APP_KEY"; // 应用的APP_KEY

	/**
	 * This is a boxed Long. Compare it with equals or longValue, because == between two Long
	 * objects compares references outside the small cached range.
	 */
	public static Long uid = 0l;
	/**
	 * 当前软件和服务器通讯的版本号
	 */
	public static final int currentVesion = 1;

	/**
	 * 每页条数
	 */
	public static final int page = 10;

	// 界面刷新标记
	public static boolean UPDATE_USER_INFP = false;
	/**
	 * Each flag starts false and stays set until something assigns it again. The fields are not
	 * volatile, so a write on one thread may not be visible on another without other
	 * synchronization.
	 */
	public static boolean UPDATE_ACT_MAIN = false;
	public static boolean DELETE_MEMBER = false;
	public static boolean UPDATE_GROUP = false;
	public static boolean UPDATE_GROUP_LIST = false;

	/**********网络状态码 Start***********/
	/**
	 * 无网络
	 */
	public static final int notNetWork = 0;
	/**
	 * 其他网络类型
	 */
	public static final int otherNetWork = 1;
	/**
	 * 2G网络
	 */
	public static final int netWork2g = 2;
	/**
	 * 3G网络
	 */
	public static final int netWork3g = 3;
	/**
	 * 4G网络
	 */
	public static final int netWork4g = 4;
	/**
	 * wifi网络
	 */
	public static final int netWorkWifi = 5;
	/**********网络状态码 End***********/

	public static final String HOST = Constants.HOST;

	/**
	 * The constructor is private, so the class is never instantiated and all members are used
	 * statically.
	 */
	private ContantsUtil() {
	}

	/**
	 * Built from HOST, which copied Constants.HOST when this class loaded. For example, with
	 * js.host unset, SES is the default host plus "/ses". Changing Constants.HOST later has no
	 * effect on these five endpoints.
	 */
	public static final String SES = HOST + "/ses";
	public static final String REG = HOST + "/reg";
	public static final String SERVANT = HOST + "/servant";
	public static final String ORDER = HOST + "/order";
	public static final String MSG = HOST + "/msg";

	/**
	 * Same string as Constants.REDIRECT_URL, kept in a separate field.
	 */
	public static final String URL = "http://web.spa-service.example/jishizhuce.html";

	public static class Config {
		/**
		 * As a compile-time constant, a branch tested on it is decided at compile time, so
		 * changing it requires a rebuild.
		 */
		public static final boolean DEVELOPER_MODE = false;
	}

	/**
	 * Numeric request codes. Five pairs of names share one value, and two equal values cannot both
	 * be case labels in the same switch, so only one name of each pair can be used there.
	 */
	public class Request_Code {
		/**
		 * 推送的消息数
		 */
		public static final int GET_MSG = 2986;

		/**
		 * 101, 102, 104, 106 and 107 sit in the same small range as the duplicated codes 103, 105
		 * and 108.
		 */
		public static final int REG_USER = 101;// 注册新用户

		public static final int GETVERSION = 3111;

		public static final int SMS_CODE = 102;// 短信验证码

		public static final int ACTION_CODE = 103;

		public static final int OP_RETURN = 104;

		public static final int UPD_PWD = 105;// 重置密码

		public static final int LOGIN = 106;

		public static final int RE_PWD = 107;

		public static final int LOGOUT = 108;// 退出登录

		/**
		 * Same value, 108, as LOGOUT.
		 */
		public static final int LOGIN_OUT = 108;

		public static final int GET_CASH = 1014;// 收入提现管理

		public static final int UPDATE_MONEY = 40960;// 保存收款账号

		public static final int TECHNICIAN_LOGIN = 20789;// 技师登录

		/**
		 * Same value, 103, as ACTION_CODE.
		 */
		public static final int TECHNICIAN_LOGOUT_INFO = 103;

		public static final int MONEY = 4474;// 查看余额

		public static final int PERSONAGE_INFO = 3709;// 完善个人信息

		public static final int USLAN = 5197;// 上传位置

		/**
		 * 认证技师
		 */
		public static final int REGISTER_TECH = 28848;
		/**
		 * 添加用户信息
		 */
		public static final int ADD_USER_INFO = 55432;

		public static final int NAME_SINGLE = 41755;// 查询用户名是否重复

		public static final int RECORDER = 3463;// 技师接单

		public static final int SNSSERVANT = 7298;// 分享

		public static final int GETCURRWORKTIME = 15296;// 获取当前工作时间

		public static final int SETWORKTIME = 12662;// 保存工作时间

		public static final int COMPLETEORDER = 36947;// 完成订单

		public static final int GETORDERS = 62784;// 获取订单列表

		public static final int GET_ORDER = 41780;// 获取订单信息

		/**
		 * Same value, 41780, as GET_ORDER.
		 */
		public static final int GETORDER = 41780;

		/**
		 * Same value, 2986, as GET_MSG.
		 */
		public static final int GETNOTIFYS = 2986;// 获取推送通知的信息

		public static final int CANCLEORDER = 52671;// 技师取消订单

		public static final int REFUSEORDER = 45824;// 技师拒绝订单

		public static final int UPWORKTIMES = 30131;// 更新工作时间

		/**
		 * 快捷订单
		 */
		public static final int QUICK_ORDER_INFO = 35025;

		/**
		 * 历史成交订单
		 */
		public static final int GET_HISTORY_ORDER_BY_DAY = 26665;

		public static final int GETORDER_STATE = 51731;// 获取订单的状态

		public static final int SUBMITORDERS = 15239;// 快速下单

		/**
		 * Same value, 105, as UPD_PWD.
		 */
		public static final int UP_PWD = 105;// 上传当前密码与原始密码校验

		public static final int SENDCOMMENT = 31937;// 发送评论

		public static final int ROBORDER = 43928;// 抢单

		public static final int GETCOMMENT = 9900;// 获取评论

		public static final int UPDATE_CARD = 30513;// 保存实名制图片

		public static final int SEND_MSG = 29109;// 推送消息到指定用户

		/**
		 * 收款方式
		 */
		public static final int RECMONEYWAY = 27615;

		/**
		 * 以天为单位获取历史订单
		 */
		public static final int GETOLDORDERS = 16136;

		/**
		 * 设置不工作的时间
		 */
		public static final int SETNOTWOKRTIME = 53140;

		/**
		 * 获取时间段内的订单
		 */
		public static final int GETTIMEORDERS = 24625;

		/**
		 * 技师提现页面
		 */
		public static final int GET_CASH_PAGE = 55464;

		public static final int PERSON_AGE = 24143;// 私人专属页面

		public static final int GETUSERINFO = 32472;

		public static final int CASERVANT = 47582;

		public static final int UPDATENOTIFY = 52188;

		/**
		 * 获取技师的历史成交订单
		 */
		public static final int GETPAYOUTORDERS = 4056;

		/**
		 * 获取已经申请的技师
		 */
		public static final int GETSERVANTS = 13095;

		/**
		 * 开始服务
		 */
		public static final int STARTSERVANT = 45901;

		public static final int GETREMSERVANT = 46924;

		/**
		 * 上传用户信息
		 */
		public static final int UPDATEUSER = 10696;

		/**
		 * 获取抢单信息
		 */
		public static final int GETROBERLIST = 50762;

		/**
		 * 获取历史工作时间
		 */
		public static final int GETSEVWORDTIME = 50324;

		/**
		 * 删除不能工作时间
		 */
		public static final int DELCURWKTIME = 10609;

		/**
		 * 设置默认工作时间
		 */
		public static final int SETDEFWORKTIME = 59214;

		/**
		 * 意见反馈
		 */
		public static final int SENDFEEDBACK = 6302;

		/**
		 * 获取与该用户的成交记录
		 */
		public static final int GETUIDBILLS = 6119;

		/**
		 * 获取活动信息
		 */
		public static final int GETACTS = 42523;

		/**
		 * 获取技师工作时间
		 */
		public static final int GETSERVANTWORKTIME = 53849;

	}

	// **---------------------------订单状态码 START-------------------------*//

	public class Order_state {

		/**
		 * 已接单
		 */
		public static final int TORDERRECIVE = 1;

		/**
		 * 已被技师拒绝
		 */
		public static final int TORDERDEFUSE = 2;

		/**
		 * 已抢单
		 */
		public static final int TORDERROBE = 3;

		/**
		 * 订单已完成
		 */
		public static final int TORDERCOMPLETE = 4;

		/**
		 * 新下单 即还没进行抢单
		 */
		public static final int TORDERNEW = 5;

		/**
		 * 订单支付
		 */
		public static final int TORDERPAY = 6;

		/**
		 * 订单取消
		 */
		public static final int TORDERCANLE = 7;

	}

	// **---------------------------订单类型码 START-------------------------*//

	public class Ordertype {

		/**
		 * 快捷下单
		 */
		public static final int QUICK = 1;

		/**
		 * 预约下单
		 */
		public static final int DIY = 2;

	}

	// **---------------------------订单类型码 END-------------------------*//

}
