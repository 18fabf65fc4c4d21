// Stand-in for the Baidu location SDK: start() delivers a fix, then one each scan span of the
// option (as the SDK does for a span of 1000 ms or more); requestLocation() delivers one more. Each
// fix is the position that StandInPosition reads from its settings (system properties
// js.location.*) at that moment, handed to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** Accuracy reported with every fix, in metres. */
    private static final float RADIUS = 30f;

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;

    /** Delivers a fix and, while started with a scan span of 1000 ms or more, the next one a span later. */
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (option != null && option.getScanSpan() >= 1000) {
                mainHandler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        mainHandler.removeCallbacks(scan);
        mainHandler.post(scan);
    }

    /**
     * Delivers a fix even before start is called, whereas the SDK answers this request only for a
     * started client.
     */
    public void requestLocation() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        // Every fix reports the same 30 m radius, whereas the SDK reports the accuracy of each
        // fix.
        BDLocation location = new BDLocation(StandInPosition.lat(), StandInPosition.lon(), RADIUS,
                StandInPosition.city(), StandInPosition.addr());
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
