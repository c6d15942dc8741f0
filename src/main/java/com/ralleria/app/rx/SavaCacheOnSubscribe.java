/*
 * Writes one Serializable to CacheManager under a key when subscribed. It then emits whether the
 * write reported success and completes. A failed write shows up as a false value, not through
 * onError.
 */
package com.ralleria.app.rx;

import android.content.Context;

import com.ralleria.app.cache.CacheManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscriber;

public class SavaCacheOnSubscribe implements Observable.OnSubscribe<Boolean> {

    private final WeakReference<Context> mContext;
    private final Serializable mSerializable;
    private final String mCacheKey;

    public SavaCacheOnSubscribe(Context context, Serializable serializable, String cacheKey) {
        mContext = new WeakReference<>(context);
        mSerializable = serializable;
        mCacheKey = cacheKey;
    }

    @Override
    public void call(Subscriber<? super Boolean> subscriber) {

        // The context is weakly held, so mContext.get() may be null here if it has been collected.
        boolean flag = CacheManager.saveObject(mContext.get(), mSerializable, mCacheKey);
        subscriber.onNext(flag);
        subscriber.onCompleted();

    }
}
