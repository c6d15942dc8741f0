package com.ralleria.app.cache;

import android.content.Context;
import android.os.AsyncTask;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Writes one object to the cache file named by the key in the background. A Context that has
 * been collected, or a null object, writes nothing.
 */
public class SaveCacheTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<Context> mContext;
    private final Serializable seri;
    private final String key;

    public SaveCacheTask(Context context, Serializable seri, String key) {
        mContext = new WeakReference<Context>(context);
        this.seri = seri;
        this.key = key;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context context = mContext.get();
        if (context != null && seri != null) {
            CacheManager.saveObject(context, seri, key);
        }
        return null;
    }
}
