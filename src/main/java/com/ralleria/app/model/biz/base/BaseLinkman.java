/*
 * Abstract record tying a person to a client id and name, with nickname, duty and mobile.
 */
package com.ralleria.app.model.biz.base;

import com.ralleria.app.model.base.CommentEntity;

/**
 * <p/>
 * 功能说明：联系人基础类
 */
public abstract class BaseLinkman extends CommentEntity{
	public String clientId;
	public String clientName;
	public String nickName;
	public String duty;
	public String mobile;
}
