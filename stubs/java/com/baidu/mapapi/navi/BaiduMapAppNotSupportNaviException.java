// Stand-in for the Baidu map SDK's navi.BaiduMapAppNotSupportNaviException (com.baidu.mapapi, not
// served by any registry): thrown when no Baidu map app can take a navigation.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
