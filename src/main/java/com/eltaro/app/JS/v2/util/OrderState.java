/*
 * Plain holder pairing an order state code with its description and time.
 */
package com.eltaro.app.JS.v2.util;

public class   OrderState {
    public String desc;
    public int state;
    public String time;
}
