/*
 * Base for form fragments that edit one entity and let the user pick values from lookup lists. At
 * setup it reads an operate type from the arguments. When the view is created, that type decides
 * between a blank form, loading the entity by keyId, or local setup. The save menu item hides the
 * keyboard and checks the network, then calls the subclass's getValue; only after the user
 * confirms does it call submit. requestDictData stores the catalog and target view in mDictCatalog
 * and mDictView, then fetches the list from the network or from a per-user cache. Network results
 * are cached, failures fall back to the cache, and a select dialog opens only when the returned
 * keyword matches the latest catalog.
 */
package com.ralleria.app.activity.common.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selvivio.customwidget.tableview.ReadView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.api.remote.OtherApi;
import com.ralleria.app.cache.CacheManager;
import com.ralleria.app.cache.ReadCacheTask;
import com.ralleria.app.cache.SaveCacheTask;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Entity;
import com.ralleria.app.model.entity.list.DictEntryList;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.TDevice;
import com.ralleria.app.utils.UIHelper;

import org.apache.http.Header;

/**
 * 表单操作界面的基类 实现字典字段接口
 */
public abstract class BaseInputFragment<T extends Entity> extends BaseEntityFragment<T> {
    /**
     * Argument key for operateType; when the key is absent, initCustomArguments reads 0.
     */
    public static final String BUNDLE_KEY_DISPLAY_OPERATE = "BUNDLE_KEY_DISPLAY_OPERATE";

    /**
     * Prefix of dictionary cache keys; getDictCacheKey appends the login uid and the keyword, so
     * each user has separate entries.
     */
    private static final String DICT_CACHE_KEY = "dict_";
    /**
     * Catalog of the most recent dictionary request; replies whose keyword differs from it open no
     * dialog, so a late reply for an earlier catalog is ignored.
     */
    protected int mDictCatalog;
    /**
     * Id of the ReadView that shows the chosen entry; it is looked up again under getView() when
     * the dialog opens, so no view reference is held.
     */
    protected int mDictView;
    /**
     * Selects the setup path in initDataOnViewCreated: 0 calls initData, 1 loads or sets up
     * locally, and any other value does nothing beyond super.
     */
    protected int operateType;

    /**
     * At most one cache read is kept here; readDictCacheData replaces it and onDestroy cancels it.
     */
    private ReadCacheTask<DictEntryList> mDictCacheTask;

    protected T entityTemp;

    @Override
    protected void initCustomArguments(Bundle bundle) {
        super.initCustomArguments(bundle);
        operateType = bundle.getInt(BUNDLE_KEY_DISPLAY_OPERATE, 0);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending dictionary cache read before the fragment is torn down.
        cancelDictReadCache();
        super.onDestroy();
    }

    @Override
    protected void initDataOnViewCreated() {
        super.initDataOnViewCreated();
        // Example: with no argument, operateType is 0 and initData fills a blank form.
        if (operateType == 0) {
            initData();
        } else if (operateType == 1) {
            // A non-empty keyId means an existing entity, so it is requested; an empty one is set
            // up without a request.
            if (StringUtils.isNotEmpty(keyId)) {
                requestData(true);
            } else {
                initDataWithOutRequest();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes Back; leaving happens only through the dialog.
        UIHelper.showAskFinishDialog(getActivity());
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.form_save_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item is always consumed; any other item returns whatever the superclass
        // decides.
        boolean bSave = true;
        switch (item.getItemId()) {
            case R.id.main_menu_save:
                saveData();
                break;
            default:
                bSave = super.onOptionsItemSelected(item);
        }
        return bSave;
    }

    /**
     * 初始化数据 子类覆盖
     */
    protected void initData() {
    }

    /**
     * 在无请求的情况下操作数据 子类覆盖
     */
    protected void initDataWithOutRequest() {
        // Default used when a subclass does not override: it only changes the empty layout's
        // state.
        mEmptyLayout.setErrorType(4);
    }

    /**
     * 保存数据
     */
    protected void saveData() {
        // The keyboard is hidden from whatever view has focus before any toast or dialog appears.
        TDevice.hideSoftKeyboard(getActivity().getCurrentFocus());
        // Without a connection it returns before getValue, so the form is not even read.
        if (!TDevice.hasInternet()) {
            AppContext.showToastShort(R.string.tip_no_internet);
            return;
        }
        // getValue collects and checks the form; submit runs only if getValue returns true and the
        // user then confirms, and the dialog is dismissed before submit.
        if (getValue()) {
            UIHelper.showSureDialog(getActivity(), 0, R.string.form_submit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    submit();
                }
            });
        }
    }

    /**
     * 获取数据
     */
    protected abstract boolean getValue();

    /**
     * 提交数据
     */
    protected abstract void submit();

    /**
     * 字典缓存key
     *
     * @return 缓存key
     */
    protected String getDictCacheKey(String keyWord) {
        // Example: uid 42 and keyword "sex" give "dict_42_sex".
        return DICT_CACHE_KEY + AppContext.instance().getLoginUid() + "_" + keyWord;
    }

    /**
     * 解析字典数据
     *
     * @param json 数据源
     * @return 实体
     * @throws Exception 异常
     */
    protected DictEntryList parseDictData(String json) throws Exception {
        // Overridable hook; the network handler parses every reply through it.
        return DictEntryList.parse(json);
    }

    /**
     * 字典数据网络请求
     */
    protected void sendRequestDictData(String keyWord) {
        // Every path out of the request, success or error, reaches a method that calls
        // hideWaitDialog.
        showWaitDialog();
        OtherApi.getDictList(2, keyWord, mDictHandler);
    }

