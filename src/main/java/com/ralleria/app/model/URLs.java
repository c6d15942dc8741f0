/*
 * Gathers the server addresses the app calls as string constants and provides a small link parser
 * that returns a URLs instance. The absolute constants are built by joining URL_API_HOST,
 * PROJECTNAME, a namespace and URL_SPLITTER. Most others are bare action names that need a base in
 * front before they can be requested. parseURL first normalizes the scheme through formatURL, then
 * checks the host against URL_HOST, and records the result in the objKey and objType fields.
 * parseObjId and parseObjKey cut an id or a key out of a link at the text that follows a marker
 * string.
 */
package com.ralleria.app.model;

import com.ralleria.app.utils.StringUtils;

import java.io.Serializable;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Implements Serializable, so only the three instance fields form the serialized state; the static
 * constants are not part of it.
 */
public class URLs implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay readable across builds while the field layout
	 * is unchanged; changing it makes existing serialized data fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -1453773382865080478L;

	/*开发模式*/
	public final static String DEV_API_URL = "http://api.crm.example/us/app/%s";
	
	/**
	 * formatURL tests input for this prefix and for HTTPS, and prepends this one when neither is
	 * present.
	 */
	public final static String HTTP = "http://";
	
	public final static String HTTPS ="https://";
	
	/**
	 * Serves both as the path joiner in the constants and as the delimiter parseObjId cuts on, so
	 * changing it affects both.
	 */
	private final static String URL_SPLITTER = "/";
	
	private final static String URL_UNDERLINE = "_";

	/**
	 * The only domain parseURL accepts, either exactly or as a suffix after a dot; a host that
	 * merely begins with it and has another label after it does not end with it and is rejected.
	 */
	private final static String URL_HOST = "oschina.net";
	
	private final static String URL_WWW_HOST = "www.oschina.net";
	
	/**
	 * A bare host with no scheme or slash; UPDATE_VERSION is the only constant built from it, with
	 * HTTPS in front.
	 */
	public final static String HOST = "api.crm.example";

	/**
	 * Ends with a slash, so the constants append PROJECTNAME or "action/api/..." directly; without
	 * that slash the host and the path would run together.
	 */
	public final static String URL_API_HOST = "http://api.crm.example/";

	private final static String PROJECTNAME = "us";

	private final static String NAMESPACE_APP = "app";

	private final static String NAMESPACE_COM = "com";

	private static final String NAMESPACE_MP = "mp";
	
	public final static String URL_COM_API_HOST = URL_API_HOST + PROJECTNAME + URL_SPLITTER + "com" + URL_SPLITTER;
	
	public final static String URL_APP_API_HOST = URL_API_HOST + PROJECTNAME + URL_SPLITTER + "app" + URL_SPLITTER;
	
	public final static String URL_MP_API_HOST = URL_API_HOST + PROJECTNAME + URL_SPLITTER + NAMESPACE_MP+ URL_SPLITTER;
	
	/**
	 * Has the same path shape as URL_COM_API_HOST plus a file name, but uses an https scheme built
	 * from HOST, whereas the URL_*_API_HOST bases are http.
	 */
	public final static String UPDATE_VERSION = HTTPS + HOST + URL_SPLITTER + PROJECTNAME + URL_SPLITTER + NAMESPACE_COM + URL_SPLITTER + "MobileAppVersion_android.xml";

	public final static String UPDATE_LOG = URL_COM_API_HOST + "update.htm";

	public final static String HELP = URL_APP_API_HOST + "help" + URL_SPLITTER + "help_index.html";
	
	public final static String MODEL_MARKER = URL_APP_API_HOST + "model" + URL_SPLITTER + "marker.jpg";
	
	/**
	 * Spelled out in full, but its text equals URL_COM_API_HOST + "file.action"; likewise
	 * PRODUCTCATEGORY_LIST equals URL_APP_API_HOST plus its action name.
	 */
	public final static String FILE_PUBLIC = URL_API_HOST + PROJECTNAME + URL_SPLITTER  + "com" + URL_SPLITTER  + "file.action";
	
	public final static String PRODUCTCATEGORY_LIST = URL_API_HOST + PROJECTNAME + URL_SPLITTER  + NAMESPACE_APP + URL_SPLITTER  + "product!getProductCategoryJson.action";
	
	/**
	 * Both product links end in "?keyId=", so the caller appends the id directly, e.g. 42 gives
	 * "...?keyId=42"; the value is not encoded here. The share link goes through the mp namespace
	 * and the webview link through com.
	 */
	public final static String PRODUCT_SHARE = URL_API_HOST + PROJECTNAME + "/" + NAMESPACE_MP + "/product!destription.action?keyId=" ;
	public final static String PRODUCT_WEBVIEW = URL_API_HOST + PROJECTNAME + "/"  + "com"  + "/" + "ajax-product!webview.action?keyId=";
	
	/**
	 * Small integer codes 0 to 7 written in hex. parseURL only ever assigns URL_OBJ_TYPE_OTHER,
	 * which is also the default value of objType, 0.
	 */
	public final static int URL_OBJ_TYPE_OTHER = 0x000;
	public final static int URL_OBJ_TYPE_CLIENT = 0x001;
	public final static int URL_OBJ_TYPE_LINKMAN = 0x002;
	public final static int URL_OBJ_TYPE_RESERVATION = 0x003;
	public final static int URL_OBJ_TYPE_NEGOTIATION = 0x004;
	public final static int URL_OBJ_TYPE_BUSINESS = 0x005;
	public final static int URL_OBJ_TYPE_CONTRACT = 0x006;
	public final static int URL_OBJ_TYPE_PROCEEDSPLAN = 0x007;
	public final static String LOGIN_AUTHC_HTTP = "account/authc.action";
	public final static String LOGIN_VALIDATE_HTTP = "login.action";
	/**
	 * A complete https address, whereas LOGIN_VALIDATE_HTTP and LOGIN_AUTHC_HTTP are relative
	 * names.
	 */
	public final static String LOGIN_VALIDATE_HTTPS = "https://api.crm.example/us/app/users!login.action";
	/**
	 * This group and the action/api constants through SEARCH_LIST sit directly under URL_API_HOST
	 * with no PROJECTNAME segment, so they do not share the project base.
	 */
	public final static String MY_INFORMATION = URL_API_HOST + "action/api/my_information";
	
	public final static String TWEET_LIST = URL_API_HOST + "action/api/tweet_list";
	public final static String TWEET_PUB = URL_API_HOST + "action/api/tweet_pub";
	public final static String TWEET_DETAIL = URL_API_HOST + "action/api/tweet_detail";
	public final static String TWEET_DELETE = URL_API_HOST + "action/api/tweet_delete";
	
	public final static String BLOG_LIST = URL_API_HOST + "action/api/blog_list";
	public final static String BLOG_DETAIL = URL_API_HOST + "action/api/blog_detail";
	
	public final static String NEWS_LIST = URL_API_HOST + "action/api/news_list";
	public final static String NEWS_DETAIL = URL_API_HOST + "action/api/news_detail";
	
	public final static String POST_LIST = URL_API_HOST + "action/api/post_list";
	public final static String POST_PUB = URL_API_HOST + "action/api/post_pub";
	public final static String POST_DETAIL = URL_API_HOST + "action/api/post_detail";
	
	public final static String SOFTWARE_LIST = URL_API_HOST + "action/api/software_list";
	public final static String SOFTWARECATALOG_LIST = URL_API_HOST + "action/api/softwarecatalog_list";
	public final static String SOFTWARETAG_LIST = URL_API_HOST + "action/api/softwaretag_list";
	public final static String SOFTWARE_DETAIL = URL_API_HOST + "action/api/software_detail";
	
	public final static String USER_UPDATERELATION = URL_API_HOST + "action/api/user_updaterelation";
	public final static String USER_INFORMATION = URL_API_HOST + "action/api/user_information";
	public final static String USER_NOTICE = URL_API_HOST + "action/api/user_notice";
	
	public final static String BLOGCOMMENT_PUB = URL_API_HOST + "action/api/blogcomment_pub";
	public final static String BLOGCOMMENT_LIST = URL_API_HOST + "action/api/blogcomment_list";
	public final static String BLOGCOMMENT_DELETE = URL_API_HOST + "action/api/blogcomment_delete";
	
	public final static String MESSAGE_PUB = URL_API_HOST + "action/api/message_pub";
	public final static String MESSAGE_DELETE = URL_API_HOST + "action/api/message_delete";
	public final static String MESSAGE_LIST = URL_API_HOST + "action/api/message_list";
	
	public final static String NOTICE_CLEAR = URL_API_HOST + "action/api/notice_clear";
	public final static String FRIENDS_LIST = URL_API_HOST + "action/api/friends_list";
	public final static String PORTRAIT_UPDATE = URL_API_HOST + "action/api/portrait_update";
	public final static String COMMENT_DELETE = URL_API_HOST + "action/api/comment_delete";
	public final static String COMMENT_REPLY = URL_API_HOST + "action/api/comment_reply";
	
	public final static String USERBLOG_LIST = URL_API_HOST + "action/api/userblog_list";
	public final static String USERBLOG_DELETE = URL_API_HOST + "action/api/userblog_delete";

	public final static String FAVORITE_LIST = URL_API_HOST + "action/api/favorite_list";
	public final static String FAVORITE_ADD = URL_API_HOST + "action/api/favorite_add";
	public final static String FAVORITE_DELETE = URL_API_HOST + "action/api/favorite_delete";
	public final static String SEARCH_LIST = URL_API_HOST + "action/api/search_list";

	/**
	 * Relative names in "controller!method.action" form that need a base prefix before use.
	 * USER_USER_LIST, MY_INFO_MOBILE_UPDATE and CHART_COUNT_TOTAL_CLIENT_AREA already contain the
	 * full app base, so prefixing them again would double it.
	 */
	public final static String USER_LIST = "users!getList.action";
	
	public final static String FEEDBACK = "users!feedback.action";
	public final static String USER_REGISTER = "account/register.action";
	public final static String USER_INFO = "users!getOtherUserInfo.action";
	public final static String USER_USER_LIST = URL_API_HOST + PROJECTNAME + URL_SPLITTER + "app" + URL_SPLITTER + "users!getUserUserList.action";
	public final static String USER_FRIEND_LIST = "users!getFriendList.action";
	public final static String FRIEND_OPERATE = "users!operateFriend.action";
	public final static String USER_DEPARTMENT_LIST = "users!getUserDepartmentList.action";
	public final static String DEPARTMENT_USER_LIST = "users!getDepartmentUserList.action";
	public final static String USER_PY_GROUP_LIST = "users!getPYGroupList.action";
	public final static String DICT_LIST = "dict!getDictList.action";
	public final static String RESERVATION_LIST = "reservation!getList.action";
	public final static String RESERVATION_DETAIL = "reservation!getDetail.action";
	public final static String RESERVATION_CREATE = "reservation!create.action";
	@Deprecated
	public final static String RESERVATION_CANCLE = "reservation!cancleReservation.action";
	public final static String NEGOTIATION_CONNECT_LIST = "negotiation!getConnectNegotiationList.action";
	public final static String NEGOTIATION_LIST = "negotiation!getList.action";
	public final static String NEGOTIATION_INIT = "negotiation!initDetail.action";
	public final static String NEGOTIATION_DETAIL = "negotiation!getDetail.action";
	public final static String NEGOTIATION_CREATE = "negotiation!create.action";

	public final static String RESERVATION_INIT = "reservation!initDetail.action";
	public final static String NEGOTIATION_ADD_BUSINESS = "negotiation!addBusiness.action";
	public final static String LINKMAN_INIT = "linkman!initDetail.action";
	public final static String LINKMAN_CREATE = "linkman!create.action";
	public final static String LINKMAN_LIST = "linkman!getList.action";
	public final static String LINKMAN_DETAIL = "linkman!getDetail.action";
	public final static String BUSINESS_INIT = "business!initDetail.action";
	public final static String BUSINESS_CREATE = "business!create.action";
	public final static String BUSINESS_LIST = "business!getList.action";
	public final static String BUSINESS_TABLE = "business!getTable.action";
	public final static String BUSINESS_DETAIL = "business!getDetail.action";
	public final static String BUSINESS_DETAIL_SUCCESS = "business!getSuccessDetail.action";
	public final static String CONTRACT_DETAIL = "contract!getDetail.action";
	public final static String DEMAND_INIT = "demand!initDetail.action";
	public final static String DEMAND_DETAIL = "demand!getDetail.action";
	public final static String BUSINESS_METHOD = "business!method.action";
	public final static String MEMORANDUM_LIST = "memorandum!getList.action";
	public final static String MEMORANDUM_INIT = "memorandum!initDetail.action";
	public final static String MEMORANDUM_CREATE = "memorandum!create.action";
	public final static String MEMORANDUM_DETAIL = "memorandum!getDetail.action";
	public final static String MEMORANDUM_METHOD = "memorandum!method.action";
	public final static String ANNOUNCEMENT_DETAIL = "announcement!getDetail.action";
	public final static String BUSINESS_CONNECT_NEGOTIATION = "business!connectNegotiation.action";
	public final static String CLIENT_LIST = "client!getList.action";
	public final static String CLIENT_TABLE = "client!getTable.action";
	public final static String COMMENT_LIST = "comment!getList.action";
	public final static String COMMENT_LIST_ABOUTME = "comment!getAboutMeList.action";
	public final static String BUSINESS_UPDATE_STEP = "business!updateBusinessStep.action";
	public final static String BUSINESS_UPDATE_POSSIBILITY = "business!updatePossibility.action";
	public final static String CONTRACT_UPDATE_STEP = "contract!updateProceedsState.action";
	public final static String CONTRACT_CREATE = "contract!create.action";
	public final static String CONTRACT_INIT = "contract!initDetail.action";
	public final static String MY_INFO = "users!getUserInfo.action";
	public final static String MY_INFO_HEADER_UPDATE = "users!updateUserHeader.action";
	public final static String MY_INFO_NAME_UPDATE = "users!updateUserName.action";
	public final static String MY_INFO_SEX_UPDATE = "users!updateUserSex.action";
	public final static String MY_INFO_PASSWORD_UPDATE = "users!updatePassword.action";
	public final static String MY_INFO_MOBILE_UPDATE = URL_API_HOST + PROJECTNAME + URL_SPLITTER + "app" + URL_SPLITTER + "users!updateUserMobile.action";
	public final static String MY_INFO_MOBILE_BINDING = "users!bindingUserMobile.action";
	public final static String MY_INFO_ACCOUNT_IN_CHECK = "users!accountInCompanyNo.action";
	public final static String MY_INFO_ACCOUNT_IN = "users!accountIn.action";
	public final static String MY_INFO_ACCOUNT_DELETE = "users!accountDelete.action";
	public final static String USER_ACTION = "users!getUserAction.action";
	public final static String CALENDAR_LIST = "users!getCalendarList.action";
	public final static String RESERVATION_METHOD = "reservation!method.action";

	public final static String PROCEEDSPLAN_LIST = "proceeds-plan!getList.action";
	public final static String PROCEEDSPLAN_DETAIL = "proceeds-plan!getDetail.action";
	public final static String PROCEEDSPLAN_INVOICE_DETAIL = "proceeds-plan!getInvoiceDetail.action";
	public final static String PROCEEDSPLAN_INVOICE_SAVE = "proceeds-plan!saveInvoice.action";
	public final static String PROCEEDSPLAN_CREATE = "proceeds-plan!create.action";
	public final static String PROCEEDSPLAN_INIT = "proceeds-plan!initDetail.action";
	public final static String PROCEEDSPLAN_METHOD = "proceeds-plan!method.action";

	public final static String PRODUCT_LIST = "product!getList.action";
	public final static String PRODUCT_CATEGORY = "product!getProductCategory.action";
	public final static String PRODUCT_DETAIL = "product!getDetail.action";
	public final static String LEAVE_LIST = "leave!getList.action";
	public final static String LEAVE_CREATE = "leave!create.action";
	public final static String LEAVE_DETAIL = "leave!getDetail.action";
	public final static String CALENDAR_DATE_LIST = "users!getCalendarDateList.action";
	public final static String COMMENT_CREATE = "comment!create.action";
	public final static String COMMENT_APPROVE = "comment!approve.action";
	public final static String COMMENT_METHOD = "comment!method.action";

	public final static String CHART_INCOME_MONTH_CONTRACT = "chart!getProceedsPlanMoneyChart.action";
	public final static String CHART_EVALUATERESULT = "chart!getEvaluateResult.action";
	public final static String CHART_VALUE_STEP_BUSINESS = "chart!getBusinessStepChart.action";
	public final static String CHART_VALUE_POSSIBILITY_BUSINESS = "chart!getBusinessPossibilityChart.action";
	public final static String CHART_VALUE_MONTH_CONTRACT = "chart!getContractNewChart.action";
	public final static String CHART_COUNT_MONTH_CONTRACT = "chart!getContractNewCountChart.action";
	public final static String CHART_COUNT_MONTH_NEGOTIATION = "chart!getNegotiationNewCountChart.action";
	public final static String CHART_COUNT_MONTH_CLIENT = "chart!getClientNewChart.action";
	/**
	 * Uses "/" literals rather than URL_SPLITTER, but the result equals URL_APP_API_HOST followed
	 * by the action name.
	 */
	public final static String CHART_COUNT_TOTAL_CLIENT_AREA = URL_API_HOST + PROJECTNAME + "/" + "app" + "/" + "chart!getClientAreaChart.action";

	public final static String PROCEEDSPLAN_CREATE_MUTIL = "proceeds-plan!createMutil.action";
	public final static String CLIENT_LIST_FILTER = "client!getListFilter.action";
	public final static String CLIENT_CREATE = "client!create.action";
	public final static String CLIENT_DETAIL = "client!getDetail.action";
	public final static String CLIENT_LIST_NEARBY = "client!getNearbyList.action";
	public final static String CLIENT_PHOTO_UPLOAD = "client!uploadPhoto.action";
	public final static String SIGNIN_LIST = "signin!getList.action";
	public final static String SIGNIN_CREATE = "signin!create.action";
	public final static String SIGNIN_DETAIL = "signin!getDetail.action";
	public final static String COMMUNITY_LIST = "community!getList.action";
	public final static String COMMUNITY_CREATE = "community!create.action";
	public final static String COMMUNITY_DETAIL = "community!getDetail.action";
	public final static String ACTIVE_LIST = "active!getList.action";
	public final static String ACTIVE_READ = "active!readActive.action";
	public final static String RESUME_LIST = "resume!getList.action";
	public final static String BUSINESS_NEED_APPROVE = "business!ifNeedApprove.action";
	public final static String CONTRACT_TABLE = "contract!getTable.action";
	public final static String CONTRACT_LIST = "contract!getList.action";
	public final static String CONTRACT_METHOD = "contract!method.action";
	public final static String PUSHLOG_LIST = "push-log!getList.action";

	/**
	 * Marker strings in the form that the url_type parameter of parseObjId and parseObjKey takes:
	 * the part after the marker is returned. The blog and tweet markers are bare path segments, so
	 * they match under any host; the others begin with a host.
	 */
	private final static String URL_TYPE_BLOG = "/blog/";
	private final static String URL_TYPE_NEWS = "www.oschina.net/news/";
	private final static String URL_TYPE_TWEET = "/tweet/";
	private final static String URL_TYPE_QUESTION = "www.oschina.net/question/";
	/**
	 * Built by appending "tag/" to URL_TYPE_QUESTION, so any link that matches the tag marker also
	 * contains the question marker, and a search using the shorter marker stops before "tag/".
	 */
	private final static String URL_TYPE_QUESTION_TAG = URL_TYPE_QUESTION + "tag/";
	private final static String URL_TYPE_SOFTWARE = "www.oschina.net/p/";
	private final static String URL_TYPE_ZONE = "my.oschina.net/u/";
	private final static String URL_MY_HOST = "my.oschina.net";


	private int objId;
	private int objType;
	/**
	 * Starts as an empty string rather than null, so getObjKey returns "" on an instance that has
	 * not been filled; parseURL overwrites it with the scheme-prefixed URL.
	 */
	private String objKey = "";

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

	public String getObjKey() {
		return objKey;
	}

	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	/**
	 * Returns null for input StringUtils.isEmpty reports empty, for a host that is neither
	 * URL_HOST nor a subdomain of it, and when the URL cannot be built; that exception is printed, not thrown. On a
	 * match objKey holds the formatted URL, not the argument as given, and objId stays 0.
	 */
	public final static URLs parseURL(String url) {

		if (StringUtils.isEmpty(url)) {
			return null;
		}
		URLs urls = null;
		url = formatURL(url);
		try {
			// A MalformedURLException thrown here goes to the catch below, leaving urls null.
			URL _url = new URL(url);
			// The host must equal URL_HOST or end with "." + URL_HOST, so subdomains such as
			// URL_WWW_HOST or URL_MY_HOST match as well.
			String host = _url.getHost();
			if (host.equals(URL_HOST) || host.endsWith("." + URL_HOST)) {
				urls = new URLs();
				urls.setObjKey(url);
				urls.setObjType(URL_OBJ_TYPE_OTHER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urls;
	}

	/**
	 * 从URL中解析ID
	 */
	private final static String parseObjId(String url, String url_type) {
		int start = url.indexOf(url_type) + url_type.length();
		String objId = url.substring(start);
		if (objId.contains(URL_SPLITTER)) {
			objId = objId.split(URL_SPLITTER)[0];
		}
		return objId;
	}

	/**
	 * 从URL中解析key
	 */
	private final static String parseObjKey(String url, String url_type) {
		// Decodes before searching, so the marker and the key are matched in decoded text. With
		// url_type "/x/", ".../x/a%20b?c=1" becomes ".../x/a b?c=1" and yields "a b". A "+" also
		// turns into a space, and a malformed % escape throws IllegalArgumentException.
		url = URLDecoder.decode(url);
		int start = url.indexOf(url_type) + url_type.length();
		String objKey = url.substring(start);
		if (objKey.contains("?")) {
			// split takes a regex, so the ? is escaped; element 0 is the text before the first ?.
			objKey = objKey.split("\\?")[0];
		}
		return objKey;
	}

	/**
	 * 格式化url
	 */
	private final static String formatURL(String url) {
		// The prefix test is a plain startsWith, so input that already has either scheme comes
		// back unchanged.
		if (!url.startsWith(HTTP) && !url.startsWith(HTTPS)) {
			url = HTTP + url;
		}
		return url;
	}

}
