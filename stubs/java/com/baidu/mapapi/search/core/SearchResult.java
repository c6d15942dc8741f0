// Stand-in for the Baidu search SDK's SearchResult (com.baidu.mapapi, not served by any registry):
// the base of every search answer; error is NO_ERROR when the answer holds a result.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
