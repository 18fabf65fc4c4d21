/*
 * Holds app-wide constants: message-type keys, channel names, redirect and scope strings, groups
 * of numeric order states, server and page addresses, and two shared lookup maps. The host, chat
 * and service addresses are read from JVM system properties, with built-in defaults, once when the
 * class loads. The order-state arrays agree with ContantsUtil.Order_state where they overlap: 4
 * (complete) is in STATE_FINISHED, 6 (pay) is in STATE_PAY, and 2 and 7 are in STATE_CANCEL.
 */
package com.eltaro.app.JS.v2.util;

import java.util.HashMap;

public class Constants {
	// 全局的消息类型
	public static final String MSG_CHAT_HANDLE = "HANLE_CHAT_MSG";
	/**
	 * These keys are matched as strings. The values keep their own spelling, so compare against
	 * the constants with equals rather than retyping the text.
	 */
	public static final String MSG_ORDER_HANDLE = "HANLE_ORDER_MSG";
	public static final String MSG_SYS_HANDLE = "HANLE_SYS_MSG";
	/**
	 * 网络连接失败
	 */
	public static final String ERR_TIP = "网络连接失败";
	/**
	 * 渠道名称
	 */
	public static final String[] App_CHANNEL = { "应用宝", "安卓市场", "百度手机助手", "搜狗", "示例官网" };

	/**
	 * ContantsUtil.APP_KEY holds the same value in a separate field, so changing one does not
	 * change the other.
	 */
	public static final String APP_KEY = "YOUR_APP_KEY"; // 应用的APP_KEY

	/**
	 * ContantsUtil.URL repeats this same address in a separate field.
	 */
	public static final String REDIRECT_URL = "http://web.spa-service.example/jishizhuce.html";// 应用的回调页
	public static final String REDIRECT_URL_FOR_CUSTOMER = "http://web.spa-service.example/to-project-order.html";

	/**
	 * 授权的权限范围
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	// 已经完成的订单类型
	public static final int[] STATE_FINISHED = { 4, 13, 17, 24 };
	// 被取消的订单
	public static final int[] STATE_CANCEL = { 2, 7, 9, 10, 16, 21, 26, 23, 25 };
	// 支付相关的订单
	public static final int[] STATE_PAY = { 6, 20, 11 };
	// 失效的订单
	public static final int[] STATE_EXPIRED = { 22 };
	// 服务器地址 (设置 js.host; 以下各地址同样各读一个系统属性, 缺省为原值)
	public static String HOST = System.getProperty("js.host", "https://app.spa-service.example:9001");

	/**
	 * 网页资源的根地址
	 */
	public static String HEAD = System.getProperty("js.head", "http://www.spa-portal.example:8091/WebServer");
	/**
	 * 消息服务器, 版本更新, 短链接, 城市列表, 订单状态名称, 上传文件, 路线导航的地址
	 */
	public static final String CHAT_HOST = System.getProperty("js.chat.host", "chat-server.example");
	/**
	 * Integer.getInteger falls back to 2000 both when js.chat.port is unset and when it is not a
	 * valid integer; for example, -Djs.chat.port=abc still yields 2000.
	 */
	public static final int CHAT_PORT = Integer.getInteger("js.chat.port", 2000);
	public static final String UPDATE_URL = System.getProperty("js.update.url", "http://store.app.example/newjsupdate.json");
	public static final String SHORT_URL_API = System.getProperty("js.shorturl.api", "http://dwz.cn/create.php");
	public static final String CITY_URL = System.getProperty("js.city.url", "http://www.service.example:8091/WebServer/jso?rcode=601");
	public static final String ORDER_STATE_URL = System.getProperty("js.orderstate.url", "http://files.example/orderstate.json");
	public static final String UPLOAD_URL = System.getProperty("js.upload.url", "http://uploads.example/");
	public static final String ROUTE_URL = System.getProperty("js.route.url", "http://api.map.baidu.com/direction");
	/**
	 * 定时更新地理位置的间隔, 毫秒 (设置 js.position.period)
	 */
	public static final long POSITION_PERIOD = Long.getLong("js.position.period", 60000);
	/**
	 * These five page URLs are concatenated from HEAD when the class loads. Assigning HEAD
	 * afterwards leaves them pointing at the old root.
	 */
	public static String INVITE_AWARD = HEAD + "/assets/invite_award.html";
	public static String WORK_AWARD = HEAD + "/assets/work_award.html";
	public static String PROTOCOL = HEAD + "/assets/protoco.html";
	public static String HELP = HEAD + "/assets/jishi_help.html";
	public static String ABOUT = HEAD + "/assets/js_about.html";

	public static final String TOKEN = "YOUR_UPLOAD_TOKEN";

	public static final int CHANNEL_NUM = 0;

	// 有效成交的状态
	public static final int[] EFFECTIVE_ORDER_STATE = { 4, 6, 11, 22, 7, 17, 16, 20, 26, 25, 13, 24 };

	/**
	 * This host is fixed here and does not read a system property, unlike CHAT_HOST.
	 */
	public static final String Socket_Host = "app.spa-service.example";

	/**
	 * Starts empty and is a single instance shared by the whole process. HashMap is
	 * unsynchronized, so writes from several threads need outside locking.
	 */
	public static HashMap<String, String> OrderTypeMap = new HashMap<String, String>();

	/**
	 * Same sharing rules as OrderTypeMap: it starts empty, is process-wide, and is unsynchronized.
	 */
	public static HashMap<String, Integer> cityMap = new HashMap<String, Integer>();
}
