// Stand-in for Baidu's LocationService wrapper (com.baidu.location.service): the device reports one fixed position.
package com.baidu.location.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

public class LocationService {
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;

    public LocationService(Context context) {
    }

    public boolean registerListener(BDAbstractLocationListener listener) {
        if (listener == null) return false;
        listeners.add(listener);
        return true;
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) listeners.remove(listener);
    }

    public LocationClientOption getDefaultLocationClientOption() {
        if (option == null) option = new LocationClientOption();
        return option;
    }

    /**
     * The option is kept but never read, so no option changes what is reported.
     */
    public boolean setLocationOption(LocationClientOption option) {
        this.option = option;
        return option != null;
    }

    public void start() {
        if (started) return;
        started = true;
        // There is one report per start(), on the main thread, and stop() before it runs cancels
        // it.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                BDLocation location = new BDLocation(39.9087, 116.3975, "中国", "0", "北京市", "131");
                for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
