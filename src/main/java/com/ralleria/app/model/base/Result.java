/*
 * Carries an int error code and a message, which start at 0 and null.
 */
package com.ralleria.app.model.base;

/**
 * <p/>
 * 功能说明：服务器返回错误信息对象类
 */
public class Result extends Base {

    private static final long serialVersionUID = -92172114674307327L;
    public int errorCode;
    public String errorMessage;
}
