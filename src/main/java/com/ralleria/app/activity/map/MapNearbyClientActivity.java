/*
 * Shows clients near the device's position as markers on a map and as a list below it, with an
 * info window for the chosen client. A location update through onLocationChanged centres the map
 * and starts a search within DEFAULT_DISTANCE kilometres; the options menu repeats the search at
 * another radius. The search goes to ClientApi through sendRequest, and mHandler passes the parsed
 * result to onLoadDataSuccess or onLoadDataFail, which refill the adapter, the count label and the
 * markers. mLocation, mRadius and mState carry the search between these calls. A tap on a list row
 * or on a marker goes to showInfoWindow, whose buttons open the client's detail page or a transit
 * route from curPoint.
 */
package com.ralleria.app.activity.map;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.selvivio.location.bean.MyLocation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.map.adapter.NearbyClientAdapter;
import com.ralleria.app.activity.map.overlay.ClientOverlay;
import com.ralleria.app.api.remote.ClientApi;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.entity.list.ClientViewList;
import com.ralleria.app.model.entity.view.ClientView;
import com.ralleria.app.path.ClientPath;
import com.ralleria.app.utils.StringUtils;

import java.util.List;

import org.apache.http.Header;

public class MapNearbyClientActivity extends BaseMapActivity implements RecycleBaseAdapter.OnItemClickListener {

