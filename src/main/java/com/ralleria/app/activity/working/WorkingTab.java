/*
 * Lists the same working tabs as the search variant, without the search property, keyword and
 * hint: each constant pairs an idx, catalog number, operate type, title resource and fragment
 * class, which WorkingTabPagerAdapter turns into pages and titles.
 */
package com.ralleria.app.activity.working;

import com.ralleria.app.R;
import com.ralleria.app.activity.business.fragment.BusinessListFragment;
import com.ralleria.app.activity.contract.fragment.ContractListFragment;
import com.ralleria.app.activity.proceedsplan.fragment.ProceedsPlanListFragment;

public enum WorkingTab {
	
	/**
	 * idx must match declaration order, since pages are taken from values() by position while
	 * titles are found by idx.
	 */
	BUSINESS_NOW(0, 289, 1, R.string.frame_title_working_business_now, BusinessListFragment.class),
	CONTRACT_BALANCE(1, 305, 1, R.string.frame_title_working_contract_balance, ContractListFragment.class),
	PROCEEDSPLAN_INVOICE(2, 306, 1, R.string.frame_title_working_proceedsplan_invoice, ProceedsPlanListFragment.class),
	PROCEEDSPLAN_INCOME(3, 307, 1, R.string.frame_title_working_proceedsplan_income, ProceedsPlanListFragment.class)
	;

	private Class<?> clz;
	private int title;
	private int catalog;
	private int operateType;
	
	private int idx;
	
	private WorkingTab(int idx, int catalog, int operateType, int title, Class<?> clz) {
		this.idx = idx;
		this.clz = clz;
		setCatalog(catalog);
		setOperateType(operateType);
		setTitle(title);
	}

	/**
	 * Returns the constant whose idx matches; an unmatched idx falls back to BUSINESS_NOW, so
	 * callers never get null.
	 */
	public static WorkingTab getTabByIdx(int idx) {
		for(WorkingTab sc : WorkingTab.values()) {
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
	 * Setters change the single shared constant, and every later reader sees the change.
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
}
