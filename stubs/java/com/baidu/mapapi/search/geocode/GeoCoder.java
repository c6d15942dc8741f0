// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): GeoCoder.
// The only place known is the configured device place (see core.ConfiguredPlace):
// - geocode finds it when its configured address contains the asked address;
// - reverseGeoCode answers its address for a position within NEAR_METRES of it.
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

    public boolean geocode(GeoCodeOption option) {
        String asked = option.mAddress == null ? "" : option.mAddress.trim();
        LatLng p = ConfiguredPlace.location();
        boolean found = p != null && asked.length() > 0 && ConfiguredPlace.addressMatches(asked);
        final GeoCodeResult result = new GeoCodeResult(option.mAddress, found ? p : null);
        return mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetGeoCodeResult(result);
                }
            }
        });
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng p = ConfiguredPlace.location();
        boolean found = p != null && option.mLocation != null && ConfiguredPlace.address().length() > 0
                && ConfiguredPlace.distance(p, option.mLocation) <= NEAR_METRES;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.mLocation,
                found ? ConfiguredPlace.address() : null, found ? ConfiguredPlace.region() : null);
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
