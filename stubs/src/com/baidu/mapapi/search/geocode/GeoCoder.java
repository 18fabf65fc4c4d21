// Stand-in for the Baidu geocoder: every address geocodes to the position of the settings
// (system properties js.location.lat / js.location.lon), answered on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.StandInPosition;
import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final OnGetGeoCoderResultListener l = listener;
        if (l == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onGetGeoCodeResult(new GeoCodeResult(new LatLng(StandInPosition.lat(), StandInPosition.lon())));
            }
        });
        return true;
    }
}
