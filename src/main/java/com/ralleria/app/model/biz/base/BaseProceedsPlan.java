/*
 * Abstract record adding contract and client links and three amount-date pairs, pre, invoice and
 * real, each a double with a string date, plus an EnumManage state.
 */
package com.ralleria.app.model.biz.base;

import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.base.CommentEntity;

/**
 * <p/>
 * 功能说明： 回款计划基类
 */
public abstract class BaseProceedsPlan extends CommentEntity {
    public String contractId;
    public String contractName;
    public String clientId;
    public String clientName;
    public double preMoney;
    public double invoiceMoney;
    public double realMoney;
    public String preDate;
    public String invoiceDate;
    public String realDate;
    public EnumManage.ProceedsPlanEnum formState;
}
