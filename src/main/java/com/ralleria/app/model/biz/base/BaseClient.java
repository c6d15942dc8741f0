/*
 * Abstract record adding a nickname, category and industry id-name pairs, a province, city and
 * county address with full and short forms, and a location.
 */
package com.ralleria.app.model.biz.base;

import com.ralleria.app.model.base.CommentEntity;

/**
 * <p/>
 * 功能说明：客户基础类
 */
public abstract class BaseClient extends CommentEntity {
    public String nickName;
    public String categoryId;
    public String categoryName;
    public String industryId;
    public String industryName;
    public String province;
    public String city;
    public String county;
    public String fullAddress;
    public String address;
    /**
     * Coordinates are doubles that start at 0, so an unset location reads as 0,0 rather than as
     * missing.
     */
    public double latitude;
    public double longitude;
    public double radius;
    public String coordType;
}
