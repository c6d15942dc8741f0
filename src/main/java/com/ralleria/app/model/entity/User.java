/*
 * Models a user profile, either the logged-in account or another person, and builds it from server
 * JSON. The string parse hands the response to Entity's generic parse, which calls the JSONObject
 * parse on the data object. That method fills the common fields through parseEntity, then the name
 * and pinyin from NameEntity, then the profile keys.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;

import org.json.JSONObject;

/**
 * 用户：登录用户（带登录名及密码摘要）或其他用户的资料
 */
public class User extends NameEntity {

	private static final long serialVersionUID = 2638418504218743702L;

	private String username;// 登录名
	/**
	 * parse never touches it, so a freshly parsed User has a null digest, and any stored value
	 * must be carried over with setDigest.
	 */
	private String digest;// 密码的MD5摘要，只在本机保存，服务器不回传
	private String portrait;// 头像下载地址
	/**
	 * For sex, a response without the key is indistinguishable from 0; optInt also accepts numeric
	 * strings such as "1".
	 */
	private int sex;// 性别：1男 0女
	private String mobile;// 手机
	private String email;// 邮箱
	private String companyName;// 公司名称
	private String companySubName;// 公司简称
	private String departmentName;// 部门名称
	private int userPoint;// 积分
	private int ifBestselling;// 1：不检查帐号到期、可加入公司；0：帐号在expireDate到期
	/**
	 * Kept as the raw text from the server; nothing here parses it as a date.
	 */
	private String expireDate;// 帐号到期日 yyyy-MM-dd
	private int ifHasRelation;// 当前用户是否已关注该用户：1是

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanySubName() {
		return companySubName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public int getUserPoint() {
		return userPoint;
	}

	public int getIfBestselling() {
		return ifBestselling;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public int getIfHasRelation() {
		return ifHasRelation;
	}

	/**
	 * 解析应答中的用户，没有data对象时返回null
	 */
	public static User parse(String json) throws AppException {
		return parse(json, User::parse);
	}

	/**
	 * 数值字段缺少时为0；portrait只在有keyId时转为下载地址
	 */
	public static User parse(JSONObject tempObject) throws AppException {
		try {
			User entity = new User();
			entity.parseEntity(tempObject);
			// These three NameEntity fields are read here because parseEntity does not cover them.
			entity.name = tempObject.optString("name");
			entity.pinYin = tempObject.optString("pinYin");
			entity.pinYinHead = tempObject.optString("pinYinHead");
			entity.username = tempObject.optString("username");
			entity.portrait = fileUrl(tempObject.optString("portrait"));
			entity.sex = tempObject.optInt("sex");
			entity.mobile = tempObject.optString("mobile");
			entity.email = tempObject.optString("email");
			entity.companyName = tempObject.optString("companyName");
			entity.companySubName = tempObject.optString("companySubName");
			entity.departmentName = tempObject.optString("departmentName");
			entity.userPoint = tempObject.optInt("userPoint");
			entity.ifBestselling = tempObject.optInt("ifBestselling");
			entity.expireDate = tempObject.optString("expireDate");
			entity.ifHasRelation = tempObject.optInt("ifHasRelation");
			return entity;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
