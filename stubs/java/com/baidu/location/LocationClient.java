// Stand-in for the Baidu location SDK (not served, native): hands on to Android's LocationManager ("gps" when the
// option opens it, and "network") and delivers its fixes to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager mLocationManager;
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private final LocationListener mUpdateListener = location -> deliver(new BDLocation(location));
    private LocationClientOption mOption = new LocationClientOption();

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    /**
     * Asks for periodic fixes every scan span and delivers the last known fix, if any, at once.
     * Without location permission nothing is delivered.
     */
    public void start() {
        for (String provider : getProviders()) {
            try {
                mLocationManager.requestLocationUpdates(provider, mOption.scanSpan, 0, mUpdateListener,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                return;
            }
        }
        requestLocation();
    }

    /**
     * Delivers the last known fix on the main thread; nothing when there is none.
     */
    public void requestLocation() {
        BDLocation location = getLastKnownLocation();
        if (location != null) {
            new Handler(Looper.getMainLooper()).post(() -> deliver(location));
        }
    }

    /**
     * The newest last known fix of the providers, or null.
     */
    public BDLocation getLastKnownLocation() {
        Location best = null;
        for (String provider : getProviders()) {
            try {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                return null;
            }
        }
        return best == null ? null : new BDLocation(best);
    }

    private void deliver(BDLocation location) {
        for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private List<String> getProviders() {
        List<String> providers = new ArrayList<>();
        if (mOption.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.retainAll(mLocationManager.getAllProviders());
        return providers;
    }
}
