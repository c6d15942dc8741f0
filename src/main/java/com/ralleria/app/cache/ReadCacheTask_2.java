/*
 * Performs the same cached read as ReadCacheTask but keeps the deserialized object in the entity
 * field instead of returning it as the AsyncTask result, so doInBackground always returns null.
 * onPostExecute reads that field to pick the success or error listener, then calls the finish
 * listener after either. Each listener is optional and is skipped when unset.
 */
package com.ralleria.app.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.ralleria.app.model.Base;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public abstract class ReadCacheTask_2<Result extends Base> extends
        AsyncTask<String, Void, Void> {
    private WeakReference<Context> mContext;
    /**
     * Written only in doInBackground and read in onPostExecute. It stays null when the context is
     * gone or the read fails, which selects the error path.
     */
    private Result entity;
    private OnLoadDataSuccessListener<Result> loadDataSuccessListener;
    private OnLoadDataErrorListener loadDataErrorListener;
    private OnLoadFinishListener loadFinishListener;

    public ReadCacheTask_2(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Void doInBackground(String... params) {
        // If the weakly held context has been collected, no read happens and entity stays null.
        if (mContext.get() != null) {
            Serializable obj = CacheManager.readObject(mContext.get(),
                    params[0]);
            if (obj != null)
                entity = (Result) obj;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (entity != null) {
            if (loadDataSuccessListener != null)
                loadDataSuccessListener.executeOnLoadDataSuccess(entity);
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

    public void setLoadDataErrorListener(
            OnLoadDataErrorListener loadDataErrorListener) {
        this.loadDataErrorListener = loadDataErrorListener;
    }

    public void setLoadFinishListener(OnLoadFinishListener listener) {
        this.loadFinishListener = listener;
    }

    public interface OnLoadDataSuccessListener<Result extends Base> {
        public void executeOnLoadDataSuccess(Result result);
    }

    public interface OnLoadDataErrorListener {
        public void executeOnLoadDataError(String error);
    }

    public interface OnLoadFinishListener {
        public void executeOnLoadFinish();
    }
}
