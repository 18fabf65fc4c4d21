/*
 * Plain public-field holder for a sender uid, an order id and two int values, with no behaviour.
 */
package com.eltaro.app.JS.v2.bean;

public class AddTime {
    public String fromUid;
    public long orderId;
    public int optype;
    public int ordertimes;
}
