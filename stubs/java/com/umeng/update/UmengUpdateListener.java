// Stand-in for the Umeng update SDK's UmengUpdateListener (not served by any registry).
package com.umeng.update;

public interface UmengUpdateListener {
    /**
     * @param updateStatus 0 = an update exists, 1 = no update
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
