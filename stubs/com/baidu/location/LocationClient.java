// Stand-in for the outside Baidu location SDK: a device stand-in. start() and requestLocation()
// report, synchronously to each registered listener, the newest position Android's LocationManager
// already knows (last known fix over its providers, coordinates as Android gives them), or null
// when none is known or the permission is missing. It asks for no new fixes.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void start() {
        report();
    }

    /** Nothing runs between reports, so there is nothing to stop. */
    public void stop() {
    }

    public void requestLocation() {
        report();
    }

    private void report() {
        BDLocation location = lastKnown();
        List<BDLocationListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<BDLocationListener>(listeners);
        }
        for (BDLocationListener l : copy) {
            l.onReceiveLocation(location);
        }
    }

    private BDLocation lastKnown() {
        if (context == null) return null;
        Object service = context.getSystemService(Context.LOCATION_SERVICE);
        if (!(service instanceof LocationManager)) return null;
        LocationManager manager = (LocationManager) service;

        Set<String> providers = new LinkedHashSet<String>();
        try {
            List<String> enabled = manager.getProviders(true);
            if (enabled != null) providers.addAll(enabled);
        } catch (RuntimeException ignored) {
            // fall back to the fixed names below
        }
        providers.add(LocationManager.GPS_PROVIDER);
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.add(LocationManager.PASSIVE_PROVIDER);

        Location newest = null;
        for (String provider : providers) {
            Location fix;
            try {
                fix = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                fix = null;
            } catch (IllegalArgumentException e) {
                fix = null; // provider unknown on this device
            }
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        if (newest == null) return null;

        BDLocation location = new BDLocation();
        location.setLatitude(newest.getLatitude());
        location.setLongitude(newest.getLongitude());
        return location;
    }
}
