/*
 * Holds one page of entities along with paging counts and the server result, for subclasses to
 * fill.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.model.Base;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表基类：分页信息、数据行及服务器返回结果
 */
public abstract class EntityList<T extends Entity> extends Base {

	private static final long serialVersionUID = -2356180391466520361L;

	protected int pageNum;// 当前页
	protected int pageSize;// 每页条数
	protected int pageCount;// 总页数
	protected int totalCount;// 总条数
	/**
	 * Starts as an empty list, so getList returns non-null unless setList is given null.
	 */
	protected List<T> dataRows = new ArrayList<T>();

	protected Result result;

	public List<T> getList() {
		return dataRows;
	}

	public void setList(List<T> list) {
		this.dataRows = list;
	}

	public Result getResult() {
		return result;
	}
}
