/*
 * Abstract record adding start and end times as strings, a client id and name, a way id-name pair,
 * lists of visiting users and linked contacts, and an EnumManage state.
 */
package com.ralleria.app.model.biz.base;

import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.base.CommentEntity;
import com.ralleria.app.model.easy.LinkmanEasy;
import com.ralleria.app.model.easy.UserEasy;

import java.util.ArrayList;

/**
 * <p/>
 * 功能说明：协访记录基类
 */
public abstract class BaseNegotiation extends CommentEntity {
    public String endTime;
    public String startTime;
    public String clientId;
    public String clientName;
    public String wayId;
    public String wayName;
    /**
     * Both lists have no initializer and stay null until assigned, so callers check before
     * iterating.
     */
    public ArrayList<UserEasy> visitMan;
    public ArrayList<LinkmanEasy> linkman;
    public EnumManage.NegotiationEnum formState;
}
