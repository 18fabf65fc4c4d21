/*
 * Turns raw reply bytes into a ProBuf subclass chosen by a two-byte protocol number that
 * ProtoBufUtil.big_bytesToInt converts. executeDecode(byte[]) reads that number from bytes 0–1 and
 * passes the bytes from index 2 onward to the chosen decoder. executeByteForSocket reads it from
 * bytes 4–5 and passes the bytes from index 6 onward. Each call creates a fresh decoder, whose
 * executeDecode fills code, status, desc and obj, and that same instance is returned. Numbers that
 * match no branch give a ScCodeDto carrying status -20001 and a protocol-parse-error desc, without
 * any parsing.
 */
package com.eltaro.app.JS.v2.probuf;

import android.util.Log;

import com.eltaro.app.JS.v2.util.ContantsUtil.Request_Code;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

/**
 * 协议反序列化工厂类
 */

public class ProBufFactory {

    /**
     * 异常格式化
     */
    public ProBuf executeDecode(int status, String desc){
        // Wraps a caller-supplied status and text in a ScCodeDto without decoding anything.
        // Locally produced failures therefore reach callers in the same ProBuf type as decoded
        // replies.
        ScCodeDto dto=new ScCodeDto();
        dto.status=status;
        dto.desc=desc;
        return dto;
    }

    /**
     * 通过字节数组获取对象序列化
     */
    public ProBuf executeDecode(byte[] rsp_bytes){
        ProBuf obj;
        // A null or one-byte input does not throw here. parseProtocolNO returns -20001 and the
        // body becomes an empty array, so the input then goes to whichever branch matches that
        // value.
        int code=this.parseProtocolNO(rsp_bytes);
        System.out.println("解析号正常。");
        // The body is everything after the two header bytes. For example, a 5-byte reply gives a
        // 3-byte body copied from index 2.
        byte[] target_bbody=this.copyTargetByte(rsp_bytes);
        System.out.println("返回 code:"+code);
        // Each branch builds a new decoder, so status or desc from an earlier failed decode cannot
        // carry over. The return value of executeDecode is ignored because the decoders return the
        // same instance.
        if(code==Request_Code.ACTION_CODE){
            obj=new ScCodeDto();
            obj.executeDecode(code,target_bbody);

        }else if(code==Request_Code.GETUSERINFO){
            obj=new UserInfoDto();
            obj.executeDecode(code,target_bbody);

        }else if(code==Request_Code.REG_USER){
            obj=new Location();
            obj.executeDecode(code,target_bbody);

        }else if(code==Request_Code.SMS_CODE){
            obj=new MessageCode();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.REGISTER_TECH){
            obj=new RegisterCode();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.TECHNICIAN_LOGIN){
            obj=new LoginInfo();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.CANCLEORDER){
            obj=new CancelOrder();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.GETPAYOUTORDERS){
            obj=new GetPayOutOrders();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.REFUSEORDER){
            obj=new RefuseOrder();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.RECORDER){
            obj=new RecOrder();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.COMPLETEORDER){
            obj=new CompleteOrder();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.ROBORDER){
            obj=new RobOrder();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.SETWORKTIME){
            obj=new SetWorkTime();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.SETNOTWOKRTIME){
            obj=new SetNotWorkTime();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.GETCOMMENT){
            obj=new CsGetComments();
            obj.executeDecode(code,target_bbody);
        }
        else if(code==Request_Code.GETSERVANTWORKTIME){
            obj=new GetServantWorkTime();
            obj.executeDecode(code,target_bbody);
        }
        else if(code==Request_Code.GETROBERLIST){
            obj=new GetRoberList();
            obj.executeDecode(code,target_bbody);
        }
            else if(code==Request_Code.SENDFEEDBACK){

            obj=new SendFeedBack();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.PERSONAGE_INFO){
            obj=new SetServant();
            obj.executeDecode(code,target_bbody);
        }
        else if(code==Request_Code.GETUIDBILLS){
            obj=new GetUidbills();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.GETSEVWORDTIME){
            obj=new GetSevWorkTime();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.SETDEFWORKTIME){
            obj=new SetDefWorkTime();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.GETCURRWORKTIME){
            obj=new GetCurrWorkTime();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.GETTIMEORDERS){
            obj=new GetTimeOrders();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.GET_ORDER){
            obj=new GetOrderInfo();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.GETOLDORDERS){
            obj=new GetHistoryOrders();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.GETVERSION){
            obj=new GetVersion();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.UPDATENOTIFY){
            obj=new UpdateNotify();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.RECMONEYWAY){
            obj=new RecMoneyWay();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.UPWORKTIMES){
            obj=new UpWorkTimes();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.UPDATE_CARD){
            obj=new UpDateIds();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.UPDATENOTIFY){
            obj=new UpdateNotify();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.PERSON_AGE){
            obj=new PersonageInfo();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.NAME_SINGLE){
            obj=new IsUserName();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.NAME_SINGLE){
            obj=new SingleName();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.DELCURWKTIME){
            obj=new Delcurwktime();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.USLAN){
        obj=new Uslan();
        obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.STARTSERVANT){
        obj=new StartServant();
        obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.SENDCOMMENT){
            obj=new SendComment();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.GETREMSERVANT){
            obj=new GetRemServant();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.UP_PWD){
            obj=new UpdPwd();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.MONEY){
        obj=new Money();
        obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.UPDATE_MONEY){
            obj=new UpdMoney();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.GET_CASH_PAGE){
            obj=new GetCashPage();
            obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.GET_CASH){
        obj=new GetCash();
        obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.UPDATENOTIFY){
        obj=new UpdMoney();
        obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.GETACTS){
        obj=new GetActivityNotify();
        obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.LOGOUT){
        obj=new LoginOut();
        obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.GET_HISTORY_ORDER_BY_DAY){
        // GET_HISTORY_ORDER_BY_DAY reuses GetHistoryOrders, so its reply decodes into the same
        // type as the GETOLDORDERS reply.
        obj=new GetHistoryOrders();
        obj.executeDecode(code,target_bbody);
        }else if(code==47580){
            obj=new BillInfo();
         obj.executeDecode(code,target_bbody);
        }else if(code==Request_Code.GETORDER_STATE){
            obj=new OrderState();
            obj.executeDecode(code,target_bbody);
        }
        else{
            // The body is not parsed, and code is not assigned on this path. Only status and desc
            // mark the failure.
            obj=new ScCodeDto();
            obj.status=-20001;
            obj.desc="协议解析异常";
        }
        // Every path assigns obj, so the caller never receives null and should check status
        // instead.
        return obj;
    }
    /**
     * 通过字节数组获取对象序列化
     */
    public static ProBuf executeByteForSocket(byte[] rsp_bytes){
        ProBuf obj;
        // Socket frames carry a 6-byte header. Bytes 0–3 are neither read nor checked here; only
        // bytes 4–5 select the decoder.
        int code=ProBufFactory.parseProtocolForSocket(rsp_bytes);
        System.out.println("Result_CODE :"+code);
        byte[] target_bbody=ProBufFactory.copyTargetByteForSocket(rsp_bytes);
        // Reading length cannot throw, because copyTargetByteForSocket returns an empty array
        // rather than null for short or null input.
        System.out.println("TARGET_BYTE :"+target_bbody.length);
        // Socket protocol numbers are compared as literals, and each one maps to a single decoder.
        // Number 1003 shares LoginOut with the LOGOUT reply path.
        if(code==1005){
            obj=new HeartBeat();
            obj.executeDecode(code,target_bbody);
        }else if(code==1001){
            obj=new Login();
            obj.executeDecode(code,target_bbody);
        }else if(code==1006){
            obj=new ScMsg();
            obj.executeDecode(code,target_bbody);
        }else if(code==1002){
            obj=new Msgsc_notifymsg();
            obj.executeDecode(code,target_bbody);
        }else if(code==1004){
            obj=new MsgSc_notiflylist();
            obj.executeDecode(code,target_bbody);
        }else if(code==1003){
            obj=new LoginOut();
            obj.executeDecode(code,target_bbody);
        }else if(code==1007){
            obj=new ScServantAct();
            obj.executeDecode(code,target_bbody);
        }
        else{
            obj=new ScCodeDto();
            obj.status=-20001;
            obj.desc="协议解析异常";
        }
        return obj;
    }
    /**
     * 解析协议号
     */
    public int parseProtocolNO(byte[] rsp_byte){
        int code;
        // At least two bytes are needed to form the number. For example, a one-byte array is
        // logged as too short and gives -20001.
        if(rsp_byte!=null&&rsp_byte.length>=2){
            byte[] b = new byte[2];
            // Only the first two bytes are copied into a separate array, so big_bytesToInt sees
            // exactly the protocol-number field and not the body.
            System.arraycopy(rsp_byte,0,b,0,2);
            code= ProtoBufUtil.big_bytesToInt(b);
        }else{
            // The log message tells a null array apart from one that is too short, which both
            // produce the same -20001 result.
            Log.e("解析协议号异常",rsp_byte==null?"字节数组为空":"字节长度");
            code=-20001;
        }
        return code;
    }
    /**
     * 解析协议号
     */
    public static int parseProtocolForSocket(byte[] rsp_byte){
        int code;
        // 协议号位于第 4、5 字节
        if(rsp_byte!=null&&rsp_byte.length>=6){
            // A length of 6 is the minimum that contains index 5. For example, a 6-byte frame
            // takes its code from its last two bytes and has an empty body.
            byte[] b = new byte[2];
            System.arraycopy(rsp_byte,4,b,0,2);
            code= ProtoBufUtil.big_bytesToInt(b);
        }else{
            Log.e("解析协议号异常",rsp_byte==null?"字节数组为空":"字节长度");
            code=-20001;
        }
        return code;
    }

