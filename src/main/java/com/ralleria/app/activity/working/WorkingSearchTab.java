/*
 * Defines the fixed tabs of the searchable working pager, each carrying the list fragment class to
 * show, title and search-hint string resources, and the values handed to that fragment as
 * arguments (catalog, operate type, search property and keyword). The pager adapter builds pages
 * from values() in declaration order and finds titles through getTabByIdx.
 */
package com.ralleria.app.activity.working;

import com.ralleria.app.R;
import com.ralleria.app.activity.business.fragment.BusinessListFragment;
import com.ralleria.app.activity.contract.fragment.ContractListFragment;
import com.ralleria.app.activity.proceedsplan.fragment.ProceedsPlanListFragment;

public enum WorkingSearchTab {
	
	/**
	 * Each idx equals the constant's declaration position; the adapter takes pages by array
	 * position but titles by idx, so the two must stay in step when tabs are added or reordered.
	 */
	BUSINESS_NOW(0, 289, 1, "client.name", "", R.string.hint_search_client_name, R.string.frame_title_working_business_now, BusinessListFragment.class),
	CONTRACT_BALANCE(1, 305, 1, "client.name", "", R.string.hint_search_client_name, R.string.frame_title_working_contract_balance, ContractListFragment.class),
	/**
	 * The invoice and income tabs share one fragment class; only their catalog numbers and titles
	 * differ.
	 */
	PROCEEDSPLAN_INVOICE(2, 306, 1, "client.name", "", R.string.hint_search_client_name, R.string.frame_title_working_proceedsplan_invoice, ProceedsPlanListFragment.class),
	PROCEEDSPLAN_INCOME(3, 307, 1, "client.name", "", R.string.hint_search_client_name, R.string.frame_title_working_proceedsplan_income, ProceedsPlanListFragment.class)
	;

	private Class<?> clz;
	private int title;
	private int catalog;
	private int operateType;
	private String property;
	private String keyword;
	private int searchHintText;
	
	private int idx;
	
	private WorkingSearchTab(int idx, int catalog, int operateType, String property, String keyword, int searchHintText, int title, Class<?> clz) {
		this.idx = idx;
		this.clz = clz;
		setTitle(title);
		setCatalog(catalog);
		setOperateType(operateType);
		setProperty(property);
		setKeyword(keyword);
		setSearchHintText(searchHintText);
	}

	/**
	 * Scans every constant; an idx matching none, such as -1 or 4, yields BUSINESS_NOW, so the
	 * result is never null.
	 */
	public static WorkingSearchTab getTabByIdx(int idx) {
		for(WorkingSearchTab sc : WorkingSearchTab.values()) {
			if (sc.getIdx() == idx) {
				return sc;
			}
		}
		return BUSINESS_NOW;
	}
	
	public Class<?> getClz() {
		return clz;
	}

	/**
	 * An enum constant is one shared instance, so any setter changes the value for every reader of
	 * that constant for the rest of the process.
	 */
	public void setClz(Class<?> clz) {
		this.clz = clz;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public int getCatalog() {
		return catalog;
	}

	public void setCatalog(int catalog) {
		this.catalog = catalog;
	}

	public int getOperateType() {
		return operateType;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getSearchHintText() {
		return searchHintText;
	}

	public void setSearchHintText(int searchHintText) {
		this.searchHintText = searchHintText;
	}
}
