/*
 * Models a product with its category, price, cost and stock. parse builds it from a JSON object,
 * filling the common fields through parseEntity, then the NameEntity name and pinyin, then the
 * product's own values.
 */
package com.ralleria.app.model.entity.view;

import com.ralleria.app.AppException;
import com.ralleria.app.model.entity.NameEntity;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 商品视图
 */
public class ProductView extends NameEntity {

	private static final long serialVersionUID = -3342186497063351190L;

	private String categoryName;// 商品类别
	private double price;// 单价
	private double cost;// 成本
	private int stock;// 库存

	public String getCategoryName() {
		return categoryName;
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

	public int getStock() {
		return stock;
	}

	/**
	 * 金额、库存缺少或不是数字时为0
	 */
	public static ProductView parse(JSONObject tempObject) throws AppException {
		try {
			ProductView entity = new ProductView();
			entity.parseEntity(tempObject);
			entity.name = tempObject.optString("name");
			entity.pinYin = tempObject.optString("pinYin");
			entity.pinYinHead = tempObject.optString("pinYinHead");
			entity.categoryName = tempObject.optString("categoryName");
			entity.price = StringUtils.toDouble(tempObject.optString("price"), 0);
			entity.cost = StringUtils.toDouble(tempObject.optString("cost"), 0);
			entity.stock = StringUtils.toInt(tempObject.optString("stock"), 0);
			return entity;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
