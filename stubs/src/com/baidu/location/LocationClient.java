// Stand-in for the Baidu location SDK: start() and requestLocation() each deliver the position
// of StandInPosition (system properties js.location.*) to the registered listeners on the main thread.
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

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        requestLocation();
    }

    public void requestLocation() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = new BDLocation(StandInPosition.LAT, StandInPosition.LON, RADIUS,
                        StandInPosition.CITY, StandInPosition.ADDR);
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
