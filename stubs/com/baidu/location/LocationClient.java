// Stand-in for the Baidu Location SDK's LocationClient (a device location service), which no registry serves: takes the
// host's last known fix from android.location.LocationManager and names its city from the map stand-in's Gazetteer.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.Gazetteer;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /** 启动时定位一次，之后每 scanSpan 毫秒一次（scanSpan 不小于 1000 时），都在主线程交付。 */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Only a fix the platform has already cached is read; none is requested, unlike the
            // Baidu SDK, which runs its own positioning. On a host with no cached fix, no listener
            // is ever called.
            Location fix = lastKnownFix();
            if (fix != null) {
                String city = option.isNeedAddress ? Gazetteer.nearestCity(fix.getLatitude(), fix.getLongitude()) : null;
                BDLocation location = new BDLocation(city);
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(tick);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    /** 宿主最近一次的 GPS 定位，没有则网络定位；都没有（或无权限）为 null。 */
    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