    /**
     * 根据目录请求字典数据
     *
     * @param catalog dict目录
     * @param view    展示的文本框
     * @param refresh 是否刷新
     */
    protected void requestDictData(int catalog, ReadView view, boolean refresh) {
        // The catalog and view are stored before any fetch, because the asynchronous callbacks
        // read them later.
        mDictCatalog = catalog;
        mDictView = view.getId();
        String keyWord = DictEntryList.getKeyWord(catalog);
        String key = getDictCacheKey(keyWord);
        // Before Honeycomb a fresh fetch is always attempted, but with no connection the cache is
        // still read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            refresh = true;
        }
        // Trace: online with no cache, or with refresh set, goes to the network; online with a
        // cache and no refresh reads the cache; offline always reads the cache.
        if (TDevice.hasInternet()
                && (!CacheManager.isReadDictDataCache(getActivity(), key) || refresh)) {
            sendRequestDictData(keyWord);
        } else {
            readDictCacheData(key);
        }
    }

    /**
     * 异步请求字典数据
     */
    protected AsyncHttpResponseHandler mDictHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
            // A reply that arrives after the form has gone is dropped.
            if (!isAdded()) {
                return;
            }
            // A null list, a null result or a non-OK result are all turned into exceptions, so
            // they share the single onFailure path.
            try {
                DictEntryList dictEntryList = parseDictData(new String(arg2));
                if (dictEntryList == null) {
                    throw new RuntimeException(getString(R.string.error_view_load_error));
                }
                Result res = dictEntryList.getResult();
                if (res == null) {
                    throw new RuntimeException(getString(R.string.error_view_load_error));
                }
                if (res.OK()) {
                    // The dialog is shown first; the list is then cached under its own keyword,
                    // not under mDictCatalog.
                    executeOnLoadDictDataSuccess(dictEntryList);
                    saveDictCache(dictEntryList);
                } else {
                    throw new RuntimeException(res.getErrorMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // onFailure shows the error and then tries the cache for the current catalog.
                onFailure(statusCode, headers, arg2, e);
            }
        }

        @Override
        public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
            // The throwable's message may be empty or null; executeOnLoadDictDataError then falls
            // back to the generic load-error text.
            executeOnLoadDictDataError(arg3.getMessage());
            // After the error toast, a cached list for the current catalog may still open while
            // the form is there.
            if (isAdded()) {
                readDictCacheData(getDictCacheKey(DictEntryList.getKeyWord(mDictCatalog)));
            }
        }
    };

    /**
     * 读取字典缓存数据
     *
     * @param cacheKey 缓存key
     */
    private void readDictCacheData(String cacheKey) {
        // Any earlier read is cancelled first, so only the newest task's listeners report.
        cancelDictReadCache();
        mDictCacheTask = new DictCacheTask(getActivity());
        mDictCacheTask.setLoadDataSuccessListener(new ReadCacheTask.OnLoadDataSuccessListener<DictEntryList>() {
            @Override
            public void executeOnLoadDataSuccess(DictEntryList entity) {
                executeOnLoadDictDataSuccess(entity);
            }
        });
        mDictCacheTask.setLoadDataErrorListener(new ReadCacheTask.OnLoadDataErrorListener() {
            @Override
            public void executeOnLoadDataError(String err_msg) {
                executeOnLoadDictDataError(err_msg);
            }
        });
        // The cache key is passed as the task's argument.
        mDictCacheTask.execute(cacheKey);
    }

    /**
     * Binds ReadCacheTask to DictEntryList and adds nothing else.
     */
    private class DictCacheTask extends ReadCacheTask<DictEntryList> {
        public DictCacheTask(Context context) {
            super(context);
        }
    }

    /**
     * 取消字典读取缓存
     */
    private void cancelDictReadCache() {
        if (mDictCacheTask != null) {
            mDictCacheTask.cancel(true);
            // Nulling the field makes a second cancel call a no-op.
            mDictCacheTask = null;
        }
    }

    /**
     * 保存字典 Cache
     *
     * @param dictEntryList 字典数据
     */
    protected void saveDictCache(DictEntryList dictEntryList) {
        // Written under the key built from the list's own keyword, which is the key that
        // readDictCacheData later asks for.
        new SaveCacheTask(getActivity(), dictEntryList,
                getDictCacheKey(dictEntryList.getKeyWord())).execute();
    }

    protected void executeOnLoadDictDataSuccess(DictEntryList dictEntryList) {
        // The wait dialog is hidden even when no select dialog follows.
        hideWaitDialog();
        // Example: request catalog A, then B; when A's reply arrives its keyword differs from B's,
        // so no dialog opens.
        if (dictEntryList.getKeyWord().equals(DictEntryList.getKeyWord(mDictCatalog))) {
            try {
                // A missing root view or a view that is not a ReadView throws here; the exception
                // is swallowed and no dialog opens.
                ReadView view = (ReadView) getView().findViewById(mDictView);
                UIHelper.showDictSelectDialog(getActivity(), view, dictEntryList);
            } catch (Exception ignored) {
            }
        }
    }

    protected void executeOnLoadDictDataError(String err_msg) {
        hideWaitDialog();
        // A null or empty message is replaced with the generic load-error string.
        if (StringUtils.isNotEmpty(err_msg)) {
            AppContext.showToastShort(err_msg);
        } else {
            AppContext.showToastShort(R.string.error_view_load_error);
        }
    }
}
