/*
 * Holds a customer record: ids and names for category, type, industry and source, address, contact
 * details, size figures, coordinates and photos. parse(JSONObject) fills every field from server
 * JSON, turning photo keyIds into download URLs. parse(String) hands that same method to the
 * inherited response parser. The setters cover the fields a form submits. The name fields, radius
 * and photoList are only read from the server.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户
 */
public class Client extends CommentEntity {

	private static final long serialVersionUID = 3526092254601139815L;

	private String nickName;// 昵称
	private String invoiceTitle;// 发票抬头
	private String categoryId;// 客户类型Id
	private String categoryName;// 客户类型
	private String typeId;// 客户性质Id
	private String typeName;// 客户性质
	private String industryId;// 所属行业Id
	private String industryName;// 所属行业
	private String sourceId;// 客户来源Id
	private String sourceName;// 客户来源
	private String province;// 省
	private String city;// 市
	private String county;// 县域区
	private String address;// 地址
	private String post;// 邮编
	private String tel;// 电话
	private String fax;// 传真
	private String web;// 网址
	private String remark;// 备注
	private String staffScale;// 员工规模
	private String areaScale;// 面积规模
	private String produceScale;// 产值规模
	private String salesScale;// 销售规模
	private String coordType;// 坐标类型
	private double latitude;// 纬度
	private double longitude;// 经度
	private double radius;// 半径
	private String fullAddress;// 完整地址
	private ArrayList<String> photoList;// 照片下载地址
	/**
	 * Sent with a submit to say which existing photos to keep; parse never sets it.
	 */
	private String clientPhotoIds;// 保留的照片keyId，以;分隔（只用于提交）

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * The category, type, industry and source names have no setters: they come from the server,
	 * while the matching Id fields are what a form changes.
	 */
	public String getCategoryName() {
		return categoryName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getIndustryId() {
		return industryId;
	}

	public void setIndustryId(String industryId) {
		this.industryId = industryId;
	}

	public String getIndustryName() {
		return industryName;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStaffScale() {
		return staffScale;
	}

	public void setStaffScale(String staffScale) {
		this.staffScale = staffScale;
	}

	public String getAreaScale() {
		return areaScale;
	}

	public void setAreaScale(String areaScale) {
		this.areaScale = areaScale;
	}

	public String getProduceScale() {
		return produceScale;
	}

	public void setProduceScale(String produceScale) {
		this.produceScale = produceScale;
	}

	public String getSalesScale() {
		return salesScale;
	}

	public void setSalesScale(String salesScale) {
		this.salesScale = salesScale;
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

	/**
	 * Radius is read-only here; only parse sets it.
	 */
	public double getRadius() {
		return radius;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public ArrayList<String> getPhotoList() {
		return photoList;
	}

	public String getClientPhotoIds() {
		return clientPhotoIds;
	}

	public void setClientPhotoIds(String clientPhotoIds) {
		this.clientPhotoIds = clientPhotoIds;
	}

	/**
	 * 解析应答中的客户，没有data对象时返回null
	 */
	public static Client parse(String json) throws AppException {
		// The method reference passes the JSONObject parser below to the shared response handling.
		return parse(json, Client::parse);
	}

	/**
	 * 缺少的文本字段为空字符串，坐标缺少时为0；photoList为照片keyId数组，转为下载地址
	 */
	public static Client parse(JSONObject tempObject) throws AppException {
		try {
			Client entity = new Client();
			entity.parseEntity(tempObject);
			// name and the two pinYin fields are inherited fields, filled here with the client's
			// own values.
			entity.name = tempObject.optString("name");
			entity.pinYin = tempObject.optString("pinYin");
			entity.pinYinHead = tempObject.optString("pinYinHead");
			entity.nickName = tempObject.optString("nickName");
			entity.invoiceTitle = tempObject.optString("invoiceTitle");
			entity.categoryId = tempObject.optString("categoryId");
			entity.categoryName = tempObject.optString("categoryName");
			entity.typeId = tempObject.optString("typeId");
			entity.typeName = tempObject.optString("typeName");
			entity.industryId = tempObject.optString("industryId");
			entity.industryName = tempObject.optString("industryName");
			entity.sourceId = tempObject.optString("sourceId");
			entity.sourceName = tempObject.optString("sourceName");
			entity.province = tempObject.optString("province");
			entity.city = tempObject.optString("city");
			entity.county = tempObject.optString("county");
			entity.address = tempObject.optString("address");
			entity.post = tempObject.optString("post");
			entity.tel = tempObject.optString("tel");
			entity.fax = tempObject.optString("fax");
			entity.web = tempObject.optString("web");
			entity.remark = tempObject.optString("remark");
			entity.staffScale = tempObject.optString("staffScale");
			entity.areaScale = tempObject.optString("areaScale");
			entity.produceScale = tempObject.optString("produceScale");
			entity.salesScale = tempObject.optString("salesScale");
			entity.coordType = tempObject.optString("coordType");
			// A missing or non-numeric coordinate becomes 0, so 0 can't be told apart from a real
			// zero.
			entity.latitude = tempObject.optDouble("latitude", 0);
			entity.longitude = tempObject.optDouble("longitude", 0);
			entity.radius = tempObject.optDouble("radius", 0);
			entity.fullAddress = tempObject.optString("fullAddress");
			// photoList is always a list after parsing, empty when the key is absent.
			entity.photoList = new ArrayList<String>();
			JSONArray photos = tempObject.optJSONArray("photoList");
			if (photos != null) {
				for (int i = 0; i < photos.length(); i++) {
					// Each keyId becomes a URL through fileUrl, and null results are skipped:
					// three keyIds with one yielding null give two URLs.
					String url = fileUrl(photos.optString(i));
					if (url != null)
						entity.photoList.add(url);
				}
			}
			// Read as text and converted with 0 as default, so both a number and a numeric string
			// work.
			entity.answerCount = StringUtils.toInt(tempObject.optString("answerCount"), 0);
			return entity;
		} catch (Exception e) {
			// Any failure, including a bad photo entry, fails the whole client.
			throw AppException.json(e);
		}
	}
}
