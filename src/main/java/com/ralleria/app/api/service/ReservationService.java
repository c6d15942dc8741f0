/*
 * Declares the Retrofit call that fetches a filtered, paged reservation list and emits the JSON
 * reply inside a Response.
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
 * Has a single abstract method, and Retrofit supplies the implementation at runtime from its
 * annotations.
 */
public interface ReservationService {

    /**
     * username and digest are method arguments, so both headers must be passed on every call.
     * keyId is bound from the project argument, as in the negotiation list call.
     */
    @GET("/reservation!getListFilter.action")
    Observable<Response<JsonElement>> getList(@Header(PARAM_USERNAME) String username,
                                              @Header("digest") String digest,
                                              @Query("catalog")int catalog,
                                              @Query("keyId") String project,
                                              @Query("page")int page, @Query("rows")int rows,
                                              @Query("sidx") String sidx,
                                              @Query("sord") String sord,
                                              @Query("_startTime") long starTime,
                                              @Query("_endTime") long endTime,
                                              @Query("_search")boolean _search,
                                              @Query("filters")String filters);

}
