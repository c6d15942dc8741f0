/*
 * Models a negotiation or assisted visit with its client, visit, time span, cost, contacts,
 * visitors and location, and builds it from server JSON. The string parse delegates to Entity's
 * generic parse with the JSONObject parse as the per-entity parser. That parser fills the common
 * fields through parseEntity before reading its own keys. Contacts and visitors are read into
 * lists, while the matching Ids strings are set only by callers before submitting.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.entity.view.LinkmanEasyView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 洽谈（协访）
 */
public class Negotiation extends CommentEntity {

	private static final long serialVersionUID = -2419645018870317251L;

	private String clientId;// 客户Id
	private String clientName;// 客户名称
	private String reservationId;// 拜访Id
	private String reservationName;// 拜访名称
	private String subject;// 主题
	private String wayId;// 沟通方式Id
	private String wayName;// 沟通方式
	private String startTime;// 开始时间
	private String endTime;// 结束时间
	private String place;// 地点
	/**
	 * Read from the string form of costMoney with a 0 default, so a missing amount and a real zero
	 * look the same after parsing.
	 */
	private double costMoney;// 费用
	private String content;// 内容
	private String negotiationFrom;// 来源，EnumManage.NegotiationFrom的常量名称
	private List<LinkmanEasyView> linkman;// 联系人
	/**
	 * parse never sets this or visitmanIds; they stay null on a parsed object even when linkman or
	 * visitMan has entries.
	 */
	private String linkmanIds;// 联系人Ids（只用于提交）
	private List<UserEasyView> visitMan;// 协访人
	private String visitmanIds;// 协访人Ids（只用于提交）
	/**
	 * Read as a plain string; parse does not check it against the coordinates.
	 */
	private String coordType;// 坐标类型
	private double latitude;// 纬度
	private double longitude;// 经度
	private double radius;// 半径

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientName() {
		return clientName;
	}

	public String getReservationId() {
		return reservationId;
	}

	public void setReservationId(String reservationId) {
		this.reservationId = reservationId;
	}

	public String getReservationName() {
		return reservationName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getWayId() {
		return wayId;
	}

	public void setWayId(String wayId) {
		this.wayId = wayId;
	}

	public String getWayName() {
		return wayName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public double getCostMoney() {
		return costMoney;
	}

	public void setCostMoney(double costMoney) {
		this.costMoney = costMoney;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNegotiationFrom() {
		return negotiationFrom;
	}

	public void setNegotiationFrom(String negotiationFrom) {
		this.negotiationFrom = negotiationFrom;
	}

	public List<LinkmanEasyView> getLinkman() {
		return linkman;
	}

	public String getLinkmanIds() {
		return linkmanIds;
	}

	public void setLinkmanIds(String linkmanIds) {
		this.linkmanIds = linkmanIds;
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

	public String getCoordType() {
		return coordType;
	}

	public void setCoordType(String coordType) {
		this.coordType = coordType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	/**
	 * 解析应答中的洽谈，没有data对象时返回null
	 */
	public static Negotiation parse(String json) throws AppException {
		return parse(json, Negotiation::parse);
	}

	/**
	 * 金额、坐标缺少时为0；linkman、visitMan在数组缺少或为空时为null
	 */
	public static Negotiation parse(JSONObject tempObject) throws AppException {
		try {
			Negotiation entity = new Negotiation();
			// Runs first so the common fields are set before the negotiation's own keys; none of
			// the keys read below overlap with the ones parseEntity reads.
			entity.parseEntity(tempObject);
			entity.clientId = tempObject.optString("clientId");
			entity.clientName = tempObject.optString("clientName");
			entity.reservationId = tempObject.optString("reservationId");
			entity.reservationName = tempObject.optString("reservationName");
			entity.subject = tempObject.optString("subject");
			entity.wayId = tempObject.optString("wayId");
			entity.wayName = tempObject.optString("wayName");
			entity.startTime = tempObject.optString("startTime");
			entity.endTime = tempObject.optString("endTime");
			entity.place = tempObject.optString("place");
			entity.costMoney = StringUtils.toDouble(tempObject.optString("costMoney"), 0);
			entity.content = tempObject.optString("content");
			entity.negotiationFrom = tempObject.optString("negotiationFrom");
			// Entries without an id are dropped, and an array whose entries all lack ids gives an
			// empty list instead of null.
			entity.linkman = parseLinkmen(tempObject.optJSONArray("linkman"));
			entity.visitMan = parseUsers(tempObject.optJSONArray("visitMan"));
			entity.coordType = tempObject.optString("coordType");
			// optDouble also falls back to 0 when the value is a string that does not parse as a
			// number, such as "", so a location of 0, 0 cannot be told apart from none.
			entity.latitude = tempObject.optDouble("latitude", 0);
			entity.longitude = tempObject.optDouble("longitude", 0);
			entity.radius = tempObject.optDouble("radius", 0);
			// parseEntity does not read answerCount, so each subclass parser sets it here.
			entity.answerCount = StringUtils.toInt(tempObject.optString("answerCount"), 0);
			return entity;
		} catch (Exception e) {
			// Any runtime failure in the steps above, including one from the nested list parsers,
			// is rethrown as an AppException.
			throw AppException.json(e);
		}
	}
}
