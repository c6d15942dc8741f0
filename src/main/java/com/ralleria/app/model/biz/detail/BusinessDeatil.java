/*
 * Concrete business record adding a sales area, projected cost and gross margin as doubles, a
 * delivery date, free-text others and an int approval flag.
 */
package com.ralleria.app.model.biz.detail;

import com.ralleria.app.model.biz.base.BaseBusiness;
import com.ralleria.app.model.easy.LinkmanEasy;
import com.ralleria.app.model.easy.UserEasy;

import java.util.ArrayList;

/**
 * <p/>
 * 功能说明：商机详情信息类
 */
public class BusinessDeatil extends BaseBusiness {
    private static final long serialVersionUID = -2246288314650065153L;
    public String salesAreaId;
    public String salesAreaName;
    public double projectedCost;
    public double grossMargin;
    public String deliveryDate;
    public String others;
    public int ifApprove;

    /**
     * BaseBusiness has no such lists, so they are declared here with the same element types
     * BaseNegotiation uses.
     */
    public ArrayList<UserEasy> visitMan;
    public ArrayList<LinkmanEasy> linkman;
}
