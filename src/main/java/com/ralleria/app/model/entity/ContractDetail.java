/*
 * Maps one contract line item, with unit price, cost, quantity, totals, customer requirements and
 * an optional product, out of a server JSON reply. parse(String) unwraps the reply envelope: it
 * reads "result" into a Result and hands "data" to parse(JSONObject). That method fills the shared
 * Entity fields first and then the item's own fields. Totals are taken as sent rather than
 * computed from price and num.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.ProductView;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 合同详情
 * 
 */
public class ContractDetail extends Entity {

	private static final long serialVersionUID = 4998948553406703377L;

	private double price;//价格
	private double cost;// 成本价格

	private ProductView product;// 商品信息
	private double num;// 数量
	private double totalPrice;// 总价
	private double totalCost;// 总成本
	private String requirements;// 顾客要求

	public ProductView getProduct() {
		return product;
	}

	public void setProduct(ProductView product) {
		this.product = product;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public double getNum() {
		return num;
	}

	public void setNum(double num) {
		this.num = num;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public double getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(double totalCost) {
		this.totalCost = totalCost;
	}

	public String getRequirements() {
		return requirements;
	}

	public void setRequirements(String requirements) {
		this.requirements = requirements;
	}

	/**
	 * Returns null for a null or empty string, or when "data" is not an object. A "result" object
	 * alone is parsed but then dropped, because it is attached only to a built entity. Any
	 * failure, malformed JSON included, is rethrown as AppException.json with the raw input as
	 * message and the original exception as cause.
	 */
	public static ContractDetail parse(String jsonString) throws AppException {
		ContractDetail entity = null;
		Result res = null;
		try {
			if (StringUtils.isNotEmpty(jsonString)) {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.optJSONObject("result") != null) {
					res = Result.parse(jsonObject.getJSONObject("result"));
				}
				if (jsonObject.optJSONObject("data") != null) {
					entity = parse(jsonObject.getJSONObject("data"));
				}

				if (res != null && entity != null) {
					entity.result = res;
				}
			}
		} catch (Exception e) {
			throw AppException.json(new Exception(jsonString, e));
		}

		return entity;
	}

	public static ContractDetail parse(JSONObject tempObject)
			throws AppException {
		ContractDetail entity = null;
		try {

			entity = new ContractDetail();

			entity.id = tempObject.optString("id");
			entity.createDate = tempObject.optString("createDate");
			entity.modifyDate = tempObject.optString("modifyDate");
			entity.createrId = tempObject.optString("createrId");
			entity.createrName = tempObject.optString("createrName");
			// The face key is appended to a fixed download prefix. When the key is missing or
			// empty, createrFace keeps whatever value Entity gave it.
			if (StringUtils.isNotEmpty(tempObject.optString("createrFace"))) {
				entity.createrFace = "http://files.example/us/com/file.action?keyId="
						+ tempObject.getString("createrFace");
			}

			entity.setPrice(StringUtils.toDouble(tempObject.optString("price"),0));
			entity.setCost(StringUtils.toDouble(tempObject.optString("cost"),0));
			entity.setNum(StringUtils.toDouble(tempObject.optString("num"),0));
			entity.setTotalPrice(StringUtils.toDouble(tempObject.optString("totalPrice"),0));
			entity.setTotalCost(StringUtils.toDouble(tempObject.optString("totalCost"),0));
			entity.setRequirements(tempObject.optString("requirements"));

			JSONObject tempJson = tempObject.optJSONObject("product");
			if (tempJson != null) {
				ProductView product = ProductView.parse(tempJson);
				// A product without a non-empty id is discarded, so getProduct returns null both
				// when the key is absent and when the product has no id.
				if (product != null && StringUtils.isNotEmpty(product.getId())) {
					entity.setProduct(product);
				}
			}

		} catch (Exception e) {
			throw AppException.json(e);
		}
		return entity;
	}
}
