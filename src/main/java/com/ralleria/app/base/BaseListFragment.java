/*
 * Base list fragment that reads its display settings from the argument Bundle in onCreate, rejects
 * a missing or non-positive type, and stores the query conditions in protected fields for
 * subclasses. onCreateView then inflates the subclass layout, passes the host activity's intent to
 * initIntent, and calls initViews, so subclasses can rely on these fields being set before any
 * view work.
 */
package com.ralleria.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses must supply getLayoutRes and initViews, and may override initCustomArguments to read
 * extra keys.
 */
public abstract class BaseListFragment extends BaseTabFragment {
    /**
     * These are the keys expected in the argument Bundle. Only BUNDLE_KEY_DISPLAY_TYPE is
     * required; the others fall back to the defaults set in onCreate.
     */
    public static final String BUNDLE_KEY_DISPLAY_KEYID = "BUNDLE_KEY_DISPLAY_KEYID";
    public static final String BUNDLE_KEY_DISPLAY_PROPERTY = "BUNDLE_KEY_DISPLAY_PROPERTY";
    public static final String BUNDLE_KEY_DISPLAY_KEYWORD = "BUNDLE_KEY_DISPLAY_KEYWORD";
    public static final String BUNDLE_KEY_DISPLAY_STARTTIME = "BUNDLE_KEY_DISPLAY_STARTTIME";
    public static final String BUNDLE_KEY_DISPLAY_ENDTIME = "BUNDLE_KEY_DISPLAY_ENDTIME";
    public static final String BUNDLE_KEY_DISPLAY_OPERATE = "BUNDLE_KEY_DISPLAY_OPERATE";
    public static final String BUNDLE_KEY_DISPLAY_TYPE = "BUNDLE_KEY_DISPLAY_TYPE";


    /**
     * dataType:数据分类
     * curDataType当前数据分类，有初始分类和切换分类
     */
    protected int dataType;
    /**
     * After onCreate, curDataType starts equal to dataType.
     */
    protected int curDataType;
    /**
     * 操作类型
     */
    protected int operateType;
    /**
     * 查询条件
     */
    protected String keyId, property, keyword;

    /**
     * Both times stay 0 when their keys are absent.
     */
    protected long startTime, endTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Defaults are assigned first, so every optional key that is missing leaves a known value:
        // 0 or an empty string.
        dataType = 0;
        curDataType = 0;
        operateType = 0;
        keyId = "";
        property = "";
        keyword = "";
        startTime = 0;
        endTime = 0;
        // With no arguments set via setArguments, creation fails at once with a
        // NullPointerException.
        if (bundle == null) {
            throw new NullPointerException("未设置初始化参数");
        }
        if (!bundle.containsKey(BUNDLE_KEY_DISPLAY_TYPE)) {
            throw new NullPointerException("未设置初始化参数[dataType]");
        }
        // A present key whose value is 0 or negative is rejected, for example 0 or -1.
        // Bundle.getInt also returns the default 0 when the stored value is not an int, so that
        // case is rejected too.
        dataType = bundle.getInt(BUNDLE_KEY_DISPLAY_TYPE, 0);
        if (dataType <= 0) {
            throw new NullPointerException("初始化参数[dataType]异常：" + dataType);
        }
        curDataType = dataType;
        if (bundle.containsKey(BUNDLE_KEY_DISPLAY_OPERATE)) {
            operateType = bundle.getInt(BUNDLE_KEY_DISPLAY_OPERATE, 0);
        }
        if (bundle.containsKey(BUNDLE_KEY_DISPLAY_KEYID)) {
            // getString returns null if the key was stored with a null value, so keyId can end up
            // null despite the "" default. The same holds for property and keyword.
            keyId = bundle.getString(BUNDLE_KEY_DISPLAY_KEYID);
        }
        if (bundle.containsKey(BUNDLE_KEY_DISPLAY_PROPERTY)) {
            property = bundle.getString(BUNDLE_KEY_DISPLAY_PROPERTY);
        }
        if (bundle.containsKey(BUNDLE_KEY_DISPLAY_KEYWORD)) {
            keyword = bundle.getString(BUNDLE_KEY_DISPLAY_KEYWORD);
        }
        if (bundle.containsKey(BUNDLE_KEY_DISPLAY_STARTTIME)) {
            startTime = bundle.getLong(BUNDLE_KEY_DISPLAY_STARTTIME, 0);
        }
        if (bundle.containsKey(BUNDLE_KEY_DISPLAY_ENDTIME)) {
            endTime = bundle.getLong(BUNDLE_KEY_DISPLAY_ENDTIME, 0);
        }
        // Called last, so an override already sees dataType, operateType and the query fields
        // filled in.
        initCustomArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutRes(), container, false);
        // initIntent runs before initViews, so any state it reads from the activity intent is
        // ready when the views are built.
        initIntent(getActivity().getIntent());
        initViews(view);
        return view;
    }

    /**
     * Default is a no-op; it is called from onCreateView with the activity intent, not the
     * fragment arguments.
     */
    @Deprecated
    protected void initIntent(Intent intent) {
    }


    /**
     * 初始化参数
     */
    protected void initCustomArguments(Bundle bundle) {
    }


    /**
     * Receives the freshly inflated root view, after argument parsing and initIntent have run.
     */
    protected abstract void initViews(View view);

    protected abstract int getLayoutRes();


}
