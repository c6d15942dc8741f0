// Stand-in for the Baidu map SDK (com.baidu.mapapi.map, not served by any registry): BaiduMap, the
// controller of one MapView: what it shows (MapStatus), its overlays, info window, my-location dot
// and listeners. Status listeners hear every change, made by code or by dragging, on the main
// thread after the change.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MapStatus mStatus = new MapStatus(new LatLng(0, 0), 12f);
    final List<Overlay> mOverlays = new ArrayList<>();
    InfoWindow mInfoWindow;
    MyLocationData mLocationData;
    boolean mLocationEnabled;
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapStatusChangeListener mStatusListener;

    BaiduMap(MapView view) {
        mView = view;
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        mView.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlay.mMap = null;
        mOverlays.remove(overlay);
        mView.invalidate();
    }

    /** Removes every overlay and the info window. */
    public final void clear() {
        for (Overlay o : mOverlays) {
            o.mMap = null;
        }
        mOverlays.clear();
        hideInfoWindow();
        mView.invalidate();
    }

    public final void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        mInfoWindow = window;
        mView.showInfoWindow(window);
    }

    public final void hideInfoWindow() {
        if (mInfoWindow != null) {
            mView.hideInfoWindow(mInfoWindow);
            mInfoWindow = null;
        }
    }

    public final void setMyLocationEnabled(boolean enabled) {
        mLocationEnabled = enabled;
        mView.invalidate();
    }

    public final void setMyLocationData(MyLocationData data) {
        mLocationData = data;
        mView.invalidate();
    }

    public final MapStatus getMapStatus() {
        return mStatus;
    }

    public final void setMapStatus(MapStatusUpdate update) {
        final MapStatus status = mView.apply(mStatus, update);
        mStatus = status;
        mView.onStatusChanged();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStatusListener != null) {
                    mStatusListener.onMapStatusChangeStart(status);
                    mStatusListener.onMapStatusChange(status);
                    mStatusListener.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    /** Same as setMapStatus: this map does not animate. */
    public final void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    // ---- called by MapView for a drag by the user ----

    void dragStart() {
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChangeStart(mStatus);
        }
    }

    void dragTo(LatLng target) {
        mStatus = new MapStatus(target, mStatus.zoom);
        mView.onStatusChanged();
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChange(mStatus);
        }
    }

    void dragEnd() {
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChangeFinish(mStatus);
        }
    }

    /** A tap: the top-most marker under it, else the map itself. */
    void tap(Marker marker, LatLng point) {
        if (marker != null && mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        // A tap with no marker always goes to onMapClick here, and onMapPoiClick is never called.
        // In the Baidu SDK, taps on map POIs are reported through onMapPoiClick.
        if (marker == null && mMapClickListener != null) {
            mMapClickListener.onMapClick(point);
        }
    }
}
