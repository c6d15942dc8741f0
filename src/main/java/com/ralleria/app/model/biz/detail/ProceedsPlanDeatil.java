/*
 * Concrete record that adds only a remark string to the inherited plan fields.
 */
package com.ralleria.app.model.biz.detail;

import com.ralleria.app.model.biz.base.BaseProceedsPlan;

/**
 * <p/>
 * 功能说明：回款计划详情信息类
 */
public class ProceedsPlanDeatil extends BaseProceedsPlan {
    private static final long serialVersionUID = -5061328139478400580L;
    public String remark;
}
