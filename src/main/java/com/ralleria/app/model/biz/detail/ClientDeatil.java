/*
 * Concrete client record adding fax, post, web and tel strings, an invoice title, a remark, type
 * and source id-name pairs, and four scale fields.
 */
package com.ralleria.app.model.biz.detail;

import com.ralleria.app.model.biz.base.BaseClient;

/**
 * <p/>
 * 功能说明：客户详情信息类
 */
public class ClientDeatil extends BaseClient {
    private static final long serialVersionUID = -1453492524694225995L;
    public String fax;
    public String post;
    public String web;
    public String invoiceTitle;
    public String tel;
    public String remark;
    public String typeId;
    public String typeName;
    public String sourceId;
    public String sourceName;
    /**
     * The scale fields are strings, so nothing here checks or orders them as numbers.
     */
    public String areaScale;
    public String staffScale;
    public String produceScale;
    public String salesScale;
}
