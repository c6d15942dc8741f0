/*
 * Holds one activity post tied to a business opportunity and builds it from server JSON. The
 * string parse hands the response to Entity's generic parse. That parse calls the JSONObject parse
 * on the data object, which fills the shared Entity fields first and then the post's subject,
 * contacts and visitors.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.entity.view.LinkmanEasyView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 动态
 */
public class Community extends CommentEntity {

	private static final long serialVersionUID = 7709214425331048961L;

	private String businessId;// 商机Id
	private String businessName;// 商机名称
	private String subject;// 主题
	private List<LinkmanEasyView> linkman;// 联系人
	private List<UserEasyView> visitMan;// 访客
	/**
	 * Never filled by parse, so it stays null on a parsed post until it is set before submitting;
	 * linkman and visitMan carry the parsed side.
	 */
	private String visitmanIds;// 访客Ids，以;分隔（只用于提交）

	public String getBusinessId() {
		return businessId;
	}

	public String getBusinessName() {
		return businessName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public List<LinkmanEasyView> getLinkman() {
		return linkman;
	}

	public List<UserEasyView> getVisitMan() {
		return visitMan;
	}

	public String getVisitmanIds() {
		return visitmanIds;
	}

	public void setVisitmanIds(String visitmanIds) {
		this.visitmanIds = visitmanIds;
	}

	/**
	 * 解析应答中的动态，没有data对象时返回null
	 */
	public static Community parse(String json) throws AppException {
		return parse(json, Community::parse);
	}

	/**
	 * linkman、visitMan在数组缺少或为空时为null
	 */
	public static Community parse(JSONObject tempObject) throws AppException {
		try {
			Community entity = new Community();
			entity.parseEntity(tempObject);
			entity.businessId = tempObject.optString("businessId");
			entity.businessName = tempObject.optString("businessName");
			entity.subject = tempObject.optString("subject");
			entity.linkman = parseLinkmen(tempObject.optJSONArray("linkman"));
			entity.visitMan = parseUsers(tempObject.optJSONArray("visitMan"));
			// answerCount is read as a string and converted with a 0 default, so a post whose JSON
			// has no count reads as 0.
			entity.answerCount = StringUtils.toInt(tempObject.optString("answerCount"), 0);
			return entity;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