    /**
     * mState is set to STATE_REFRESH before each request and back to STATE_NONE by
     * onLoadDataFinish; the load handlers keep the old rows only in STATE_LOADMORE.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESH = 1;
    private static final int STATE_LOADMORE = 2;
    private static final int DEFAULT_DISTANCE = 1;// 默认1公里

    @Bind(R.id.m_view_count)
    TextView mViewCount;
    @Bind(R.id.m_listview)
    RecyclerView mListview;

    private LinearLayoutManager mLayoutManager;
    private NearbyClientAdapter clientAdapter;

    private MyLocation mLocation;
    private LatLng curPoint;
    private int mState = STATE_NONE;
    /**
     * Search radius in kilometres, as sent to ClientApi and shown in the title.
     */
    private double mRadius;
    /**
     * Inflated once and reused for every info window; showInfoWindow rebinds its text and buttons
     * on each call.
     */
    private View mViewInfoWindow;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy() so the route-plan helper finishes its work for this
        // activity as it goes away.
        BaiduMapRoutePlan.finish(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.v3_activity_map_nearbyclient;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ButterKnife.bind(this);

        setActionBarTitle(R.string.main_menu_nearbyclient);
        initMapView();
        // A tap on empty map closes any open info window; POI taps return false, so they are not
        // handled here.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        mViewMap.setOnLocButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnLocClick();
            }
        });

        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListview.setLayoutManager(mLayoutManager);
        mListview.setHasFixedSize(true);
        mListview.setItemAnimator(new DefaultItemAnimator());

        clientAdapter = new NearbyClientAdapter(this);
        clientAdapter.setOnItemClickListener(this);
        mListview.setAdapter(clientAdapter);

        // Requests the first location fix as soon as the views are ready, so the first search runs
        // without a tap on the locate button.
        onBtnLocClick();
    }

    public void onBtnLocClick() {
        // Asks for a single location fix; onLocationChanged then runs a new search at
        // DEFAULT_DISTANCE.
        mainLocationManager.getBaiduLocationOnce(true);
    }

    @Override
    public void onItemClick(View view) {
        // Converts the clicked row view to its adapter position, so the click works on the item
        // and not on the view.
        int position = mListview.getChildPosition(view);
        onItemClick(view, position);
    }

    protected void onItemClick(View view, int position) {
        final ClientView item = clientAdapter.getItem(position);
        // A null item leaves the map unchanged.
        if (item != null) {
            LatLng point = new LatLng(item.getLatitude(), item.getLongitude());
            showInfoWindow(point, item);
            moveToWithAnimate(point);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_distance_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu ids give metres in their names and are passed on in kilometres, e.g.
        // distance_menu_3000 becomes changeRadius(3). Any other id goes to the superclass, and
        // true is returned only for the four radius items.
        switch (item.getItemId()) {
            case R.id.distance_menu_1000:
                changeRadius(1);
                break;
            case R.id.distance_menu_3000:
                changeRadius(3);
                break;
            case R.id.distance_menu_5000:
                changeRadius(5);
                break;
            case R.id.distance_menu_10000:
                changeRadius(10);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    private void addMarkers(List<ClientView> dataList) {
        // Clearing the map removes the old markers and any open info window before the new result
        // set is drawn.
        mBaiduMap.clear();
        ClientOverlay overlay = new MyClientOverlay(mBaiduMap);
        // The new overlay becomes the marker click listener, so marker taps reach
        // MyClientOverlay.onPoiClick for the current data only.
        mBaiduMap.setOnMarkerClickListener(overlay);
        overlay.setData(dataList);
        overlay.addToMap();
        // Zooms the map to fit every marker just added.
        overlay.zoomToSpan();
    }

    /**
     * 显示定位图示标题
     */
    private void showInfoWindow(LatLng p, final ClientView item) {
        if (mViewInfoWindow == null) {
            mViewInfoWindow = getLayoutInflater().inflate(R.layout.v3_infowindow_client, null);
        }

        // The distance is multiplied by 1000 before formatting, so 1.2 is passed as 1200; the
        // label reads as the name followed by that text in full-width brackets.
        String name = item.getName() + "（" + StringUtils.friendly_distince(item.getDistance()*1000) + "）";
        ((TextView) mViewInfoWindow.findViewById(R.id.text_item_name)).setText(name);
        ((TextView) mViewInfoWindow.findViewById(R.id.text_item_remark)).setText(item.getAddress());

        // The listeners are set again on each call, so both buttons act on the client shown last
        // and not on the first one.
        mViewInfoWindow.findViewById(R.id.btn_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClientPath.showClientTable(MapNearbyClientActivity.this, item.getId(), null);
            }
        });
        mViewInfoWindow.findViewById(R.id.btn_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng point = new LatLng(item.getLatitude(), item.getLongitude());
                // curPoint is null until onLocationChanged has had a non-null location.
                requestRoute(curPoint, "当前位置", point, item.getAddress());
            }
        });

        InfoWindow mInfoWindow = new InfoWindow(mViewInfoWindow, p, -47);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }


    /**
     * 调用百度地图导航客户端
     */
    private void requestNavigation(LatLng startPoint, String startName, LatLng endPoint, String endName) {
        NaviParaOption para = new NaviParaOption()
                .startPoint(startPoint)
                .endPoint(endPoint)
                .startName(startName)
                .endName(endName);
        try {
            // Opens the bike navigation of the installed map app; if that app cannot navigate, the
            // exception is only printed and the user sees nothing.
            BaiduMapNavigation.openBaiduMapBikeNavi(para, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用百度地图线路查询客户端
     */
    private void requestRoute(LatLng startPoint, String startName, LatLng endPoint, String endName) {
        Logger.d(startPoint + "|" + startName + "|" + endPoint + "|" + endName);
        RouteParaOption para = new RouteParaOption()
                .startPoint(startPoint)
                .endPoint(endPoint)
                .startName(startName)
                .endName(endName)
                .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
        try {
            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, this);
        } catch (Exception e) {
            Logger.e(e, "调用百度地图线路查询失败");
            AppContext.showToast("操作失败，请确保手机中安装了最新版百度地图");
        }
    }


    @Override
    public void onLocationChanged(MyLocation location) {
        super.onLocationChanged(location);

        // A null location changes nothing and starts no search.
        if (location != null) {
            mSearchCity = location.getmCity();
            curPoint = new LatLng(location.getmLatitude(), location.getmLongitude());
            mBaiduMap.setMyLocationEnabled(true);
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(location.getmLatitude())
                    .longitude(location.getmLongitude())
                    .accuracy(location.getmAccuracy())
                    .build();
            mBaiduMap.setMyLocationData(locData);
            moveTo(curPoint);
            clientAdapter.setLatLng(curPoint);

            // Each new fix resets the radius to DEFAULT_DISTANCE, replacing any radius picked from
            // the menu.
            getNearbyClient(location, DEFAULT_DISTANCE);
        }
    }

    @Override
    public void onLocationFail(String provider, String message) {
        super.onLocationFail(provider, message);
    }

    // -----------  api请求  ----------------------------------

    /**
     * 请求数据
     */
    private void getNearbyClient(MyLocation location, double radius) {
        // The location and radius are stored so that changeRadius can search again around the same
        // point.
        mState = STATE_REFRESH;
        mLocation = location;
        mRadius = radius;
        showWaitDialog();
        sendRequest();
    }

    /**
     * 改变距离
     */
    private void changeRadius(double radius) {
        // Nothing to search around until a location is known
        if (mLocation == null) {
            return;
        }
        mState = STATE_REFRESH;
        mRadius = radius;
        showWaitDialog();
        sendRequest();
    }

    private void sendRequest() {
        // mRadius is a double, so the title shows it with a decimal, e.g. changeRadius(3) gives "
        // - 3.0公里内".
        setActionBarTitle(getString(R.string.main_menu_nearbyclient) + " - " + mRadius + "公里内");
        // Needs mLocation to be set; getNearbyClient sets it and changeRadius returns early while
        // it is null.
        ClientApi.getNearbyClientList(mLocation.getmCoorType(), mLocation.getmLatitude(), mLocation.getmLongitude(), mRadius, mHandler);
    }

    private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBytes) {
            try {
                ClientViewList data = ClientViewList.parse(new String(responseBytes));
                // A null parse result is thrown here so it takes the same path as a parse
                // exception: the catch passes it to onFailure, which toasts its message.
                if (data == null) {
                    throw new RuntimeException(getString(R.string.error_view_load_error));
                }
                onLoadDataSuccess(data);
                onLoadDataFinish();
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(statusCode, headers, responseBytes, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBytes, Throwable error) {
            AppContext.showToastShort(error.getMessage());
            // onLoadDataFinish follows both the success path and the failure path, so mState is
            // always back to STATE_NONE after a response.
            onLoadDataFail();
            onLoadDataFinish();
        }
    };

    private void onLoadDataSuccess(ClientViewList data) {
        hideWaitDialog();
        List<ClientView> dataList = data.getList();
        // The list is cleared unless more rows are being loaded, so a new search replaces the old
        // rows and does not add to them.
        if (mState != STATE_LOADMORE) {
            clientAdapter.clear();
        }
        clientAdapter.addData(dataList);
        // The adapter's state depends on whether the result is empty.
        if (dataList.size() == 0) {
            clientAdapter.setState(3);
        } else {
            clientAdapter.setState(2);
        }
        // The count is that of the response just received, not the number of rows in the adapter.
        mViewCount.setText("共找到" + dataList.size() + "个结果");
        addMarkers(dataList);
    }

    private void onLoadDataFail() {
        hideWaitDialog();
        // On failure the list is cleared in the same way, so rows from an earlier radius are not
        // shown under the new title.
        if (mState != STATE_LOADMORE) {
            clientAdapter.clear();
        }
        clientAdapter.setState(5);
        mViewCount.setText("未找到结果");
    }

    private void onLoadDataFinish() {
        mState = STATE_NONE;
    }

    private class MyClientOverlay extends ClientOverlay {

        public MyClientOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            // Calls super first, then shows the same info window and animated move as a list tap.
            // It returns true so the tap counts as handled.
            super.onPoiClick(index);
            final ClientView item = getItem(index);
            if (item != null) {
                LatLng point = new LatLng(item.getLatitude(), item.getLongitude());
                showInfoWindow(point, item);
                moveToWithAnimate(point);
            }
            return true;
        }
    }

}
