// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): GeoCoder.
// The places known are the configured device place and those of the server's records (see
// core.ConfiguredPlace):
// - geocode finds the first whose address contains the asked address;
// - reverseGeoCode answers the address of the nearest one within NEAR_METRES of the position.
// Anything else is answered RESULT_NOT_FOUND. Answers arrive on the main thread, after the call returns.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.ConfiguredPlace;

public class GeoCoder {
    /** How far from the configured position a point still counts as that place. */
    private static final double NEAR_METRES = 100d;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean geocode(final GeoCodeOption option) {
        String asked = option.mAddress == null ? "" : option.mAddress.trim();
        LatLng p = null;
        for (ConfiguredPlace.Place place : ConfiguredPlace.places()) {
            if (p == null && asked.length() > 0 && place.poi.address.contains(asked)) {
                p = place.poi.location;
            }
        }
        final GeoCodeResult result = new GeoCodeResult(option.mAddress, p);
        return mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetGeoCodeResult(result);
                }
            }
        });
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        ConfiguredPlace.Place near = null;
        double best = NEAR_METRES;
        for (ConfiguredPlace.Place place : ConfiguredPlace.places()) {
            double d = option.mLocation == null ? Double.MAX_VALUE : ConfiguredPlace.distance(place.poi.location, option.mLocation);
            if (d <= best && place.poi.address.length() > 0) {
                near = place;
                best = d;
            }
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.mLocation,
                near != null ? near.poi.address : null, near != null ? near.region : null);
        return mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
