/*
 * Lets the user pick a place on a Baidu map and return it to the caller. A one-shot location fix
 * centers the map, unless the intent supplied a bd09ll start location. An intent address can also
 * start a city search. Whenever the map settles on a new center, that point is reverse-geocoded
 * into curlocation and the address text. The action-bar search view feeds suggestion searches and
 * paged city POI searches into the list, and tapping a row marks and centers that POI. mState,
 * mType, mPageNum and the search fields are shared by the search starters, the scroll pager and
 * the result callbacks, and the confirm item returns curlocation.
 */
package com.ralleria.app.activity.map;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.selvivio.location.bean.MyLocation;
import com.selvivio.location.utils.StringUtils;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.map.adapter.PoiInfoAdapter;
import com.ralleria.app.activity.map.adapter.QuerySuggestionsAdapter;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.EnumManage;

import java.util.List;

/**
 * 位置选择
 */
public class MapLocPickActivity extends BaseMapActivity implements RecycleBaseAdapter.OnItemClickListener {
    public static final String BUNDLE_KEY_ADDRESS = "BUNDLE_KEY_ADDRESS";// 搜索城市
    public static final String BUNDLE_KEY_LOCATION = "BUNDLE_KEY_LOCATION";//初始位置
    public static final String BUNDLE_KEY_RESULT = "BUNDLE_KEY_RESULT";// 选取的位置

    //定位结果
    private boolean hasInit = false;
    /**
     * Last map center recorded; each finished map move is compared against it so the same center
     * is not reverse-geocoded twice.
     */
    private LatLng curPoint;
    /**
     * Location handed back on confirm; set from the intent's start location or from each
     * reverse-geocode result, and null until one of those succeeds.
     */
    private MyLocation curlocation;

    //搜索
    private String mSearchText;
    private SearchView mSearchView;
    private CursorAdapter suggestAdapter;
    /**
     * Starts empty; each suggestion reply replaces it with a new cursor that changeCursor swaps
     * into the adapter, closing the old one.
     */
    private MatrixCursor suggestCursor = new MatrixCursor(QuerySuggestionsAdapter.COLUMNS);
    @Bind(R.id.m_iv_location)
    ImageView mIvLocation;
    @Bind(R.id.m_tv_location)
    TextView mTvLocation;
    @Bind(R.id.m_listview)
    RecyclerView mListview;

    /**
     * Adapter states as this class uses them: 1 lets loadMore fetch another page, 2 marks the last
     * page, 3 is the empty or failed state, also set at start.
     */
    private PoiInfoAdapter poiInfoAdapter;
    //当前界面状态
    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESH = 1;
    private static final int STATE_LOADMORE = 2;
    /**
     * STATE_REFRESH makes the next result replace the list and STATE_LOADMORE makes it append;
     * onGetPoiSearchFinish resets to STATE_NONE, the only state in which paging proceeds.
     */
    private int mState = STATE_NONE;

    //搜索类型
    private static final int TYPE_NEARBY = 0;
    private static final int TYPE_CITY = 1;
    /**
     * Chooses which search loadMore repeats: around mSearchPoint or within mSearchCity.
     */
    private int mType = TYPE_NEARBY;

    private LinearLayoutManager mLayoutManager;
    /**
     * Only one pick marker exists at a time; showMarker removes the previous one first.
     */
    private Marker otherMarker;

    /**
     * Start location and city address read from the intent; they are consulted only on the first
     * location fix.
     */
    private MyLocation _location;
    private String _address;

    /**
     * These three flags return true because this screen relies on the POI, suggestion and geocode
     * callbacks below.
     */
    @Override
    public boolean isNeedPoiSearch() {
        return true;
    }

    @Override
    public boolean isNeedSuggestionSearch() {
        return true;
    }

