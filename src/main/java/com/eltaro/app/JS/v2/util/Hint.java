/*
 * Maps numeric result codes to short Chinese toast messages. The public fields name the codes, but
 * hint switches on the bare literals 0 to 21. Reassigning a field therefore does not change which
 * message a given number shows, and callers must pass the numeric value.
 */
package com.eltaro.app.JS.v2.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示 例如错误 成功 ***提示信息***
 */

public class Hint {
	/**
	 * These fields are not final. Reassigning one affects code that reads it but not the cases in
	 * hint.
	 */
	public static int ERROR = 0;// 失败
	public static int SUCESS = 1;// 成功
	public static int HUSER = 2;// 用户名重复
	public static int NOTIME = 3;// 操作频繁
	public static int FUCK = 4;// 非法操作
	public static int SMSERROR = 5;// 验证码错误
	/**
	 * hint has no case 6, so NOALLOW falls to the default "未知异常" message.
	 */
	public static int NOALLOW = 6;// 不允许
	/**
	 * For 7, hint shows "修改密码错误" (password change failed).
	 */
	public static int OLDNOT = 7;// 原始密码错误
	public static int SESSIONERROR = 8;// 会话错误
	public static int PWDERROR = 9;// 密码错误
	public static int SERVANTED = 10;// 已经申请过认证技师

	public static int ADORDERTIME = 11;// 预定时间已经存在

	public static int ORDERNOROBORED = 12;// 订单不能再被抢

	public static int ORDERCANLE = 13;// 订单已经取消

	public static int ORDERNOTCANLE = 14;// 订单24小时内不能取消

	public static int ORDERNOTEXIT = 15;// 订单不存在

	public static int ORDERCANLESTART = 16;// 订单已经开始服务不能退单

	public static int COMMENTED = 17;// 已经评论过了该订单

	public static int REGAREADLY = 18;// 该手机号已注册

	public static int ORDERDATE = 19;// 设置的时间段有订单

	public static int NOTREIGSTER = 20;// 没有注册该账号

	public static int SMSSENDED = 21;// 短信已经发送

	/**
	 * mcontext is passed straight to Toast.makeText. The call must run on a thread with a Looper,
	 * normally the main thread.
	 */
	public static void hint(int state, Context mcontext) {
		switch (state) {
		case 0:
			Toast.makeText(mcontext, "失败", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(mcontext, "成功", Toast.LENGTH_SHORT).show();
			break;

		case 2:
			Toast.makeText(mcontext, "用户名重复", Toast.LENGTH_SHORT).show();
			break;

		case 3:
			Toast.makeText(mcontext, "操作频繁", Toast.LENGTH_SHORT).show();
			break;

		case 4:
			Toast.makeText(mcontext, "非法操作", Toast.LENGTH_SHORT).show();
			break;

		case 5:
			Toast.makeText(mcontext, "短信验证码错误", Toast.LENGTH_SHORT).show();
			break;

		case 7:
			Toast.makeText(mcontext, "修改密码错误", Toast.LENGTH_SHORT).show();
			break;

		case 8:
			Toast.makeText(mcontext, "会话错误", Toast.LENGTH_SHORT).show();
			break;

		case 9:
			Toast.makeText(mcontext, "密码错误", Toast.LENGTH_SHORT).show();
			break;

		case 10:

			Toast.makeText(mcontext, "已经申请过认证技师", Toast.LENGTH_SHORT).show();

			break;
		case 11:

			Toast.makeText(mcontext, "这个时段已经被预定了", Toast.LENGTH_SHORT).show();
			break;

		case 12:

			Toast.makeText(mcontext, "订单已经不能再被抢，满额了", Toast.LENGTH_SHORT).show();
			break;

		case 13:

			Toast.makeText(mcontext, "订单取消", Toast.LENGTH_SHORT).show();
			break;

		case 14:

			Toast.makeText(mcontext, "订单24小时内不允许取消", Toast.LENGTH_SHORT).show();
			break;
		case 15:

			Toast.makeText(mcontext, "订单不存在", Toast.LENGTH_SHORT).show();
			break;
		case 16:

			Toast.makeText(mcontext, "订单已经开始服务不能退订", Toast.LENGTH_SHORT).show();
			break;

		case 17:

			Toast.makeText(mcontext, "已经评论过了该订单", Toast.LENGTH_SHORT).show();
			break;

		case 18:

			Toast.makeText(mcontext, "该手机号已注册", Toast.LENGTH_SHORT).show();
			break;
		case 19:

			Toast.makeText(mcontext, "设置的时间段内有订单", Toast.LENGTH_SHORT).show();
			break;

		case 20:

			Toast.makeText(mcontext, "没有注册该账号", Toast.LENGTH_SHORT).show();
			break;

		case 21:

			Toast.makeText(mcontext, "验证码已经发送", Toast.LENGTH_SHORT).show();
			break;

		// Reached for 6, for negative values and for anything above 21; for example, hint(22, ctx)
		// shows "未知异常".
		default:
			Toast.makeText(mcontext, "未知异常", Toast.LENGTH_SHORT).show();
			break;
		}

	}
}
