// Stand-in for the Baidu map SDK's GeoCoder (com.baidu.mapapi.search.geocode): answers a reverse geocode with an address and nearby places made from the point.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;

public class GeoCoder {
    private static final String[] STREETS = {"东长安街", "王府井大街", "东单北大街", "建国门内大街", "南河沿大街"};
    private static final String[] KINDS = {"大厦", "购物中心", "公园", "小区"};
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        if (destroyed || point == null) return false;
        // The answer is computed here rather than fetched as Baidu's GeoCoder does, then posted to
        // the main thread; destroy() before it runs drops it.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                result.location = point;
                result.address = "北京市东城区" + street(point);
                result.poiList = new ArrayList<>();
                for (int i = 0; i < KINDS.length; i++) {
                    PoiInfo poi = new PoiInfo();
                    // Four places lie at growing offsets north-west of the point, and the same
                    // point always gives the same places.
                    poi.location = new LatLng(point.latitude + 0.0006 * (i + 1), point.longitude - 0.0004 * (i + 1));
                    String street = street(poi.location);
                    poi.name = street.replaceAll("\\d+号$", "") + KINDS[i];
                    poi.address = "北京市东城区" + street;
                    result.poiList.add(poi);
                }
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** A street and house number that depend on where the point lies (about 50 m cells). */
    private static String street(LatLng p) {
        long cell = Math.round(p.latitude * 2000) * 31 + Math.round(p.longitude * 2000);
        return STREETS[(int) Math.floorMod(cell, (long) STREETS.length)] + (Math.floorMod(cell, 200L) + 1) + "号";
    }
}
