package com.selvivio.location.manager;

import android.os.Bundle;

import com.selvivio.location.bean.MyLocation;

/**
 * Location callbacks tagged with a provider name. MainLocationManager implements this itself and
 * passes results on to its registered listeners.
 */
public interface MainLocationListener {
    /**
     * 位置变化
     *
     * @param location
     */
    public void onLocationChanged(MyLocation location);

    /**
     * 定位失败
     *
     * @param provider
     * @param fail
     */
    public void onLocationFail(String provider, String fail);

    /**
     * 定位状态改变
     *
     * @param provider
     * @param status
     * @param bundle
     */
    public void onStatusChanged(String provider, int status, Bundle bundle);

    /**
     * 启用定位
     *
     * @param provider
     */
    public void onProviderEnabled(String provider);

    /**
     * 禁用定位
     *
     * @param provider
     */
    public void onProviderDisabled(String provider);
}
