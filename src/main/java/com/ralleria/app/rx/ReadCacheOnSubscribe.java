/*
 * Reads a Serializable from CacheManager under one key when subscribed, then emits it once and
 * completes. If nothing is stored, it signals an IllegalStateException through onError instead.
 */
package com.ralleria.app.rx;

import android.content.Context;

import com.ralleria.app.cache.CacheManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscriber;

public class ReadCacheOnSubscribe<T> implements Observable.OnSubscribe<T> {

    private final WeakReference<Context> mContext;
    private final String mCacheKey;

    public ReadCacheOnSubscribe(Context context, String cacheKey) {
        // Holding only a weak reference means mContext.get() may return null by the time call
        // runs, and that null is passed straight to CacheManager.
        mContext = new WeakReference<>(context);
        mCacheKey = cacheKey;
    }

    @Override
    public void call(Subscriber<? super T> subscriber) {
        Serializable obj = CacheManager.readObject(mContext.get(), mCacheKey);
        if (obj == null) {
            subscriber.onError(new IllegalStateException("No cached object for key " + mCacheKey));
        } else {
            // The cast to T is unchecked because of erasure, so a wrongly typed cache entry fails
            // later in the subscriber, not here.
            subscriber.onNext((T) obj);
            subscriber.onCompleted();
        }
    }
}
