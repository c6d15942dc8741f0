/*
 * Abstract record adding planned and end times as strings, a client id and name, an EnumManage
 * state, and the same user and contact lists BaseNegotiation declares.
 */
package com.ralleria.app.model.biz.base;

import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.base.CommentEntity;
import com.ralleria.app.model.easy.LinkmanEasy;
import com.ralleria.app.model.easy.UserEasy;

import java.util.ArrayList;

/**
 * 功能说明：客户拜访记录基类
 */
public abstract class BaseReservation extends CommentEntity {
    public String perTime;
    public String endTime;
    public String clientId;
    public String clientName;
    public EnumManage.ReservationEnum formState;
    /**
     * Unassigned lists stay null, as in BaseNegotiation.
     */
    public ArrayList<UserEasy> visitMan;
    public ArrayList<LinkmanEasy> linkman;
}