    @Override
    public boolean isNeedGeoCoder() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.v3_activity_map_loc_pick;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Views must be bound before the list setup below touches mListview.
        ButterKnife.bind(this);
        setActionBarTitle(R.string.actionbar_title_map_location_pick);
        // Intent extras are read before the first location request, so _location and _address are
        // set when the first fix arrives.
        initIntent();
        initMapView();
        mViewMap.setOnLocButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新定位
                onBtnLocClick();
            }
        });
        // The scroll listener requests the next page as the user nears the end of the list.
        mListview.setOnScrollListener(mScrollListener);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListview.setLayoutManager(mLayoutManager);
        //实例化适配器
        mListview.setHasFixedSize(true);
        mListview.setItemAnimator(new DefaultItemAnimator());
        poiInfoAdapter = new PoiInfoAdapter();
        poiInfoAdapter.setOnItemClickListener(this);
        // Starting in state 3 keeps loadMore idle until a search result sets state 1.
        poiInfoAdapter.setState(3);
        mListview.setAdapter(poiInfoAdapter);
        // 初始定位
        onBtnLocClick();
    }

    private void initIntent() {
        // Each extra is read only when present, so a missing key leaves its field null.
        if (getIntent() != null) {
            if (getIntent().hasExtra(BUNDLE_KEY_ADDRESS)) {
                _address = this.getIntent().getStringExtra(BUNDLE_KEY_ADDRESS);
            }
            if (getIntent().hasExtra(BUNDLE_KEY_LOCATION)) {
                _location = getIntent().getParcelableExtra(BUNDLE_KEY_LOCATION);
            }
        }
    }

    private MenuItem mMenuSearch;
    private MenuItem mMenuSure;
    private MenuItem mMenuSearchView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_search_menu, menu);
        this.mMenuSearchView = menu.findItem(R.id.main_menu_searchview);
        mSearchView = (SearchView) MenuItemCompat.getActionView(mMenuSearchView);
        mSearchView.setQueryHint("搜索位置...");
        // The adapter starts on the current, empty cursor; suggestion replies swap in new cursors
        // later.
        suggestAdapter = new QuerySuggestionsAdapter(this, suggestCursor);
        mSearchView.setSuggestionsAdapter(suggestAdapter);

        mMenuSearch = menu.findItem(R.id.main_menu_search);
        mMenuSure = menu.findItem(R.id.main_menu_sure);
        // Expanding or collapsing the search item switches which menu items and whether the result
        // list are visible.
        MenuItemCompat.setOnActionExpandListener(mMenuSearchView, actionExpandListener);
        mSearchView.setOnQueryTextListener(queryTextListener);
        mSearchView.setOnSuggestionListener(suggestionListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean mResult = true;
        switch (item.getItemId()) {
            case R.id.main_menu_sure:
                // Confirming before any location is known does nothing and keeps the screen open.
                if (curlocation != null) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra(BUNDLE_KEY_RESULT, curlocation);
                    this.setResult(RESULT_OK, mIntent);
                    this.finish();
                }
                break;
            case R.id.main_menu_search:
                // Searches the text last typed, as tracked by onQueryTextChange; empty text does
                // nothing.
                searchByAddress(mSearchText);
                break;
            default:
                mResult = super.onOptionsItemSelected(item);
                break;
        }
        return mResult;
    }

    public void onBtnLocClick() {
        // Requests one fix; the answer arrives in onLocationChanged or onLocationFail.
        mainLocationManager.getBaiduLocationOnce(true);
    }

    @Override
    public void onItemClick(View itemView) {
        // The tapped row's adapter position is used to look up its PoiInfo.
        onItemClick(itemView, mListview.getChildPosition(itemView));
    }

    protected void onItemClick(View view, int position) {
        PoiInfo poiInfo = poiInfoAdapter.getItem(position);
        // A null item is ignored.
        if (poiInfo != null) {
            LatLng latLng = new LatLng(poiInfo.location.latitude, poiInfo.location.longitude);
            showMarker(latLng);
            // Marker and map center both move to the POI, and a move that settles on a new center
            // is reverse-geocoded via onMapStatusChangeFinish.
            moveToWithAnimate(latLng);
        }
    }

    /**
     * Accepts the location only when its coordinate type equals the bd09ll name; any other type
     * changes nothing and returns false, so the caller falls back to the device fix.
     */
    private boolean initLocation(MyLocation location) {
        boolean result = false;
        if (EnumManage.LocTypeEnum.bd09ll.name().equals(location.getmCoorType())) {
            curlocation = location;
            curPoint = new LatLng(location.getmLatitude(), location.getmLongitude());
            moveTo(curPoint);
            //显示地址
            mTvLocation.setText(location.getmAddress());
            result = true;
        }
        return result;
    }

    /**
     * Records the point even when null; a non-null point shows a loading text and starts a reverse
     * geocode whose result fills the address and curlocation.
     */
    private void onPointChanged(LatLng point) {
        curPoint = point;
        if (point != null) {
            mTvLocation.setText(R.string.loading);
            reverseGeoCode(point);
        }
    }

    private void showMarker(LatLng point) {
        if (otherMarker != null) {
            otherMarker.remove();
        }
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.map_icon_ar_tag);
        OverlayOptions option = new MarkerOptions()
                .animateType(MarkerOptions.MarkerAnimateType.grow)
                .position(point).icon(bitmap);
        // The cast holds because the options passed are MarkerOptions.
        otherMarker = (Marker) mBaiduMap.addOverlay(option);
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        super.onMapStatusChangeFinish(mapStatus);
        // The doubles are compared exactly, so only a center that differs from the recorded point
        // triggers a lookup; a move ending where onPointChanged already set curPoint is skipped.
        if (curPoint == null || curPoint.latitude != mapStatus.target.latitude || curPoint.longitude != mapStatus.target.longitude) {
            onPointChanged(mapStatus.target);
        }
    }

    @Override
    public void onLocationChanged(MyLocation location) {
        super.onLocationChanged(location);
        if (location != null) {
            // The fix's city becomes the scope for later city searches and suggestions.
            mSearchCity = location.getmCity();
            LatLng point = new LatLng(location.getmLatitude(), location.getmLongitude());
            mBaiduMap.setMyLocationEnabled(true);
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(location.getmLatitude())
                    .longitude(location.getmLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Only the first fix initialises. A bd09ll intent location keeps the map there, and
            // the device point is neither centered nor geocoded. With no intent location, a
            // non-empty intent address starts a city search. In that case, and when the intent
            // location is not bd09ll, the code falls through to center on the device point.
            if (!hasInit) {
                if (_location != null) {//位置选择初始化
                    if (initLocation(_location)) {
                        hasInit = true;
                        return;
                    }
                } else //城市选择初始化
                if (StringUtils.isNotEmpty(_address)) {
                    searchCity(_address);
                }
                hasInit = true;
            }
            // Every later fix, for example from the locate button, recenters on the device and
            // re-geocodes it.
            moveTo(point);
            onPointChanged(point);
        }
    }

    @Override
    public void onLocationFail(String provider, String errorMsg) {
        super.onLocationFail(provider, errorMsg);
    }

    //Actionbar
    private MenuItemCompat.OnActionExpandListener actionExpandListener = new MenuItemCompat.OnActionExpandListener() {
        // While searching, the search item shows and the confirm item and list are hidden;
        // collapsing restores them.
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            mMenuSearch.setVisible(true);
            mMenuSure.setVisible(false);
            mListview.setVisibility(View.GONE);
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            mMenuSearch.setVisible(false);
            mMenuSure.setVisible(true);
            mListview.setVisibility(View.VISIBLE);
            return true;
        }
    };

    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting collapses the search item and starts a city search for the query.
            searchByAddress(query);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Each non-empty change fires a suggestion search in the current city; empty text
            // leaves the previous suggestions in place.
            mSearchText = newText;
            if (StringUtils.isNotEmpty(newText)) {
                suggestionCitySearch(mSearchCity, newText);
            }
            return false;
        }
    };

    private SearchView.OnSuggestionListener suggestionListener = new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int position) {
            // Selecting or clicking a suggestion only copies its text into the box without
            // submitting; returning true stops the default handling.
            Cursor cursor = (Cursor) mSearchView.getSuggestionsAdapter().getItem(position);
            String feedName = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
            mSearchView.setQuery(feedName, false);
            return true;
        }

        @Override
        public boolean onSuggestionClick(int position) {
            Cursor cursor = (Cursor) mSearchView.getSuggestionsAdapter().getItem(position);
            String feedName = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
            mSearchView.setQuery(feedName, false);
            return true;
        }
    };

    private void searchByAddress(String query) {
        // An empty query does nothing; otherwise the keyboard is hidden and the item collapsed,
        // which shows the list again before the search starts.
        if (StringUtils.isNotEmpty(query)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            }
            mSearchView.clearFocus();
            MenuItemCompat.collapseActionView(mMenuSearchView);
            searchCity(query);
        }
    }

    /**
     * 搜索附近地址
     *
     * @param keyword
     */
    public void searchNearby(String keyword) {
        mType = TYPE_NEARBY;
        mState = STATE_REFRESH;
        mPageNum = 0;
        // The point is fixed at start, so later pages keep searching around it even if the map
        // moves.
        mSearchPoint = curPoint;
        mSearchAddress = keyword;
        showWaitDialog();
        poiNearbySearch(curPoint, mSearchAddress, mPageNum);
    }

    /**
     * 搜索城市地址
     *
     * @param keyword
     */
    public void searchCity(String keyword) {
        // Page 0 with STATE_REFRESH makes the first reply replace the list; mSearchCity comes from
        // the last fix or reverse geocode.
        mType = TYPE_CITY;
        mState = STATE_REFRESH;
        mPageNum = 0;
        mSearchAddress = keyword;
        setActionBarTitle("搜索 - " + keyword);
        showWaitDialog();
        poiCitySearch(mSearchCity, mSearchAddress, mPageNum);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Runs only when idle and the adapter is in state 1; for example, after a full page 0 of 3
        // pages, page 1 is requested with the same keyword and point or city.
        if ((mType == TYPE_NEARBY || mType == TYPE_CITY) && mState == STATE_NONE && poiInfoAdapter.getState() == 1) {
            mState = STATE_LOADMORE;
            mPageNum++;
            if (mType == TYPE_NEARBY) {//查询附近
                poiNearbySearch(mSearchPoint, mSearchAddress, mPageNum);
            } else if (mType == TYPE_CITY) {//查询城市
                poiCitySearch(mSearchCity, mSearchAddress, mPageNum);
            }
        }
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // With 20 items, reaching position 16 while scrolling down asks for the next page,
            // since 16 >= 20 - 4 and dy > 0.
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = mLayoutManager.getItemCount();
            //lastVisibleItem >= totalItemCount - 4 表示剩下4个item自动加载，各位自由选择
            // dy > 0 表示向下滑动
            if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                // An empty list or a request already in flight skips paging.
                if (mState == STATE_NONE && poiInfoAdapter != null && poiInfoAdapter.getDataSize() > 0) {
                    loadMore();
                }
            }
        }
    };

    @Override
    protected void onGetPoiSearchSuccess(PoiResult poiResult) {
        hideWaitDialog();
        List<PoiInfo> tmpList = poiResult.getAllPoi();
        // A refresh replaces the list, while a load-more page is appended.
        if (mState == STATE_REFRESH) { // 搜素状态
            poiInfoAdapter.clear();
        }
        poiInfoAdapter.addData(tmpList);
        // For example, a first page with 0 results gives state 3. A page of 7 gives 2. A page of
        // 10 that is the last page gives 2. Otherwise the state is 1. An empty page while
        // loading more gives 2 because its size is under 10.
        if (tmpList.size() == 0 && mState == STATE_REFRESH) {
            poiInfoAdapter.setState(3);
        } else {
            if (tmpList.size() < 10) {// 已经是最后一页
                poiInfoAdapter.setState(2);
            } else if (poiResult.getCurrentPageNum() + 1 == poiResult.getTotalPageNum()) {// 最后一页
                poiInfoAdapter.setState(2);
            } else {
                poiInfoAdapter.setState(1);
            }
        }
    }

    @Override
    protected void onGetPoiSearchFail() {
        hideWaitDialog();
        AppContext.showToast("地址搜索失败");
        // Failure on a refresh empties the list; on load-more the loaded rows stay, and state 3
        // stops further paging.
        if (mState == STATE_REFRESH) {
            poiInfoAdapter.clear();
        }
        poiInfoAdapter.setState(3);
    }

    @Override
    protected void onGetPoiSearchFinish() {
        // Returning to STATE_NONE re-enables loadMore and the scroll trigger.
        mState = STATE_NONE;
    }

    @Override
    protected void onSuggestionSearchSuccess(SuggestionResult suggestionResult) {
        // Each row holds the index and the suggestion key, in the column order of
        // QuerySuggestionsAdapter.COLUMNS.
        suggestCursor = new MatrixCursor(QuerySuggestionsAdapter.COLUMNS);
        for (int i = 0; i < suggestionResult.getAllSuggestions().size(); i++) {
            SuggestionResult.SuggestionInfo suggest = suggestionResult.getAllSuggestions().get(i);
            suggestCursor.addRow(new Object[]{i, suggest.key});
        }
        suggestAdapter.changeCursor(suggestCursor);
    }

    @Override
    protected void onSuggestionSearchFail() {
        // On failure an empty cursor replaces the old one, so stale suggestions disappear.
        suggestCursor = new MatrixCursor(QuerySuggestionsAdapter.COLUMNS);
        suggestAdapter.changeCursor(suggestCursor);
    }

    @Override
    protected void onGeoCodeSuccess(GeoCodeResult result) {
        super.onGeoCodeSuccess(result);
        // The geocoded point becomes the map center and is reverse-geocoded to refresh the
        // address.
        moveTo(result.getLocation());
        onPointChanged(result.getLocation());
    }

    @Override
    protected void onGeoCodeFail() {
        super.onGeoCodeFail();
        Toast.makeText(this, "地址转化坐标失败", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onReverseGeoCodeSuccess(ReverseGeoCodeResult reverseGeoCodeResult) {
        super.onReverseGeoCodeSuccess(reverseGeoCodeResult);
        // The returned city replaces mSearchCity, so city searches follow the area in view, and
        // the result becomes the location returned on confirm.
        mSearchCity = reverseGeoCodeResult.getAddressDetail().city;
        mTvLocation.setText(reverseGeoCodeResult.getAddress());
        curlocation = new MyLocation(reverseGeoCodeResult);
    }

    @Override
    protected void onReverseGeoCodeFail() {
        super.onReverseGeoCodeFail();
        Toast.makeText(this, "坐标转化地址失败", Toast.LENGTH_LONG).show();
        // On failure the last known location is restored, moving the map back and reshowing its
        // address, but only if it is in bd09ll.
        if (curlocation != null) {
            initLocation(curlocation);
        }
    }
}
