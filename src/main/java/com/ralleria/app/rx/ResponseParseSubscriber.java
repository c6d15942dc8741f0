/*
 * Maps a raw response whose data is a JsonElement to a typed Response<T>. The result block is
 * always copied across. Data is parsed with the app-wide Gson only when errorCode is 1, the data
 * is a JSON object and an entity class was given; in every other case data stays at its default.
 */
package com.ralleria.app.rx;

import com.google.gson.JsonElement;
import com.orhanobut.logger.Logger;
import com.ralleria.app.AppContext;
import com.ralleria.app.model.base.Response;

import rx.functions.Func1;

public class ResponseParseSubscriber<T> implements Func1<Response<JsonElement>, Response<T>> {


    /**
     * Target type for Gson; when null, no parsing happens even on success.
     */
    private Class<T> entityClass;


    public ResponseParseSubscriber(Class<T> entityClass) {
        this.entityClass = entityClass;

    }

    @Override
    public Response<T> call(Response<JsonElement> jsonElementResponse) {
        Logger.d("result: ",jsonElementResponse.result.errorCode + "|" + jsonElementResponse.result.errorMessage);
        Logger.d("data: ",jsonElementResponse.data.toString());
        Response<T> userLoginResponse = new Response<T>();
        userLoginResponse.result = jsonElementResponse.result;
        // For example, errorCode 1 with a JSON array as data still yields a response carrying the
        // result but no data.
        if (jsonElementResponse.result.errorCode == 1 && jsonElementResponse.data.isJsonObject() && entityClass != null) {
            userLoginResponse.data = AppContext.gson().fromJson(jsonElementResponse.data, entityClass);
        }
        return userLoginResponse;
    }
}
