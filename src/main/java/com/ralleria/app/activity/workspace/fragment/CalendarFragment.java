/*
 * Shows a month calendar whose dates are marked with events, plus a list of the events on the
 * selected day, for either all events or only those related to the user. Loading runs in two
 * stages: the base class's requestData sends the month range through sendRequestData, and fillUI
 * then marks the returned dates and loads the selected day's events. The day list comes from the
 * network or from a cache keyed by user, filter and day bounds. The month bounds, day bounds and
 * curDataType are shared state that every request and cache key reads, so they must be set before
 * a load starts.
 */
package com.ralleria.app.activity.workspace.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvivio.customwidget.calendarview.CalendarView;
import com.selvivio.customwidget.calendarview.OnCalendarViewListener;
import com.selvivio.customwidget.calendarview.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseDetailFragment;
import com.ralleria.app.activity.workspace.adapter.CalendarEventAdapter;
import com.ralleria.app.api.remote.OtherApi;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.base.v3.BaseActivity;
import com.ralleria.app.cache.CacheManager;
import com.ralleria.app.cache.ReadCacheTask;
import com.ralleria.app.cache.SaveCacheTask;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.CalendarEvent;
import com.ralleria.app.model.entity.DataListResult;
import com.ralleria.app.model.entity.list.CalendarEventList;
import com.ralleria.app.path.AnnouncementPath;
import com.ralleria.app.path.LinkmanPath;
import com.ralleria.app.path.MemorandumPath;
import com.ralleria.app.path.NegotiationPath;
import com.ralleria.app.path.ReservationPath;
import com.ralleria.app.utils.DateUtil;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class CalendarFragment extends BaseDetailFragment<DataListResult> implements OnCalendarViewListener,RecycleBaseAdapter.OnItemClickListener {

    private final static String TAG = "CalendarFragment";
    private static final String FORM_SCREEN = "calendar_screen";

    private CalendarView mCalendarView;
    private TextView mTvDate;
    private RecyclerView mListView;
    private Calendar curCalendar;
    /**
     * Bounds of the selected day in epoch milliseconds, start inclusive and end one day later; set
     * only by initDayData.
     */
    private long startTime, endTime;
    /**
     * Bounds of the displayed month in epoch milliseconds, from the first day at midnight to the
     * first day of the next month; set only by initMonthData.
     */
    private long month_startTime, month_endTime;
    private LinearLayoutManager mLayoutManager;
    /**
     * Filter sent with both the month request and the day request, and part of the day cache key,
     * so switching it changes which cached lists apply.
     */
    private int curDataType = CALENDAREVENT_LIST_DATATYPE;
    private CalendarEventAdapter eventAdapter;
    /**
     * At most one cache read is kept here so that it can be cancelled before a newer read starts
     * or when the fragment is destroyed.
     */
    private ReadCacheTask<CalendarEventList> mCalendarEventCacheTask;
    private final static int CALENDAREVENT_LIST_DATATYPE = 0X110;
    private final static int CALENDAREVENT_LIST_DATATYPE_ABOUTME = 0X111;
    private static final String CALENDAREVENT_CACHE_KEY = "calendarevent_";
    private static final String CALENDAREVENT_LIST_CACHE_KEY = CALENDAREVENT_CACHE_KEY + "list_";


    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_calendar;
    }
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mCalendarView = (CalendarView) view.findViewById(R.id.fragment_mfcalendar);
        mCalendarView.setOnCalendarViewListener(this);
        mCalendarView.setDate(Util.getCurrentDate());
        mTvDate=(TextView)view.findViewById(R.id.fragment_date);
        mListView=(RecyclerView)view.findViewById(R.id.fragment_recycleview);
        mLayoutManager=new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setHasFixedSize(true);
        mListView.setItemAnimator(new DefaultItemAnimator());
        eventAdapter=getListAdapter();
        eventAdapter.setOnItemClickListener(this);

        mListView.setAdapter(eventAdapter);
        // curCalendar must exist before initMonthData, which mutates it in place to set the month
        // bounds.
        curCalendar=Calendar.getInstance(Locale.getDefault());
        initMonthData(curCalendar.get(Calendar.YEAR),curCalendar.get(Calendar.MONTH));
    }
    @Override
    public void onDestroy() {
        // Cancelled before super so that a pending cache read does not push data into the list
        // after the fragment is gone.
        cancelCalendarEventReadCache();
        super.onDestroy();
    }
    private CalendarEventAdapter getListAdapter() {
        return new CalendarEventAdapter();
    }
    @Override
    public void onItemClick(View view) {
        // Resolves the clicked row's adapter position, then handles it in the private overload.
        onItemClick(view,mListView.getChildPosition(view));
    }

    private void onItemClick(View view,int position) {
        // The event is read from the tag on the row's name view rather than from the position. A
        // row with no tag or an empty type is ignored, the type is compared case-insensitively,
        // and an unrecognised type opens nothing.
        TextView tv=(TextView)view.findViewById(R.id.text_listitem_name);
        CalendarEvent event=(CalendarEvent)tv.getTag();
        if (event!=null&& StringUtils.isNotEmpty(event.getType())){
            if ("Announcement".equalsIgnoreCase(event.getType())){
                AnnouncementPath.showAnnouncementDetail(getActivity(),event.getId(),getViewLocation(view));
            }
            else if ("Memorandum".equalsIgnoreCase(event.getType())){
                MemorandumPath.showMemorandumDetail(getActivity(),event.getId(),getViewLocation(view));
            }
            else if ("Linkman".equalsIgnoreCase(event.getType())){
                LinkmanPath.showLinkmanDetail(getActivity(),event.getId(),getViewLocation(view));
            }
            else if ("Reservation".equalsIgnoreCase(event.getType())){
                ReservationPath.showReservationDetail(getActivity(),event.getId(),getViewLocation(view));
            }
            else if ("Negotiation".equalsIgnoreCase(event.getType())){
                NegotiationPath.showNegotiationDetail(getActivity(),event.getId(),getViewLocation(view));
            }
        }
    }

    @Override
    public void onDisplayedMonthChanged(int month, int year, String date) {
        // The month is reduced by one before it is used as a Calendar month field, which counts
        // from zero. Forcing a refresh then reloads the new month's dates, and fillUI in turn
        // reloads the selected day.
        initMonthData(year,month-1);
        requestData(true);
    }
    @Override
    public void onDateChanged(String date) {
        // Only the day list is reloaded here; the month markers stay as they are because the month
        // has not changed.
        refreshCalendarEvent(DateUtil.stringToDate(date,"yyyy-MM-dd"));
    }

    @Override
    public void onDateLongClick(String date) {
        MemorandumPath.showMemorandumInputNew(getActivity(),DateUtil.stringToDate(date,"yyyy-MM-dd"));
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CALENDAREVENT_CACHE_KEY;
    }

    @Override
    protected DataListResult parseData(String content) throws Exception {
        return DataListResult.parse(content);
    }

    @Override
    protected void sendRequestData() {
        // Fetches only the dates that have events within the month bounds; the events of a single
        // day are fetched separately by sendRequestCalendarEventData.
        OtherApi.getCalendarEventDateList(curDataType,month_startTime,month_endTime,mHandler);
    }

    @Override
    protected void fillUI() {
        // After the markers are drawn, the day list is reloaded for whatever date the calendar
        // currently has selected, which keeps the two views in step after each month load.
        mCalendarView.setEvents(entity.getDateList());
        refreshCalendarEvent(DateUtil.stringToDate(mCalendarView.getSelectedDate(),"yyyy-MM-dd"));
    }
    @Override
    public void onClick(View v) {
        v.getId();
    }
    public void getEventDataAll() {
        Logger.d("所有");
        // The filter is set before refresh so that the reload and its cache keys use the new
        // value.
        curDataType=CALENDAREVENT_LIST_DATATYPE;
        refresh();
    }
    public void getEventDataAboutme(){
        Logger.d("与我相关");
        curDataType=CALENDAREVENT_LIST_DATATYPE_ABOUTME;
        refresh();
    }

    private void initMonthData(int year,int month) {
        // Normalises to the first day at 00:00:00.000. For month 0, for example, the start is
        // midnight on January 1 and the end is midnight on February 1, so the range is half-open.
        // A clone is advanced so that curCalendar keeps the month start.
        curCalendar.set(year,month,1,0,0,0);
        curCalendar.set(Calendar.MILLISECOND,0);
        Calendar tempCal=(Calendar)curCalendar.clone();
        month_startTime=tempCal.getTime().getTime();
        tempCal.add(Calendar.MONTH,1);
        month_endTime=tempCal.getTime().getTime();
    }
    private void initDayData(Date date) {
        mTvDate.setText(DateUtil.dateToString(date,"EEE MM月dd日 "));
        // A clone is used so that curCalendar, and with it the month start, is not moved. Adding
        // Calendar.DATE rather than 24 hours gives the next calendar day even across a
        // daylight-saving change.
        Calendar tempCal=(Calendar)curCalendar.clone();
        tempCal.setTime(date);
        startTime=tempCal.getTime().getTime();
        tempCal.add(Calendar.DATE,1);
        endTime=tempCal.getTime().getTime();
    }
    private void refreshCalendarEvent(Date date) {
        initDayData(date);
        requestCalendarEventData(true);
    }

    private String getCalendarEventCacheKey() {
        // Covers user, filter, day bounds and page size, so two different days or filters never
        // share a cache entry. The same string is used to drop responses that arrive after the
        // selection has changed.
        return new StringBuffer(CALENDAREVENT_LIST_CACHE_KEY).append(AppContext.instance().getLoginUid()).append("_")
                .append(curDataType)
                .append("_").append(startTime)
                .append("_").append(endTime)
                .append("_").append(TDevice.getPageSize())
                .toString();
    }
    protected CalendarEventList parseCalendarEventData(String content) throws Exception{
        return CalendarEventList.parse(content);
    }
    protected void sendRequestCalendarEventData() {
        showWaitDialog();
        // The key is captured now and compared again when the response arrives; a mismatch means
        // the user has moved on and the response is discarded.
        final String requestKey = getCalendarEventCacheKey();
        OtherApi.getCalendarEventList(curDataType,0,"","","",startTime,endTime,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only the response for the day and filter still selected is handled.
                if (requestKey.equals(getCalendarEventCacheKey()))
                    mCalendarEventHandler.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (requestKey.equals(getCalendarEventCacheKey()))
                    mCalendarEventHandler.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }
    protected void requestCalendarEventData(boolean refresh) {
        String key = getCalendarEventCacheKey();
        // The network is used only when online and either nothing is cached for this key or a
        // refresh is forced. Offline, the cache is always read, even if it is empty.
        if (TDevice.hasInternet() && (!CacheManager.isReadDataCache(getActivity(), key) || refresh)) {
            sendRequestCalendarEventData();
        } else {
            readCalendarEventCacheData(key);
        }
    }
    protected AsyncHttpResponseHandler mCalendarEventHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A missing list, a missing result or a result that is not OK is turned into an
            // exception. The catch then routes it to onFailure, so every bad response shows an
            // error and falls back to the cache.
            try {
                CalendarEventList calendarEventList = parseCalendarEventData(new String(responseBody));

                if (calendarEventList == null)
                    throw new RuntimeException(getString(R.string.error_view_load_error));
                Result res = calendarEventList.getResult();
                if (res == null)
                    throw new RuntimeException(getString(R.string.error_view_load_error));
                if (res.OK()) {
                    // The list is shown before it is cached, and only OK results are ever saved.
                    executeOnLoadCalendarEventDataSuccess(calendarEventList);
                    saveCalendarEventCache(calendarEventList);
                } else {
                    throw new RuntimeException(res.getErrorMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(statusCode, headers, responseBody, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // After the error is reported, the cached list for the current selection is loaded if
            // one exists. If the cache read also fails, the error path runs a second time and the
            // list stays in error state 5.
            executeOnLoadCalendarEventDataError(error.getMessage());
            readCalendarEventCacheData(getCalendarEventCacheKey());
    }
    };
    private void readCalendarEventCacheData(String cacheKey) {
        // Any earlier read is cancelled first so that a slow read for an old day cannot overwrite
        // the list for the new one.
        cancelCalendarEventReadCache();
        mCalendarEventCacheTask = new CalendarEventCacheTask(getActivity());
        mCalendarEventCacheTask.setLoadDataSuccessListener(new ReadCacheTask.OnLoadDataSuccessListener<CalendarEventList>() {
            @Override
            public void executeOnLoadDataSuccess(CalendarEventList entity) {
                executeOnLoadCalendarEventDataSuccess(entity);
            }
        });
        mCalendarEventCacheTask.setLoadDataErrorListener(new ReadCacheTask.OnLoadDataErrorListener() {
            @Override
            public void executeOnLoadDataError(String error) {
                executeOnLoadCalendarEventDataError(error);
            }
        });
        mCalendarEventCacheTask.execute(cacheKey);
    }
    private void cancelCalendarEventReadCache() {
        if (mCalendarEventCacheTask != null) {
            mCalendarEventCacheTask.cancel(true);
            mCalendarEventCacheTask = null;
        }
    }
    protected void saveCalendarEventCache(CalendarEventList calendarEventList) {
        // The key is computed at save time from the current selection. Because onSuccess runs only
        // when the key still matches, the list is stored under the day it belongs to.
        new SaveCacheTask(getActivity(), calendarEventList, getCalendarEventCacheKey()).execute();
    }
    protected void executeOnLoadCalendarEventDataSuccess(CalendarEventList calendarEventList) {
        hideWaitDialog();
        List<CalendarEvent> dataList = calendarEventList.getList();
        // The list is cleared before the new data is added, so it only ever holds one day's
        // events.
        eventAdapter.clear();
        eventAdapter.addData(dataList);
        // 3: empty list, 2: no more data
        if (dataList.size() ==0)
            eventAdapter.setState(3);
        else
            eventAdapter.setState(2);
    }
    protected void executeOnLoadCalendarEventDataError(String error) {
        hideWaitDialog();
        // A toast is shown only while the fragment is attached to a BaseActivity; an empty message
        // falls back to the generic load error text.
        if(getActivity() instanceof BaseActivity) {
            if (StringUtils.isNotEmpty(error))
                AppContext.showToastShort(error);
            else
                AppContext.showToastShort(R.string.error_view_load_error);
        }
        // 5: load error
        eventAdapter.setState(5);
    }
    private class CalendarEventCacheTask extends ReadCacheTask<CalendarEventList> {

        public CalendarEventCacheTask(Context context) {
            super(context);
        }
    }


    @Override
    protected IntentFilter getDetailChangedIntentFilter() {
        // A saved memorandum, reservation or negotiation can change which dates carry events, so
        // these broadcasts are listened for.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralleria.app.FORM_MEMORANDUM");
        filter.addAction("com.ralleria.app.FORM_RESERVATION");
        filter.addAction("com.ralleria.app.FORM_NEGOTIATION");
        return filter;
    }
    @Override
    protected void onDetailChange(Context context, Intent intent) {
        // Each of the three actions triggers the same full month reload, which also refreshes the
        // selected day through fillUI.
        if ("com.ralleria.app.FORM_MEMORANDUM".equals(intent.getAction())) {
            requestData(true);
        } else if ("com.ralleria.app.FORM_RESERVATION".equals(intent.getAction())) {
            requestData(true);
        } else if ("com.ralleria.app.FORM_NEGOTIATION".equals(intent.getAction())) {
            requestData(true);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired: onResume starts the page under FORM_SCREEN and onPause ends it,
        // so each visible period is counted once.
        MobclickAgent.onPageStart(FORM_SCREEN);
        MobclickAgent.onResume(getActivity());
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
    }
}