    /**
     * 截取有效包
     */
    public byte[] copyTargetByte(byte[] rsp_bytes){
        byte[] target_bbody;
        if(rsp_bytes!=null&&rsp_bytes.length>=2){
            // Exactly two bytes give a zero-length body. Protobuf parseFrom accepts empty input as
            // a default message, so such a reply decodes without setting the error status.
            target_bbody=new byte[rsp_bytes.length-2];
            System.arraycopy(rsp_bytes,2,target_bbody,0,target_bbody.length);
        }else{
            // A null or one-byte input yields an empty array, never null, so the decoders never
            // receive a null body.
            target_bbody=new byte[0];
        }
        return target_bbody;
    }
    /**
     * 截取有效包
     */
    public static byte[] copyTargetByteForSocket(byte[] rsp_bytes){
        byte[] target_bbody;
        // 包体从第 6 字节开始
        if(rsp_bytes!=null&&rsp_bytes.length>=6){
            // For example, a 10-byte frame gives a 4-byte body copied from index 6 onward.
            target_bbody=new byte[rsp_bytes.length-6];
            System.arraycopy(rsp_bytes,6,target_bbody,0,target_bbody.length);
        }else{
            target_bbody=new byte[0];
        }
        return target_bbody;
    }

    /**
     * 判断字节数组是否为空
     */
    public boolean isNullBody(byte[] bytes){
        // Returns true for both null and zero-length arrays, and false as soon as there is one
        // byte.
        boolean result=true;
        if(bytes!=null&&bytes.length>=1){
            result=false;
        }
        return result;
    }
}
