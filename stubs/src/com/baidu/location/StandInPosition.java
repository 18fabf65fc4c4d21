// Stand-in for the Baidu location SDK: the one position that location and geocoding hand out,
// read once from Java system properties (defaults: a point in 广州).
package com.baidu.location;

public final class StandInPosition {
    public static final double LON = Double.parseDouble(System.getProperty("js.location.lon", "113.330"));
    public static final double LAT = Double.parseDouble(System.getProperty("js.location.lat", "23.137"));
    public static final String CITY = System.getProperty("js.location.city", "广州市");
    public static final String ADDR = System.getProperty("js.location.addr", "广东省广州市天河区天河路");

    private StandInPosition() {
    }
}
