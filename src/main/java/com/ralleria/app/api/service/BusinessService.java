/*
 * Declares a Retrofit endpoint that fetches one page of business list data. It sends the user name
 * and digest as headers and the catalog, key id, paging, sort, time-range and filter settings as
 * query parameters.
 */
package com.ralleria.app.api.service;

import com.google.gson.JsonElement;
import com.ralleria.app.model.base.Response;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

import rx.Observable;

import static com.ralleria.app.base.Constants.PARAM_USERNAME;

/**
 * 商机服务接口
 */
public interface BusinessService {


    /**
     * Only the annotation strings reach the wire, so Java parameter names such as starTime can be
     * renamed freely. The int, long and boolean arguments are primitives and are always sent, so
     * an unset range still goes out as _startTime=0&_endTime=0.
     */
    @GET("/business!getListFilter.action")
    Observable<Response<JsonElement>> getList(@Header(PARAM_USERNAME) String username,
                                              @Header("digest") String digest,
                                              @Query("catalog")int type,
                                              @Query("keyId") String idOfManager,
                                              @Query("page")int page, @Query("rows")int rows,
                                              @Query("sidx") String sidx,
                                              @Query("sord") String sord,
                                              @Query("_startTime") long starTime,
                                              @Query("_endTime") long endTime,
                                              @Query("_search")boolean _search,
                                              @Query("filters")String filters);


}
