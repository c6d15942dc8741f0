// Stand-in for the Umeng update SDK's UmengUpdateAgent (not served by any registry).
// There is no update server here: update() always answers the listener, on the main thread,
// with status 1 ("no update"). It never reports an update, so no update dialog is ever due.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    /** The status the callers' switch reads as "has no update". */
    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener sListener;

    public static void setDeltaUpdate(boolean deltaUpdate) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = sListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }

    /**
     * Only called for an update that was reported; this stand-in reports none, so there is
     * nothing to show.
     */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
