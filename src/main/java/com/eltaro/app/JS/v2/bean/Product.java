/*
 * Plain holder for one product; imgUrl starts as an empty string rather than null.
 */
package com.eltaro.app.JS.v2.bean;

public class Product {
    public long pid;
    public long uid;
    public int baseUnit;
    public int ingUnit;
    public float price;
    public String descTxt;
    public String proName;
    public String imgUrl = "";
}
