/*
 * Reads one cached object through CacheManager.readObject on AsyncTask's background thread, using
 * the first string argument as the file name. It then reports the outcome in onPostExecute. A
 * non-null result goes to the success listener, and null goes to the error listener with a null
 * message. The finish listener runs after either one, and every listener is optional. The context
 * is held weakly, and if it has been collected the read is skipped and the error path runs.
 */
package com.ralleria.app.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.ralleria.app.model.Base;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public abstract class ReadCacheTask<Result extends Base> extends
        AsyncTask<String, Void, Result> {
    private WeakReference<Context> mContext;
    private OnLoadDataSuccessListener<Result> loadDataSuccessListener;
    private OnLoadDataErrorListener loadDataErrorListener;
    private OnLoadFinishListener loadFinishListener;

    public ReadCacheTask(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    @Override
    protected Result doInBackground(String... params) {
        Result entity = null;
        if (mContext.get() != null) {
            Serializable obj = CacheManager.readObject(mContext.get(),
                    params[0]);
            // A missing, unreadable or undeserializable cache file leaves the result null, which
            // onPostExecute treats as an error.
            if (obj == null)
                entity = null;
            else
                entity = (Result) obj;
        }
        return entity;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (result != null) {
            if (loadDataSuccessListener != null)
                loadDataSuccessListener.executeOnLoadDataSuccess(result);
        } else {
            if (loadDataErrorListener != null)
                loadDataErrorListener.executeOnLoadDataError(null);
        }
        if (loadFinishListener != null)
            loadFinishListener.executeOnLoadFinish();
    }

    public void setLoadDataSuccessListener(
            OnLoadDataSuccessListener<Result> loadDataSuccessListener) {
        this.loadDataSuccessListener = loadDataSuccessListener;
    }

    public void setLoadDataErrorListener(OnLoadDataErrorListener loadDataErrorListener) {
        this.loadDataErrorListener = loadDataErrorListener;
    }

    public void setLoadFinishListener(OnLoadFinishListener listener) {
        this.loadFinishListener = listener;
    }

    public interface OnLoadDataSuccessListener<Result extends Base> {
        void executeOnLoadDataSuccess(Result result);
    }

    public interface OnLoadDataErrorListener {
        void executeOnLoadDataError(String error);
    }

    public interface OnLoadFinishListener {
        void executeOnLoadFinish();
    }
}
