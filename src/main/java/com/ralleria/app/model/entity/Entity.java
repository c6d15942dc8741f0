/*
 * Supplies the fields every server entity shares and the helpers subclasses use to read them from
 * JSON. A subclass's string parse passes the response and its own JSONObject parser to the generic
 * parse, which unwraps data and attaches result. The subclass parser calls parseEntity first for
 * the common fields, then reads its own keys, using fileUrl for image keys and parseUsers or
 * parseLinkmen for arrays. Resume goes through the same parseEntity, so a nested resume is read
 * recursively.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Base;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.LinkmanEasyView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实体类基类：公共字段、服务器返回结果及最新动态
 */
public abstract class Entity extends Base {

	private static final long serialVersionUID = -1869361529423740431L;

	protected String id;
	protected String createDate;// 创建时间
	protected String modifyDate;// 修改时间
	protected String createrId;// 创建人Id
	protected String createrName;// 创建人
	protected String createrFace;// 创建人头像
	protected String apino;// 单据编号
	protected String salerId;// 销售员Id
	protected String salerName;// 销售员
	protected String salerFace;// 销售员头像

	/**
	 * parseEntity does not read this key; it is set through setTimestamp.
	 */
	protected String timestamp;// 表单时间戳，提交时回传

	/**
	 * Set by the generic parse only after data produced an entity; it stays null for entities
	 * built from a bare JSON object.
	 */
	protected Result result;// 服务器返回结果
	protected Resume resume;// 最新动态

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getCreaterId() {
		return createrId;
	}

	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getCreaterFace() {
		return createrFace;
	}

	public void setCreaterFace(String createrFace) {
		this.createrFace = createrFace;
	}

	public String getApino() {
		return apino;
	}

	public void setApino(String apino) {
		this.apino = apino;
	}

	public String getSalerId() {
		return salerId;
	}

	public void setSalerId(String salerId) {
		this.salerId = salerId;
	}

	public String getSalerName() {
		return salerName;
	}

	public void setSalerName(String salerName) {
		this.salerName = salerName;
	}

	public String getSalerFace() {
		return salerFace;
	}

	public void setSalerFace(String salerFace) {
		this.salerFace = salerFace;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public Resume getResume() {
		return resume;
	}

	public void setResume(Resume resume) {
		this.resume = resume;
	}

	/** 单个实体的JSON解析方法 */
	protected interface Parser<T extends Entity> {
		/**
		 * Subclasses pass their static parse(JSONObject) as a method reference, for example
		 * User::parse.
		 */
		T parse(JSONObject tempObject) throws AppException;
	}

	/**
	 * 解析应答 {"result":{...},"data":{...}}：json为空或data不是对象时返回null；result只在data解析成功时附上。
	 * 任何失败都转为以原始json为内容的AppException
	 */
	protected static <T extends Entity> T parse(String json, Parser<T> parser) throws AppException {
		try {
			T entity = null;
			if (StringUtils.isNotEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				// optJSONObject returns null when data is an array or a string, so {"data":[]}
				// yields null rather than an error.
				if (jsonObject.optJSONObject("data") != null) {
					entity = parser.parse(jsonObject.getJSONObject("data"));
				}
				if (entity != null && jsonObject.optJSONObject("result") != null) {
					entity.result = Result.parse(jsonObject.getJSONObject("result"));
				}
			}
			return entity;
		} catch (Exception e) {
			// A malformed body such as "<html>" throws from the JSONObject constructor and lands
			// here; the raw text becomes the message of the wrapping exception so it travels with
			// the cause.
			throw AppException.json(new Exception(json, e));
		}
	}

	/**
	 * 解析公共字段；头像只在有keyId时转为下载地址，最新动态只在带id时解析
	 */
	protected void parseEntity(JSONObject tempObject) throws AppException {
		// optString gives "" for missing keys, so these fields are empty strings, not null, when
		// absent; the two face fields differ because fileUrl turns "" into null.
		id = tempObject.optString("id");
		createDate = tempObject.optString("createDate");
		modifyDate = tempObject.optString("modifyDate");
		createrId = tempObject.optString("createrId");
		createrName = tempObject.optString("createrName");
		createrFace = fileUrl(tempObject.optString("createrFace"));
		apino = tempObject.optString("apino");
		salerId = tempObject.optString("salerId");
		salerName = tempObject.optString("salerName");
		salerFace = fileUrl(tempObject.optString("salerFace"));
		JSONObject resumeJson = tempObject.optJSONObject("resume");
		if (resumeJson != null && resumeJson.has("id")) {
			resume = Resume.parse(resumeJson);
		}
	}

	/** 文件keyId转下载地址，空keyId返回null */
	protected static String fileUrl(String keyId) {
		return StringUtils.isNotEmpty(keyId) ? "http://files.example/us/com/file.action?keyId=" + keyId : null;
	}

	/** 解析用户数组，跳过空项及没有id的用户；数组为空时返回null */
	protected static List<UserEasyView> parseUsers(JSONArray array) throws AppException {
		// A non-empty array always returns a list, even if every item is skipped: [{"name":"a"}]
		// with no id gives an empty list, while [] gives null.
		if (array == null || array.length() == 0)
			return null;
		List<UserEasyView> list = new ArrayList<UserEasyView>();
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject returns null for entries that are not objects, such as numbers or
			// nested arrays, and those entries are skipped.
			JSONObject item = array.optJSONObject(i);
			UserEasyView user = item != null ? UserEasyView.parse(item) : null;
			if (user != null && StringUtils.isNotEmpty(user.getId()))
				list.add(user);
		}
		return list;
	}

	/** 解析联系人数组，跳过空项及没有id的联系人；数组为空时返回null */
	protected static List<LinkmanEasyView> parseLinkmen(JSONArray array) throws AppException {
		if (array == null || array.length() == 0)
			return null;
		List<LinkmanEasyView> list = new ArrayList<LinkmanEasyView>();
		// Same rules as parseUsers: an entry like 5, or one whose id is empty, is dropped, so
		// three entries with one lacking an id give a list of two.
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			LinkmanEasyView linkman = item != null ? LinkmanEasyView.parse(item) : null;
			if (linkman != null && StringUtils.isNotEmpty(linkman.getId()))
				list.add(linkman);
		}
		return list;
	}
}
