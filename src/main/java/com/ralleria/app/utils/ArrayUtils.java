package com.ralleria.app.utils;

/**
 * 数组工具
 */
public class ArrayUtils {

	/** 数组是否包含该值 (equals, null matches null) */
	public static <T> boolean contains(T[] array, T value) {
		if (array == null)
			return false;
		for (T t : array) {
			if (t == null ? value == null : t.equals(value))
				return true;
		}
		return false;
	}
}
