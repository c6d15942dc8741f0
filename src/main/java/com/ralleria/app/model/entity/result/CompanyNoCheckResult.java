/*
 * Holds the company code and name returned by a company-number check; both fields are exposed only
 * through getters.
 */
package com.ralleria.app.model.entity.result;

import com.ralleria.app.model.Base;

/**
 * @title: 公司编号校验结果：确认的公司编号及公司名称
 */
public class CompanyNoCheckResult extends Base {

	private static final long serialVersionUID = 6914250338127705286L;

	private String companyCode;
	private String name;

	public String getCompanyCode() {
		return companyCode;
	}

	public String getName() {
		return name;
	}
}
