/*
 * Concrete record adding a linked reservation id and name, a place, a double cost and content
 * text.
 */
package com.ralleria.app.model.biz.detail;

import com.ralleria.app.model.biz.base.BaseNegotiation;

/**
 * <p/>
 * 功能说明：协访记录详情信息类
 */
public class NegotiationDeatil extends BaseNegotiation {
    private static final long serialVersionUID = 8842723360472689549L;
    /**
     * ReservationDeatil holds the reverse link through negotiationId.
     */
    public String reservationId;
    public String reservationName;
    public String place;
    public double costMoney;
    public String content;
}
