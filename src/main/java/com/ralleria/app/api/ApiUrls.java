/*
 * Holds the server address pieces and the action paths as string constants. Each base URL is
 * concatenated from the scheme, host, project segment and a namespace. The action paths start with
 * a slash so they can be appended directly to one of those bases.
 */
package com.ralleria.app.api;

public class ApiUrls {

	public final static String HOST = "sales-api.example";
	public final static String HTTP = "http://";
	public final static String HTTPS = "https://";

	private final static String PROJECT = "us";
	private final static String NAMESPACE_COM = "com";
	private final static String NAMESPACE_APP = "app";
	private final static String NAMESPACE_MP = "mp";
	private final static String URL_SPLITTER = "/";

	/** 服务器地址 */
	public final static String URL_API_HOST_COM = HTTPS + HOST + URL_SPLITTER + PROJECT + URL_SPLITTER + NAMESPACE_COM;
	public final static String URL_API_HOST_APP = HTTPS + HOST + URL_SPLITTER + PROJECT + URL_SPLITTER + NAMESPACE_APP;
	public final static String URL_API_HOST_MP = HTTPS + HOST + URL_SPLITTER + PROJECT + URL_SPLITTER + NAMESPACE_MP;

	/**
	 * URL_API_HOST stops at the project segment with no namespace. FILE_PUBLIC appends a fixed
	 * file action path under the com namespace.
	 */
	public final static String URL_API_HOST = HTTPS + HOST + URL_SPLITTER + PROJECT;
	public final static String FILE_PUBLIC = HTTPS + HOST + URL_SPLITTER + PROJECT + "/com/file.action";

	public final static String LOGIN_VALIDATE_HTTP = "/login.action";

	/**
	 * Each list-filter path names its entity before the exclamation mark and shares the same
	 * getListFilter action after it.
	 */
	public final static String CLIENT_LIST_FILTER = "/client!getListFilter.action";
	public final static String RESERVATION_LIST_FILTER = "/reservation!getListFilter.action";
	public final static String NEGOTIATION_LIST_FILTER = "/negotiation!getListFilter.action";
	public final static String BUSINESS_LIST_FILTER = "/business!getListFilter.action";
	public final static String CONTRACT_LIST_FILTER = "/contract!getListFilter.action";
	public final static String PROCEEDSPLAN_LIST_FILTER = "/proceeds-plan!getListFilter.action";
	public final static String LINKMAN_LIST_FILTER = "/linkman!getListFilter.action";

}
