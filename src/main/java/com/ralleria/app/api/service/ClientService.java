package com.ralleria.app.api.service;

import com.google.gson.JsonElement;
import com.ralleria.app.model.base.Response;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

import rx.Observable;

import static com.ralleria.app.base.Constants.PARAM_USERNAME;

/**
 * 客户服务接口
 */
public interface ClientService {

    /**
     *  获取客户列表
     */
    @GET("/client!getListFilter.action")
    Observable<Response<JsonElement>> getList(@Header(PARAM_USERNAME) String username,
                                              @Header("digest") String digest,
                                              @Query("catalog")int catalog,
                                              @Query("keyId") String keyId,
                                              @Query("page")int page, @Query("rows")int rows,
                                              @Query("sidx") String sidx,
                                              @Query("sord") String sord,
                                              @Query("_startTime") long starTime,
                                              @Query("_endTime") long endTime,
                                              @Query("_search")boolean _search,
                                              @Query("filters")String filters);

}
