package com.ralleria.app.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/** 从路径中获取文件名 (the part after the last separator) */
	public static String getFileName(String filePath) {
		if (StringUtils.isEmpty(filePath))
			return "";
		return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
	}

	/** 获取文件扩展名 without the dot, "" when there is none */
	public static String getFileFormat(String fileName) {
		if (StringUtils.isEmpty(fileName))
			return "";
		String name = getFileName(fileName);
		int point = name.lastIndexOf('.');
		return point < 0 ? "" : name.substring(point + 1);
	}
}
