/*
 * Stand-in for Baidu's location SDK (com.baidu.location.LocationClient, not served by any registry; a
 * device). start() and requestLocation() on a started client deliver one fix to every registered
 * listener. The device's position is a setting: the system properties location.latitude and
 * location.longitude (degrees, 0 when unset), location.province, location.city and location.district
 * (unset parts come as null).
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Delivers a fix at once on the caller's thread, unlike the real SDK, which reports later from
     * its location service.
     */
    public void start() {
        started = true;
        deliver();
    }

    public void requestLocation() {
        if (started) {
            deliver();
        }
    }

    public void stop() {
        started = false;
    }

    private void deliver() {
        double latitude = Double.parseDouble(System.getProperty("location.latitude", "0"));
        double longitude = Double.parseDouble(System.getProperty("location.longitude", "0"));
        BDLocation location = option.isNeedAddress
                ? new BDLocation(latitude, longitude, System.getProperty("location.province"),
                        System.getProperty("location.city"), System.getProperty("location.district"))
                : new BDLocation(latitude, longitude, null, null, null);
        List<BDLocationListener> targets;
        synchronized (listeners) {
            // A copy: listeners may stop the client or register more while being called.
            targets = new ArrayList<BDLocationListener>(listeners);
        }
        for (BDLocationListener listener : targets) {
            listener.onReceiveLocation(location);
        }
    }
}
