/*
 * Wraps a parsing failure with its kind as a message prefix. A json failure whose cause says "bad"
 * reads "json: bad", and a null cause gives "json: ".
 */
package com.ralleria.app;

/**
 * 应用程序异常类：数据解析失败时由各模型的parse方法抛出
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 2947206347612371549L;

	private AppException(String type, Exception cause) {
		super(type + ": " + (cause == null ? "" : cause.getMessage()), cause);
	}

	/** JSON解析异常 */
	public static AppException json(Exception e) {
		return new AppException("json", e);
	}

	/** XML解析异常 */
	public static AppException xml(Exception e) {
		return new AppException("xml", e);
	}
}
