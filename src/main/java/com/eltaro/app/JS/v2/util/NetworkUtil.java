/*
 * Maps the active connection to one of ContantsUtil's network codes: none, Wi-Fi, other, or a
 * mobile generation picked from the radio subtype.
 */
package com.eltaro.app.JS.v2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态
 */
public class NetworkUtil {

    /**
     * 当前网络类型, ContantsUtil 中的网络状态码; notNetWork (0) 表示无网络
     */
    public static int checkNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as no network.
        if (info == null || !info.isConnected()) {
            return ContantsUtil.notNetWork;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return ContantsUtil.netWorkWifi;
        }
        // Any type other than Wi-Fi and mobile, ethernet for example, maps to otherNetWork.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return ContantsUtil.otherNetWork;
        }
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return ContantsUtil.netWork2g;
        case TelephonyManager.NETWORK_TYPE_LTE:
        case TelephonyManager.NETWORK_TYPE_NR:
            return ContantsUtil.netWork4g;
        // Every subtype not listed above, such as UMTS or HSPA, lands here, so unknown or newer
        // subtypes are reported as 3G.
        default:
            return ContantsUtil.netWork3g;
        }
    }
}
