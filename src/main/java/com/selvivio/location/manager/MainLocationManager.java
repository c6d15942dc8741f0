/*
 * A process-wide singleton, built by init with an Application, that runs Baidu location and relays
 * its results to registered listeners. Requests go through getLocation, which records the mode and
 * address flag and starts the Baidu manager; that manager reports back into this object's
 * MainLocationListener methods. Fixes are put into a cache of at most ten, newest first. Each
 * event becomes a Handler message, so listeners are called on the thread that built the instance.
 * init must run before getInstance, and listeners stay registered until they are removed by hand.
 */
package com.selvivio.location.manager;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selvivio.location.bean.MyLocation;
import com.selvivio.location.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class MainLocationManager implements MainLocationListener {

    /**
     * 定位方式：单次定位
     */
    public static final int MODEL_ONCE = 1;
    /**
     * 定位方式：连续自动定位
     */
    public static final int MODEL_AUTO = 2;

    private static final String TAG = "MainLocationManager";

    /**
     * The Handler's "what" codes, one for each relayed callback.
     */
    private static final int TYPE_LOCATION_CHANGED = 1;
    private static final int TYPE_LOCATION_FAIL = 2;
    private static final int TYPE_STATUS_CHANGED = 3;
    private static final int TYPE_PROVIDER_ENABLED = 4;
    private static final int TYPE_PROVIDER_DISABLED = 5;

    //当前定位方式
    private int curMode;
    //当前参数isNeedAddress
    private boolean curIsNeedAddress;

    /**
     * Static so that getInstance can check it; destroy leaves it set.
     */
    private static Application mContext;
    private static MainLocationManager instance;

    //供外部注册的位置变化监听器（需手工注销）
    private List<MainLocationListener> listListener;
    //位置集合（最多10个，最新的在前）
    private List<MyLocation> listLocation;
    //最近一次定位信息
    private MyLocation lastLocation;
    //位置变化：handler通知
    private Handler mHandler;

    //百度的定位类
    private static BaiduLocationManager mBaiduLocationManager;

    /**
     * 私有化构造方法
     */
    private MainLocationManager(Application context) {
        // Must be assigned before initBaiduLocation, which passes mContext to the Baidu manager.
        mContext = context;
        listLocation = new ArrayList<MyLocation>();
        listListener = new ArrayList<MainLocationListener>();
        // A Handler made with no Looper argument is bound to the Looper of the constructing
        // thread, so init needs a thread that has one, such as the main thread.
        mHandler = new MyHandler();
        initBaiduLocation();
    }

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //位置变化
                case TYPE_LOCATION_CHANGED:
                    // A location event with no listener stops all location, so fixes are not
                    // gathered when no one is listening.
                    if (listListener != null && listListener.size() > 0) {
                        // Loops over a copy, so a listener may unregister itself during the
                        // callback without a ConcurrentModificationException.
                        for (MainLocationListener listener : new ArrayList<MainLocationListener>(listListener)) {
                            // Sends lastLocation as it is when the message is handled. If the
                            // newest fix was not cached, this is the earlier fix.
                            listener.onLocationChanged(lastLocation);
                        }
                    } else {
                        //无监听器
                        stopLocationAll();
                    }
                    break;
                //定位失败
                case TYPE_LOCATION_FAIL:
                    if (listListener != null && listListener.size() > 0) {
                        for (MainLocationListener listener : new ArrayList<MainLocationListener>(listListener)) {
                            // The provider and message pair that onLocationFail packed.
                            String[] obj = (String[]) msg.obj;
                            listener.onLocationFail(obj[0], obj[1]);
                        }
                    }
                    // Location is stopped after a failure whether or not any listener was told.
                    stopLocationAll();
                    break;
                case TYPE_STATUS_CHANGED:
                    if (listListener != null && listListener.size() > 0) {
                        // The keys match those written in onStatusChanged; "extras" reads as null
                        // when no bundle was given.
                        Bundle b = (Bundle) msg.obj;
                        for (MainLocationListener listener : new ArrayList<MainLocationListener>(listListener)) {
                            listener.onStatusChanged(b.getString("provider"), b.getInt("status"), b.getBundle("extras"));
                        }
                    }
                    break;
                case TYPE_PROVIDER_ENABLED:
                    if (listListener != null && listListener.size() > 0) {
                        for (MainLocationListener listener : new ArrayList<MainLocationListener>(listListener)) {
                            listener.onProviderEnabled((String) msg.obj);
                        }
                    }
                    break;
                case TYPE_PROVIDER_DISABLED:
                    if (listListener != null && listListener.size() > 0) {
                        for (MainLocationListener listener : new ArrayList<MainLocationListener>(listListener)) {
                            listener.onProviderDisabled((String) msg.obj);
                        }
                    }
                    break;
            }
        }
    }

    public static void init(Application context) {
        // Calling init again replaces the instance. An existing static Baidu manager is destroyed
        // and recreated for the new instance.
        if (mBaiduLocationManager != null) {
            mBaiduLocationManager.destroy();
            mBaiduLocationManager = null;
        }
        // The new instance starts with an empty listener list and cache, so listeners from the old
        // one are dropped.
        instance = new MainLocationManager(context);
    }

    public static void destroy() {
        if (mBaiduLocationManager != null) {
            mBaiduLocationManager.destroy();
            mBaiduLocationManager = null;
        }
        if (instance != null) {
            // After this, getInstance fails its assertion until init runs again.
            instance = null;
        }

    }

    /**
     * 获取实例
     */
    public static MainLocationManager getInstance() {
        // JUnit's Assert throws an AssertionFailedError with this message when the value is null.
        Assert.assertNotNull("请先在AppContext中调用init()方法初始化", mContext);
        Assert.assertNotNull("请先在AppContext中调用init()方法初始化", instance);
        return instance;
    }

    /**
     * 注册监听器
     *
     * @param listener
     */
    public void registerListener(MainLocationListener listener) {
        // A listener that is already registered is not added twice.
        if (listListener != null && !listListener.contains(listener)) {
            listListener.add(listener);
        }
    }

    /**
     * 取消监听器
     *
     * @param listener
     */
    public void unregisterListener(MainLocationListener listener) {
        if (listListener != null && listListener.contains(listener)) {
            listListener.remove(listener);
        }
    }

    @Override
    public void onLocationChanged(MyLocation location) {
        Log.i(TAG, "onLocationChanged");
        // When an address is needed, every fix is cached. Otherwise only a fix that
        // isBetterLocation ranks above lastLocation is cached.
        if (curIsNeedAddress) {
            addLocation(location);
        } else {
            if (isBetterLocation(location, lastLocation)) {
                addLocation(location);
            }
        }
        // Sent even when the fix was rejected, so listeners get the previous lastLocation again.
        mHandler.sendEmptyMessage(TYPE_LOCATION_CHANGED);
    }

    @Override
    public void onLocationFail(String provider, String fail) {
        Log.i(TAG, "onLocationFail:" + provider);
        //有缓存则一律返回
        MyLocation cacheLocation = getCacheLocation();
        // A cached fix is reported as a normal change, so listeners do not see the failure and
        // location is not stopped on this path.
        if (cacheLocation != null) {
            Log.i(TAG, "onLocationFail:return cache");
            lastLocation = cacheLocation;
            mHandler.sendEmptyMessage(TYPE_LOCATION_CHANGED);
        } else {
            Log.i(TAG, "onLocationFail:no cache");
            Message msg = Message.obtain();
            msg.what = TYPE_LOCATION_FAIL;
            msg.obj = new String[]{provider, fail};
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle bundle) {
        Message msg = Message.obtain();
        msg.what = TYPE_STATUS_CHANGED;
        // Provider and status go into a new Bundle under the keys that the handler reads back.
        Bundle backBundle = new Bundle();
        backBundle.putString("provider", provider);
        backBundle.putInt("status", status);
        if (bundle != null) {
            backBundle.putBundle("extras", bundle);
        }
        msg.obj = backBundle;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Message msg = Message.obtain();
        msg.what = TYPE_PROVIDER_ENABLED;
        msg.obj = provider;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Message msg = Message.obtain();
        msg.what = TYPE_PROVIDER_DISABLED;
        msg.obj = provider;
        mHandler.sendMessage(msg);
    }

    /**
     * 初始化百度的定位管理类
     */
    public void initBaiduLocation() {
        // The field is static, so at most one Baidu manager exists. init destroys the old one
        // first, so the new manager is built with the new instance as its listener.
        if (mBaiduLocationManager == null) {
            mBaiduLocationManager = new BaiduLocationManager(mContext, this);
        }
    }

    /**
     * 开启百度定位（一次）
     *
     * @param isNeedAddress 是否需要绑定地址
     */
    public void getBaiduLocationOnce(boolean isNeedAddress) {
        // The interval of 0 is not passed on in once mode.
        getLocation("baidu", MODEL_ONCE, 0, isNeedAddress);
    }

    /**
     * 开启百度定位（自动）
     *
     * @param interval      自动刷新间隔毫秒
     * @param isNeedAddress 是否需要绑定地址
     */
    public void getBaiduLocationAuto(int interval, boolean isNeedAddress) {
        getLocation("baidu", MODEL_AUTO, interval, isNeedAddress);
    }

    /**
     * 开启百度定位（自动）
     *
     * @param interval 自动刷新间隔毫秒
     */
    public void getBaiduLocationAuto(int interval) {
        getLocation("baidu", MODEL_AUTO, interval, false);
    }

    /**
     * 停止百度定位
     */
    public void stopBaiduLocation() {
        stopLocation("baidu");
    }

    /**
     * 开启定位，并设定参数
     *
     * @param provider      百度：baidu
     * @param mode          开启定位方式
     * @param interval      自动刷新间隔
     * @param isNeedAddress 是否需要绑定地址
     */
    private void getLocation(String provider, int mode, int interval, boolean isNeedAddress) {
        Log.i(TAG, "getLocation:" + provider + "|" + mode + "|" + interval + "|" + isNeedAddress);
        // An empty provider returns before the mode or address flag is changed.
        if (!StringUtils.isNotEmpty(provider)) {
            return;
        }
        // Set before starting, because onLocationChanged and getCacheLocation read
        // curIsNeedAddress for the results of this request.
        curMode = mode;
        curIsNeedAddress = isNeedAddress;
        if ("baidu".equals(provider)) {
            //初始化类
            initBaiduLocation();
            //开启定位
            switch (mode) {
                // A mode other than MODEL_ONCE or MODEL_AUTO starts nothing.
                case MODEL_ONCE:
                    mBaiduLocationManager.getLocationOnce(isNeedAddress);
                    break;
                case MODEL_AUTO:
                    mBaiduLocationManager.getLocationAuto(interval, isNeedAddress);
                    break;
            }
        }
    }

    /**
     * 停止定位
     *
     * @param provider 百度
     */
    private void stopLocation(String provider) {
        Log.i(TAG, "stopLocation:" + provider);
        if (!StringUtils.isNotEmpty(provider)) {
            return;
        }
        // Only "baidu" is handled; any other provider name does nothing.
        if ("baidu".equals(provider)) {
            if (mBaiduLocationManager != null) {
                mBaiduLocationManager.stop();
            }
        }
    }

    /**
     * 暂停所有定位
     */
    private void stopLocationAll() {
        if (mBaiduLocationManager != null) {
            mBaiduLocationManager.stop();
        }
    }

    /***************
     * 定位缓存
     *****************/

    /**
     * 添加位置
     *
     * @param location
     */
    private void addLocation(MyLocation location) {
        lastLocation = location;
        // Keeps at most ten entries. With ten stored, the oldest at index 9 is dropped and the new
        // one goes to index 0, so the size stays 10.
        if (listLocation.size() == 10) {
            listLocation.remove(9);
        }
        listLocation.add(0, location);
    }

    /**
     * 获取最后一个定位信息
     *
     * @return
     */
    private MyLocation getLastLocation() {
        return lastLocation;
    }

    /**
     * 获取缓存中第一个定位信息
     * 不需要详细地址：第一个定位成功的地址信息
     * 需要详细地址：第一个有详细地址的定位信息
     *
     * @return 没有则返回null
     */
    private MyLocation getCacheLocation() {
        // With an address needed, the newest cached fix that has a non-empty address is used;
        // older fixes without an address are skipped. Without it, the newest fix is used.
        if (curIsNeedAddress) {
            for (MyLocation location : listLocation) {
                if (StringUtils.isNotEmpty(location.getmAddress())) {
                    return location;
                }
            }
            return null;
        } else {
            if (listLocation.size() > 0) {
                return listLocation.get(0);
            } else {
                return null;
            }
        }
    }

    /** 定时时间限制、定位精度范围 **/
    //5秒
    private static final int ENOUGH_TIME = 1000 * 5;
    //200米
    private static final int ENOUGH_ACCURACY = 200;

    /**
     * 判断是否是比较好的定位
     *
     * @param location
     * @param targetLocation
     * @return
     */
    public static boolean isBetterLocation(MyLocation location, MyLocation targetLocation) {
        // Worked cases: new time 8000 against old 1000 gives +7000, which is over 5000, so true.
        // Equal times with accuracy 50 against 100 give -50, so true. Accuracy 150 against 100 at
        // +2000 ms gives +50, which is within 200, so the newer time decides and the result is
        // true. Accuracy 400 against 100 gives +300, so false.
        if (location == null) {
            //如果新的为null，该位置肯定不是更新的
            return false;
        } else if (targetLocation == null) {
            //如果旧的为null，则该位置总是更新的
            return true;
        }

        //判断新位置的定位时间与旧位置定位时间拉开了比较多
        long timeDelta = location.getmTime() - targetLocation.getmTime();
        // A gap of more than five seconds decides the result by time alone, before accuracy is
        // checked.
        if (timeDelta > ENOUGH_TIME) {
            return true;
        } else if (timeDelta < -ENOUGH_TIME) {
            return false;
        }

        //判断新位置的定位精度是否比旧位置的精确（值越大越不精确）
        int accuracyDelta = (int) (location.getmAccuracy() - targetLocation.getmAccuracy());
        if (accuracyDelta < 0) {
            return true;
        } else if (accuracyDelta > ENOUGH_ACCURACY) {
            return false;
        }

        //精度相差在200米以内时，较新的定位更好
        return timeDelta > 0;
    }

    /**
     * 判断两个定位来源是否为同一个来源
     *
     * @param provider       现有provider
     * @param targetProvider 目标provider
     * @return
     */
    public static boolean isSameProvider(String provider, String targetProvider) {
        // The result is true only when both names pass StringUtils.isNotEmpty and are equal; in
        // every other case it is false.
        if (!StringUtils.isNotEmpty(provider)) {
            if (!StringUtils.isNotEmpty(targetProvider)) {
                return false;
            } else {
                return false;
            }
        } else {
            if (!StringUtils.isNotEmpty(targetProvider)) {
                return false;
            } else {
                return provider.equals(targetProvider);
            }
        }
    }

}
