/*
 * Configures the Baidu statistics SDK from a Context. It sets the channel, the session timeout,
 * error-log capture, a delayed interval send strategy and logcat debug output.
 */
package com.eltaro.app.JS.v2.util;

import android.content.Context;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

/**
 * 百度统计集成
 */
public class BaiduCensus {

    /**
     * The channel is always App_CHANNEL[0], so every build reports the same channel name.
     */
    public static void initCensus(Context ctx) {
        // 设置渠道
        StatService.setAppChannel(ctx, Constants.App_CHANNEL[0], true);
        StatService.setSessionTimeOut(1);// 设置session timeout时间
        // 开启错误日志统计
        StatService.setOn(ctx, 1);

        // 设置日志发送策略
        StatService.setLogSenderDelayed(30);
        StatService.setSendLogStrategy(ctx, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);

        // 设置统计日志输出到logcat
        StatService.setDebugOn(true);
    }
}
