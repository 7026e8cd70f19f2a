/*
 * Wraps a Baidu LocationClient to get a single fix. start() registers a listener and starts the
 * client; the first result stops the client and goes to the LocationCallback. Each helper is bound
 * to the one callback given at construction.
 */
package cn.zaldarix.app.tools;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 一次定位: start() 后把定位结果交给 LocationCallback, 然后停止定位.
 * 定位失败的结果 (经纬度为 Double.MIN_VALUE) 同样交给 onLocationReceived; 没有结果时调用 onLocationFailed.
 */
public class LocationHelper {
    private final LocationClient client;
    private final LocationCallback callback;

    public interface LocationCallback {
        void onLocationReceived(BDLocation location);

        void onLocationFailed();
    }

    public LocationHelper(Context context, LocationCallback callback) {
        // Using the application context keeps the client from holding a reference to an Activity.
        this.client = new LocationClient(context.getApplicationContext());
        this.callback = callback;
    }

    public void start() {
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The client is stopped before the callback runs, so only this result is delivered
                // even if the callback takes time.
                client.stop();
                if (location == null) {
                    callback.onLocationFailed();
                } else {
                    callback.onLocationReceived(location);
                }
            }
        });
        client.start();
    }
}
