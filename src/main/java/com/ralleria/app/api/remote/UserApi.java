package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.api.ApiHttpClient;
import com.ralleria.app.model.URLs;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 用户接口: log-in, the signed-in user's own profile, other users, friends and departments.
 */
public class UserApi extends BaseApi {

	/**
	 * 登录. Nobody is signed in yet, so no u/digest query is added: the form goes straight
	 * through ApiHttpClient.
	 * @param username 用户名
	 * @param digest 密码的MD5(小写十六进制)
	 * @param handler 回调响应中data为用户信息
	 */
	public static void login(String username, String digest, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("digest", digest);
		ApiHttpClient.post(URLs.LOGIN_VALIDATE_HTTP, params, handler);
	}

	/**
	 * 用户列表
	 * @param catalog 列表类别
	 * @param pageIndex 页码
	 * @param keyId 关键字ID
	 * @param property 排序列
	 * @param keyword 查询关键字
	 */
	public static void getUserList(int catalog, int pageIndex, String keyId, String property, String keyword,
			AsyncHttpResponseHandler handler) {
		getResult(URLs.USER_LIST, listParams(catalog, pageIndex, keyId, property, keyword), handler);
	}

	/**
	 * 好友列表, same keys as getUserList
	 */
	public static void getUserFriendList(int catalog, int pageIndex, String keyId, String property, String keyword,
			AsyncHttpResponseHandler handler) {
		getResult(URLs.USER_FRIEND_LIST, listParams(catalog, pageIndex, keyId, property, keyword), handler);
	}

	private static RequestParams listParams(int catalog, int pageIndex, String keyId, String property, String keyword) {
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", DEF_PAGE_SIZE);
		params.put("keyId", keyId);
		params.put("pageProperty", property);
		params.put("pageKeyword", keyword);
		return params;
	}

	/**
	 * 其他用户信息
	 * @param keyId 用户ID
	 */
	public static void getUserInfo(String keyId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		getResult(URLs.USER_INFO, params, handler);
	}

	/**
	 * 当前登录用户信息
	 */
	public static void getMyInfo(AsyncHttpResponseHandler handler) {
		getResult(URLs.MY_INFO, null, handler);
	}

	/**
	 * 加/删好友
	 * @param keyId 用户ID
	 * @param cat "add" 或 "del"
	 */
	public static void operateFriend(String keyId, String cat, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("keyId", keyId);
		params.put("cat", cat);
		postResult(URLs.FRIEND_OPERATE, params, handler);
	}

	/**
	 * 上传头像: the image goes as the multipart file part "portrait"; on success the result's
	 * errorMessage carries the stored file's key.
	 */
	public static void updateUserHeader(String path, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		try {
			params.put("portrait", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		postResult(URLs.MY_INFO_HEADER_UPDATE, params, handler);
	}

	/**
	 * 修改姓名
	 */
	public static void updateUserName(String name, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		postResult(URLs.MY_INFO_NAME_UPDATE, params, handler);
	}

	/**
	 * 修改性别
	 * @param sex SexEnum的名称 (male/female)
	 */
	public static void updateUserSex(String sex, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("sex", sex);
		postResult(URLs.MY_INFO_SEX_UPDATE, params, handler);
	}

	/**
	 * 修改密码, both passwords as typed
	 */
	public static void updateUserPassword(String oldPassword, String newPassword, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		postResult(URLs.MY_INFO_PASSWORD_UPDATE, params, handler);
	}

	/**
	 * 修改手机号 (UserName, PassWord, Step, AuthCode are built by the caller). Sent to the
	 * relative form of URLs.MY_INFO_MOBILE_UPDATE so it goes to the same base as every other call.
	 */
	public static void updateUserPhone(RequestParams params, AsyncHttpResponseHandler handler) {
		postResult("users!updateUserMobile.action", params, handler);
	}

	/**
	 * 删除账号
	 * @param password 当前密码(明文)
	 */
	public static void deleteAccount(String password, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("password", password);
		postResult(URLs.MY_INFO_ACCOUNT_DELETE, params, handler);
	}

	/**
	 * 校验企业号 (companyCode_1)
	 */
	public static void accountInCompanyNo(RequestParams params, AsyncHttpResponseHandler handler) {
		getResult(URLs.MY_INFO_ACCOUNT_IN_CHECK, params, handler);
	}

	/**
	 * 申请加入企业 (companyCode_1, companyCode_2, remark)
	 */
	public static void accountIn(RequestParams params, AsyncHttpResponseHandler handler) {
		postResult(URLs.MY_INFO_ACCOUNT_IN, params, handler);
	}

	/**
	 * 当前用户的统计权限
	 */
	public static void getUserAction(AsyncHttpResponseHandler handler) {
		getResult(URLs.USER_ACTION, null, handler);
	}

	/**
	 * 当前用户可见的部门列表
	 */
	public static void getUserDepartmentList(AsyncHttpResponseHandler handler) {
		getResult(URLs.USER_DEPARTMENT_LIST, null, handler);
	}

	/**
	 * 部门下的用户列表
	 * @param departmentId 部门ID
	 */
	public static void getDepartmentUserList(String departmentId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("departmentId", departmentId);
		getResult(URLs.DEPARTMENT_USER_LIST, params, handler);
	}
}
