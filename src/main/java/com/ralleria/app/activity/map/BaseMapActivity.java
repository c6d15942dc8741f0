package com.ralleria.app.activity.map;

import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.selvivio.location.bean.MyLocation;
import com.selvivio.location.manager.MainLocationListener;
import com.selvivio.location.manager.MainLocationManager;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.map.view.LocMapView;
import com.ralleria.app.base.v3.BaseActivity;

/**
 * Base of the map screens. It owns the map view and the device location listener, and, when a
 * subclass asks for them, place search, place-name suggestions and (reverse) geocoding. Results
 * come back through the protected on... hooks, which do nothing here.
 * <br/>Subclasses bind their views (this class's map view included) with ButterKnife in init, then
 * call initMapView().
 */
public abstract class BaseMapActivity extends BaseActivity implements MainLocationListener,
        BaiduMap.OnMapStatusChangeListener {

    /** Results per page of a place search. */
    private static final int PAGE_CAPACITY = 10;
    /** Radius of a nearby place search, in metres. */
    private static final int NEARBY_RADIUS = 1000;
    private static final float DEFAULT_ZOOM = 17f;

    @Bind(R.id.m_view_map)
    LocMapView mViewMap;

    protected BaiduMap mBaiduMap;
    protected MainLocationManager mainLocationManager;

    /** City that city searches and suggestions run in; subclasses keep it current. */
    protected String mSearchCity;
    /** Paging state of the running place search. */
    protected int mPageNum;
    protected LatLng mSearchPoint;
    protected String mSearchAddress;

    private PoiSearch mPoiSearch;
    private SuggestionSearch mSuggestionSearch;
    private GeoCoder mGeoCoder;

    public boolean isNeedPoiSearch() {
        return false;
    }

    public boolean isNeedSuggestionSearch() {
        return false;
    }

    public boolean isNeedGeoCoder() {
        return false;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mainLocationManager = MainLocationManager.getInstance();
        mainLocationManager.registerListener(this);

        if (isNeedPoiSearch()) {
            mPoiSearch = PoiSearch.newInstance();
            mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult poiResult) {
                    if (poiResult == null || poiResult.getAllPoi() == null) {
                        onGetPoiSearchFail();
                    } else {
                        onGetPoiSearchSuccess(poiResult);
                    }
                    onGetPoiSearchFinish();
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                }
            });
        }
        if (isNeedSuggestionSearch()) {
            mSuggestionSearch = SuggestionSearch.newInstance();
            mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
                @Override
                public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                    if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
                        onSuggestionSearchFail();
                    } else {
                        onSuggestionSearchSuccess(suggestionResult);
                    }
                }
            });
        }
        if (isNeedGeoCoder()) {
            mGeoCoder = GeoCoder.newInstance();
            mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                    if (geoCodeResult == null || geoCodeResult.getLocation() == null) {
                        onGeoCodeFail();
                    } else {
                        onGeoCodeSuccess(geoCodeResult);
                    }
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                    if (reverseGeoCodeResult == null || reverseGeoCodeResult.getAddress() == null) {
                        onReverseGeoCodeFail();
                    } else {
                        onReverseGeoCodeSuccess(reverseGeoCodeResult);
                    }
                }
            });
        }
    }

    /**
     * Takes the map from the bound map view. Must run after the views are bound.
     */
    protected void initMapView() {
        mBaiduMap = mViewMap.getMap();
        mBaiduMap.setOnMapStatusChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mViewMap != null) {
            mViewMap.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mViewMap != null) {
            mViewMap.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mainLocationManager != null) {
            mainLocationManager.unregisterListener(this);
        }
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
        }
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
        }
        if (mViewMap != null) {
            mViewMap.onDestroy();
        }
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /** Centres the map on the point at street zoom, without animation. */
    protected void moveTo(LatLng point) {
        if (point != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, DEFAULT_ZOOM));
        }
    }

    /** Pans the map to the point, keeping the zoom. */
    protected void moveToWithAnimate(LatLng point) {
        if (point != null) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
        }
    }

    /** Places matching the keyword around the point, one page of PAGE_CAPACITY. */
    protected void poiNearbySearch(LatLng point, String keyword, int pageNum) {
        if (mPoiSearch != null && point != null) {
            mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point).keyword(keyword)
                    .radius(NEARBY_RADIUS).pageNum(pageNum).pageCapacity(PAGE_CAPACITY));
        }
    }

    /** Places matching the keyword in the city, one page of PAGE_CAPACITY. */
    protected void poiCitySearch(String city, String keyword, int pageNum) {
        if (mPoiSearch != null) {
            mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword)
                    .pageNum(pageNum).pageCapacity(PAGE_CAPACITY));
        }
    }

    protected void suggestionCitySearch(String city, String keyword) {
        if (mSuggestionSearch != null) {
            mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().city(city).keyword(keyword));
        }
    }

    /** Looks up the address at the point; the answer comes to onReverseGeoCodeSuccess/Fail. */
    protected void reverseGeoCode(LatLng point) {
        if (mGeoCoder != null) {
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
        }
    }

    protected void onGetPoiSearchSuccess(PoiResult poiResult) {
    }

    protected void onGetPoiSearchFail() {
    }

    /** Runs after every place search answer, after the success or fail hook. */
    protected void onGetPoiSearchFinish() {
    }

    protected void onSuggestionSearchSuccess(SuggestionResult suggestionResult) {
    }

    protected void onSuggestionSearchFail() {
    }

    protected void onGeoCodeSuccess(GeoCodeResult result) {
    }

    protected void onGeoCodeFail() {
    }

    protected void onReverseGeoCodeSuccess(ReverseGeoCodeResult reverseGeoCodeResult) {
    }

    protected void onReverseGeoCodeFail() {
    }

    // ---- map status ----

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
    }

    // ---- device location ----

    @Override
    public void onLocationChanged(MyLocation location) {
    }

    /** Tells the user why no position could be found. */
    @Override
    public void onLocationFail(String provider, String message) {
        hideWaitDialog();
        AppContext.showToastShort(message != null && message.length() > 0 ? message : getString(R.string.map_location_fail));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
