/*
 * Gives every ILocationManager callback an empty body, so a subclass overrides only the events it
 * needs.
 */
package com.selvivio.location.manager;

import android.os.Bundle;

import com.selvivio.location.bean.MyLocation;

public abstract class BaseLocationManager implements ILocationManager {

    @Override
    public void onLocationChanged(MyLocation location) {

    }

    @Override
    public void onLocationFail(String fail) {

    }

    @Override
    public void onStatusChanged(int status, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled() {

    }

    @Override
    public void onProviderDisabled() {

    }

    /**
     * Mode and address settings are ignored unless a subclass overrides this.
     */
    @Override
    public void updateLocationOptions(int mode, boolean isNeedAddress) {

    }

}
