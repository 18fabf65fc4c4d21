/*
 * Plain holder for an address, its longitude and latitude as doubles, and a city name.
 */
package com.eltaro.app.JS.v2.bean;

/**
 * 功能描述： 获取经纬度
 */
public class LonLat {
    public String address;
    public double Longi;
    public double Lati;
    public String city;
}
