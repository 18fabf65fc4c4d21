// Stand-in for the Baidu location SDK: the position that location and geocoding hand out, read
// from Java system properties each time it is asked for, so that the phone can move (defaults: a
// point in 广州).
package com.baidu.location;

public final class StandInPosition {
    public static double lon() {
        return Double.parseDouble(System.getProperty("js.location.lon", "113.330"));
    }

    public static double lat() {
        return Double.parseDouble(System.getProperty("js.location.lat", "23.137"));
    }

    public static String city() {
        return System.getProperty("js.location.city", "广州市");
    }

    public static String addr() {
        return System.getProperty("js.location.addr", "广东省广州市天河区天河路");
    }

    private StandInPosition() {
    }
}
