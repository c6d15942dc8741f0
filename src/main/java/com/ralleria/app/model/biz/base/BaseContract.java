/*
 * Abstract record adding a client id and name, a proceeds state as id, name and value strings, a
 * sign time string, a double balance and an EnumManage state.
 */
package com.ralleria.app.model.biz.base;

import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.base.CommentEntity;

/**
 * <p/>
 * 功能说明：合同基础类
 */
public abstract class BaseContract extends CommentEntity {
    public String clientId;
    public String clientName;
    public String proceedsStateId;
    public String proceedsStateName;
    public String proceedsStateValue;
    public String signTime;
    public double balanceMoney;
    public EnumManage.ContractEnum formState;
}
