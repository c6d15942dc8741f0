/*
 * Holds what one upload needs: the id of the linked record and the local paths of its files, both
 * null until set.
 */
package com.ralleria.app.model;

import java.util.ArrayList;

/**
 * 待上传的文件：关联单据ID及本地文件路径
 */
public class FileUpload extends Base {

	private static final long serialVersionUID = -5127385092377461170L;

	private String keyId;// 关联ID
	private ArrayList<String> paths;// 本地文件路径

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public ArrayList<String> getPaths() {
		return paths;
	}

	public void setPaths(ArrayList<String> paths) {
		this.paths = paths;
	}
}
