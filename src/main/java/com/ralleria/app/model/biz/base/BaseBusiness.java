/*
 * Abstract record adding a double amount, a client id and name, an expected date, step and
 * possibility as string groups, an int lock flag and an EnumManage state.
 */
package com.ralleria.app.model.biz.base;

import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.base.CommentEntity;

/**
 * <p/>
 * 功能说明：商机基础类
 */
public abstract class BaseBusiness extends CommentEntity {
    public double money;
    public String clientId;
    public String clientName;
    public String preDate;
    public String stepId;
    public String stepName;
    public String stepValue;
    public String possibilityId;
    public String possibilityName;
    public int ifLock;
    public EnumManage.BusinessEnum formState;
}
