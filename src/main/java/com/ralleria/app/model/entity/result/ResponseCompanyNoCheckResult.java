/*
 * Fixes ResponseResult's payload type to CompanyNoCheckResult and adds no members.
 */
package com.ralleria.app.model.entity.result;

/**
 * @title: 应答公司编号校验结果
 */

public class ResponseCompanyNoCheckResult extends
        ResponseResult<CompanyNoCheckResult> {

    private static final long serialVersionUID = 3993057431771976900L;


}
