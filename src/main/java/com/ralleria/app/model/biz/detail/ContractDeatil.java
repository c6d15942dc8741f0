/*
 * Concrete contract record adding a business link, a sales area, a double money, start and end
 * times, projected cost, gross margin, and deal and others text.
 */
package com.ralleria.app.model.biz.detail;

import com.ralleria.app.model.biz.base.BaseContract;

/**
 * <p/>
 * 功能说明： 合同详情信息类
 */
public class ContractDeatil extends BaseContract {
    private static final long serialVersionUID = 4502261232698991272L;
    public String businessId;
    public String businessName;
    public String salesAreaId;
    public String salesAreaName;
    /**
     * money sits beside the inherited balanceMoney; nothing here derives one from the other.
     */
    public double money;
    public String startTime;
    public String endTime;
    public double projectedCost;
    public double grossMargin;
    public String deal;
    public String others;
}
