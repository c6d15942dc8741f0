package com.ralleria.app.utils;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算 (through BigDecimal of the decimal text, so 0.1 * 3 gives 0.3)
 */
public class ArithUtil {

	/** 乘法 */
	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/** 四舍五入到 scale 位小数 */
	public static double round(double v, int scale) {
		if (scale < 0)
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
