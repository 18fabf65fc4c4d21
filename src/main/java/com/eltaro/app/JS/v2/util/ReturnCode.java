/*
 * Integer codes a server reply can carry, such as success, session expiry or a wrong password;
 * ServentInfo.save treats only 1, SUCESS, as success.
 */
package com.eltaro.app.JS.v2.util;

public class ReturnCode {
    public static int ERROR = 0;
    public static int SUCESS = 1;
    public static int HUSER = 2;
    public static int NOTIME = 3;
    public static int FUCK = 4; 
    public static int SMSERROR = 5;
    public static int NOALLOW=6;//不允许
    public static int OLDNOT=7;//待确认

    public static int  SESSIONERROR = 8;//会话过期
    public static int  PWDERROR = 9;//密码错误
    public static int  SERVANTED  = 10;//服务人员已经抢单
    public static int  ADORDERTIME  = 11;//下单时间已过
    public static int  ORDERNOROBORED  = 12;
    public static int  ORDERCANLE = 13;
}
