/*
 * Builds one demand line from a server JSON reply: unit price, cost, quantity, totals, customer
 * requirements and an optional product. parse(String) splits the envelope into a Result from
 * "result" and an entity from "data". It delegates the latter to parse(JSONObject), which sets the
 * inherited Entity fields before the line's own fields. Totals are stored as received, not derived
 * from price and num.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.ProductView;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 意向方案需求
 */
public class Demand extends Entity {

	private static final long serialVersionUID = -1944836432483854820L;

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
	 * Gives null when the text is empty or lacks a "data" object. The Result is attached only to
	 * an entity that was actually built. Errors are wrapped in AppException.json with the input
	 * text as message and the cause kept.
	 */
	public static Demand parse(String jsonString) throws AppException {
		Demand entity = null;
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

	public static Demand parse(JSONObject tempObject) throws AppException {
		Demand entity = null;
		try {

			entity = new Demand();

			entity.id = tempObject.optString("id");
			entity.createDate = tempObject.optString("createDate");
			entity.modifyDate = tempObject.optString("modifyDate");
			entity.createrId = tempObject.optString("createrId");
			entity.createrName = tempObject.optString("createrName");
			// Only a present, non-empty face key becomes createrFace, by appending it to a fixed
			// download prefix; otherwise the inherited value is untouched.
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
				// The product is kept only if it parsed to a non-null object with a non-empty id;
				// otherwise product stays null.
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
