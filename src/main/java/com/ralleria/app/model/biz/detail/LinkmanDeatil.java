/*
 * Concrete contact record adding tel, email, birthday, preferences, contact way, a decision flag,
 * remark and a second mobile beside the inherited one.
 */
package com.ralleria.app.model.biz.detail;

import com.ralleria.app.model.biz.base.BaseLinkman;

/**
 * <p/>
 * 功能说明： 联系人详情信息类
 */
public class LinkmanDeatil extends BaseLinkman {
    private static final long serialVersionUID = 6879061451862237920L;
    public String tel;
    public String email;
    public String birthday;
    public String preferences;
    public String contactWay;
    /**
     * Unlike the int flags in other records, this flag is a String.
     */
    public String ifHasDecision;
    public String remark;
    public String mobile_back;
}
