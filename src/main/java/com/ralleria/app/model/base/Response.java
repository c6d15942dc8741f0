/*
 * Pairs a Result status with a payload of generic type T.
 */
package com.ralleria.app.model.base;

/**
 * <p/>
 * 功能说明：服务器返回信息基类
 */
public class Response<T> extends Base {

    private static final long serialVersionUID = -3832328172713606474L;
    public Result result;
    public T data;
}
