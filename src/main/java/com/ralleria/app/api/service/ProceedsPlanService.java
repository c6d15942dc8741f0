/*
 * Declares the Retrofit call that retrieves a filtered, paged proceeds-plan list and wraps the
 * JSON reply in a Response.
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
 * Holds one GET method, so the proxy Retrofit builds exposes only this list query.
 */
public interface ProceedsPlanService {

    /**
     * The relative path /proceeds-plan!getListFilter.action is joined to the adapter's endpoint.
     * Long times go out as decimal text, so an endTime of 0 becomes _endTime=0.
     */
    @GET("/proceeds-plan!getListFilter.action")
    Observable<Response<JsonElement>> getList(@Header(PARAM_USERNAME) String username,
                                              @Header("digest") String digest,
                                              @Query("catalog")int catalog,
                                              @Query("keyId") String idOfManager,
                                              @Query("page")int page, @Query("rows")int rows,
                                              @Query("sidx") String sidx,
                                              @Query("sord") String sord,
                                              @Query("_startTime") long starTime,
                                              @Query("_endTime") long endTime,
                                              @Query("_search")boolean _search,
                                              @Query("filters")String filters);
}
