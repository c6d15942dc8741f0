// Stand-in for the location library's Baidu client, com.selvivio.location.manager.BaiduLocationManager,
// which wraps the Baidu location SDK (not served by any registry). Here the device fix comes from a
// setting instead of the SDK — JVM system properties:
//   location.latitude   latitude in degrees, taken as Baidu coordinates (coordinate type bd09ll)
//   location.longitude  longitude in degrees (bd09ll)
//   location.address    full address, e.g. 广东省深圳市南山区科技园科苑路15号 (optional); province,
//                       city and district are read from it when it is written the usual Chinese way
// A request is answered on the main thread, after the call returns, through the MainLocationListener
// given to the constructor (MainLocationManager): onLocationChanged with a fix (time = now,
// accuracy 0 m; address parts only when an address was asked for and one is set), or, when no
// latitude/longitude is set, onLocationFail("baidu", reason). Auto mode repeats every interval ms
// until stop().
package com.selvivio.location.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.ConfiguredPlace;
import com.selvivio.location.bean.MyLocation;

public class BaiduLocationManager extends BaseLocationManager {

    private static final String PROVIDER = "baidu";
    private static final String COOR_TYPE = "bd09ll";

    private final MainLocationListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mMode = MainLocationManager.MODEL_ONCE;
    private int mInterval;
    private boolean mIsNeedAddress;

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            // Auto mode books its next round first, so a stop() from a listener cancels it.
            if (mMode == MainLocationManager.MODEL_AUTO && mInterval > 0) {
                mHandler.postDelayed(this, mInterval);
            }
            LatLng p = ConfiguredPlace.location();
            if (p == null) {
                onLocationFail("未设置定位：缺少系统属性 location.latitude / location.longitude");
            } else {
                onLocationChanged(fix(p));
            }
        }
    };

    public BaiduLocationManager(Context context, MainLocationListener listener) {
        mListener = listener;
    }

    private MyLocation fix(LatLng p) {
        MyLocation location = new MyLocation();
        location.setmCoorType(COOR_TYPE);
        location.setmLatitude(p.latitude);
        location.setmLongitude(p.longitude);
        location.setmAccuracy(0f);
        location.setmTime(System.currentTimeMillis());
        String address = ConfiguredPlace.address();
        boolean hasAddress = mIsNeedAddress && address.length() > 0;
        location.setmHasAddress(hasAddress);
        if (hasAddress) {
            String[] region = ConfiguredPlace.region();
            location.setmProvince(region[0]);
            location.setmCity(region[1]);
            location.setmDistrict(region[2]);
            location.setmAddress(address);
        }
        return location;
    }

    /** One fix. */
    public void getLocationOnce(boolean isNeedAddress) {
        updateLocationOptions(MainLocationManager.MODEL_ONCE, isNeedAddress);
        start();
    }

    /** A fix now and then every interval ms until stop(). */
    public void getLocationAuto(int interval, boolean isNeedAddress) {
        mInterval = interval;
        updateLocationOptions(MainLocationManager.MODEL_AUTO, isNeedAddress);
        start();
    }

    private void start() {
        mHandler.removeCallbacks(mLocate);
        mHandler.post(mLocate);
    }

    @Override
    public void updateLocationOptions(int mode, boolean isNeedAddress) {
        mMode = mode;
        mIsNeedAddress = isNeedAddress;
    }

    public void stop() {
        mHandler.removeCallbacks(mLocate);
    }

    public void destroy() {
        stop();
    }

    @Override
    public void onLocationChanged(MyLocation location) {
        mListener.onLocationChanged(location);
    }

    @Override
    public void onLocationFail(String fail) {
        mListener.onLocationFail(PROVIDER, fail);
    }
}
