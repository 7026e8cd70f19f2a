/*
 * STAND-IN for the Baidu location SDK's client, com.baidu.location.LocationClient. The real SDK
 * is not served by any registry. The device's position is stood in by Android's own services:
 *
 * start() asks android.location.LocationManager for the last known location of the GPS, network
 * and passive providers and takes the newest one. It becomes a BDLocation (latitude, longitude,
 * locType TypeGpsLocation for GPS, else TypeNetWorkLocation), and android.location.Geocoder is
 * asked for its city (Address.getLocality(), else getSubAdminArea()) and one-line address (the
 * address lines joined by spaces); when the Geocoder gives nothing, city and address stay null.
 * Without any location (no provider has one, or location permission is missing) the listeners
 * get a BDLocation with locType TypeServerError, latitude/longitude Double.MIN_VALUE and a null
 * city.
 *
 * Every registered listener is called once per start(), on the main looper
 * (new Handler(Looper.getMainLooper()).post), so the fix arrives after start() has returned;
 * under Robolectric, idle the main looper. On API 33+ the Geocoder's asynchronous form is used
 * (Robolectric answers it at once); below 33 the Geocoder is asked on a worker thread.
 * stop() drops any fix not yet delivered.
 *
 * In Robolectric a test sets the location with
 * shadowOf(locationManager).setLastKnownLocation(provider, location) or simulateLocation(location).
 * Robolectric's Geocoder answers per instance (empty by default), so for a city a test makes a
 * Geocoder, fills it with shadowOf(geocoder).setFromLocation(addresses) and hands it over with
 * the TEST-ONLY hook LocationClient.setGeocoderForTest(geocoder) (null restores the default).
 *
 * Caller: cn.zaldarix.app.tools.LocationHelper (new LocationClient(Context),
 * registerLocationListener(BDLocationListener), start(), stop()).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static final String TAG = "LocationClient";
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER
    };

    /** Geocoder installed by a test; null means a new Geocoder(context) per request. */
    private static volatile Geocoder geocoderForTest;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    /** Counts start() calls; a fix is delivered only if no stop() came after its start(). */
    private volatile int request;
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /** Adds a listener; each listener is kept once. */
    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Requests one fix; see the top of this file. */
    public void start() {
        started = true;
        final int thisRequest = ++request;
        // Only the cached last-known positions are read, and no provider is asked for a fresh fix,
        // whereas the real client actively locates. A device with nothing cached therefore always
        // ends here in TypeServerError.
        Location last = newestLastKnownLocation();
        if (last == null) {
            BDLocation failed = new BDLocation();
            failed.setLocType(BDLocation.TypeServerError);
            deliver(failed, thisRequest);
            return;
        }
        final BDLocation fix = new BDLocation();
        // Latitude and longitude are Android's WGS-84 values, copied unchanged. The real SDK
        // returns coordinates converted to the coordinate system set in its option (GCJ-02 or
        // BD-09), so for the same spot in mainland China the two do not agree.
        fix.setLatitude(last.getLatitude());
        fix.setLongitude(last.getLongitude());
        fix.setLocType(LocationManager.GPS_PROVIDER.equals(last.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        // Here an address lookup runs on every start(). The real client fills city and address
        // only when its location option asks for them (setIsNeedAddress(true)), and it takes them
        // from its own service rather than from Android's Geocoder.
        geocodeThenDeliver(fix, thisRequest);
    }

    /** Stops the client: a fix not yet delivered is dropped. */
    public void stop() {
        started = false;
        request++;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * TEST-ONLY hook; the app's code never calls it. Every later start() asks this Geocoder for
     * the city and address instead of a new one; null restores the default.
     */
    public static void setGeocoderForTest(Geocoder geocoder) {
        geocoderForTest = geocoder;
    }

    private Location newestLastKnownLocation() {
        Object service = context.getSystemService(Context.LOCATION_SERVICE);
        if (!(service instanceof LocationManager)) {
            return null;
        }
        LocationManager manager = (LocationManager) service;
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission for " + provider);
                continue;
            } catch (IllegalArgumentException e) {
                // The device has no such provider.
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private void geocodeThenDeliver(final BDLocation fix, final int thisRequest) {
        Geocoder fromTest = geocoderForTest;
        if (fromTest == null && !Geocoder.isPresent()) {
            deliver(fix, thisRequest);
            return;
        }
        final Geocoder geocoder = fromTest != null ? fromTest : new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1,
                        new Geocoder.GeocodeListener() {
                            @Override
                            public void onGeocode(List<Address> addresses) {
                                applyAddress(fix, addresses);
                                deliver(fix, thisRequest);
                            }

                            @Override
                            public void onError(String errorMessage) {
                                Log.w(TAG, "geocoder: " + errorMessage);
                                deliver(fix, thisRequest);
                            }
                        });
            } catch (Exception e) {
                Log.w(TAG, "geocoder failed", e);
                deliver(fix, thisRequest);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            @SuppressWarnings("deprecation")
            public void run() {
                try {
                    applyAddress(fix, geocoder.getFromLocation(fix.getLatitude(),
                            fix.getLongitude(), 1));
                } catch (Exception e) {
                    Log.w(TAG, "geocoder failed", e);
                }
                deliver(fix, thisRequest);
            }
        }, "LocationClient-geocoder").start();
    }

    private static void applyAddress(BDLocation fix, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty() || addresses.get(0) == null) {
            return;
        }
        Address address = addresses.get(0);
        String city = address.getLocality();
        if (isEmpty(city)) {
            city = address.getSubAdminArea();
        }
        fix.setCity(isEmpty(city) ? null : city);

        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String part = address.getAddressLine(i);
            if (!isEmpty(part)) {
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(part);
            }
        }
        fix.setAddrStr(line.length() > 0 ? line.toString() : null);
    }

    private void deliver(final BDLocation location, final int thisRequest) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started || thisRequest != request) {
                    return;
                }
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
