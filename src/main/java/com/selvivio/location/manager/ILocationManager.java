package com.selvivio.location.manager;

import android.os.Bundle;

import com.selvivio.location.bean.MyLocation;

/**
 * Provider-side location callbacks that carry no provider name, plus a hook to change the locating
 * mode and whether an address is needed.
 */
public interface ILocationManager {
    /**
     * 位置变化
     */
    public void onLocationChanged(MyLocation location);

    /**
     * 定位失败
     *
     * @param fail
     */
    public void onLocationFail(String fail);

    /**
     * 定位状态改变
     *
     * @param status
     * @param bundle
     */
    public void onStatusChanged(int status, Bundle bundle);

    /**
     * 启用定位
     */
    public void onProviderEnabled();

    /**
     * 禁用定位
     */
    public void onProviderDisabled();

    /**
     * 更新定位配置参数
     *
     * @param mode
     * @param isNeedAddress
     */
    public void updateLocationOptions(int mode, boolean isNeedAddress);
}
