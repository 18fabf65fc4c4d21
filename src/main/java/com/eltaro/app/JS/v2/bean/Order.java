package com.eltaro.app.JS.v2.bean;

import java.io.Serializable;

public class Order implements Serializable {
    /**
     * Fixed version id, so Java serialization does not reject instances written before fields were
     * added or removed.
     */
    private static final long serialVersionUID = 1L;
    public long orderId;
    public int ordertimes;
    /**
     * 级别
     * 0标准服务
     * 1金牌技师
     * 2御用技师
     */
    public int type;
    /**
     * 客户id
     */
    public String uid;
    /**
     * 约钟表达式
     */
    public String desc;

    /**
     * 约钟开始时间
     */
    public int startHour;
    /**
     * 约钟结束时间
     */
    public int endHour;
    /**
     * 技师的id
     */
    public String fid;
    /**
     * 0：未预订 1.已预订（约钟成功） 2.加钟中 3.服务中 ，4订单完成（服务结束评价中），5已评论, 6：订单用户主动取消
     */
    public int state;
    /**
     * 0：非预约 1：预约 2：同房技师（该技师要与其他技师同房服务）
     */
    public int date;
    /**
     * 加钟价格
     */
    public float addprice;
    /**
     * 额外要求id
     */
    public long rid;

    public long regTime;

    public long startServiceTime = 0;

    public long serverServiceTime = 0;

    /**
     * Empty string by default, so readers get "" rather than null.
     */
    public String update_type_array = "";
}
