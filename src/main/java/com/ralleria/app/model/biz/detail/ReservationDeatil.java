/*
 * Concrete record adding a way id-name pair, content text and a link to a negotiation by id and
 * name.
 */
package com.ralleria.app.model.biz.detail;

import com.ralleria.app.model.biz.base.BaseReservation;

/**
 * <p/>
 * 功能说明： 客户拜访记录详情类
 */
public class ReservationDeatil extends BaseReservation {
    private static final long serialVersionUID = -3593787741355878413L;
    public String wayId;
    public String wayName;
    public String content;
    /**
     * Mirrors NegotiationDeatil.reservationId; the two links are separate fields and nothing here
     * keeps them in step.
     */
    public String negotiationId;
    public String negotiationName;
}
