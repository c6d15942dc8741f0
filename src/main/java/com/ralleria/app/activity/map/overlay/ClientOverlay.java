/*
 * Turns a list of clients into map markers and maps taps on them back to list positions.
 * getOverlayOptions builds one marker per client at its latitude and longitude, with the client's
 * list position stored under "index" in the marker's extra bundle. onMarkerClick reads that index
 * and passes it to onPoiClick, which a subclass overrides and can resolve with getItem. Markers
 * reflect the list given to setData at the time their options are built.
 */
package com.ralleria.app.activity.map.overlay;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.ralleria.app.R;
import com.ralleria.app.model.entity.view.ClientView;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户位置覆盖物
 */
public class ClientOverlay extends OverlayManager {

	private List<ClientView> dataList;

	public ClientOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	/**
	 * 设置POI数据
	 */
	public void setData(List<ClientView> list) {
		this.dataList = list;
	}

	/**
	 * 获取POI数据
	 */
	public List<ClientView> getData() {
		// Creates and keeps an empty list when none has been set, so callers always get a non-null
		// list.
		if (dataList == null) dataList = new ArrayList<>();
		return dataList;
	}

	/**
	 * 获取单个POI数据
	 */
	public ClientView getItem(int i){
		// A negative or too-large index gives null. Unlike getData, this method does not create
		// the list when none is set.
		return i >= 0 && dataList.size() > i ? dataList.get(i) : null;
	}

	@Override
	public final List<OverlayOptions> getOverlayOptions() {
		// Returns null rather than an empty list when no data has been set.
		if (dataList == null) return null;
		List<OverlayOptions> markerList = new ArrayList<>();
		for (int i = 0; i < dataList.size(); i++) {
			Bundle b = new Bundle();
			b.putInt("index", i);
			markerList.add(new MarkerOptions()
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_gcoding))
					.extraInfo(b).position(new LatLng(dataList.get(i).getLatitude(), dataList.get(i).getLongitude())));
		}
		return markerList;
	}

	/**
	 * 覆写此方法以改变默认行为
	 */
	public boolean onPoiClick(int index) {
		return false;
	}

	/**
	 * 覆写此方法以改变默认行为
	 */
	@Override
	public boolean onPolylineClick(Polyline polyline) {
		return false;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		// A marker without extra info counts as not handled. Otherwise the stored index decides
		// the result through onPoiClick.
		return marker.getExtraInfo() != null && onPoiClick(marker.getExtraInfo().getInt("index"));
	}

}
