/*
 * Gives every subclass a string id, create and modify dates held as strings, and the creator's id,
 * name and face.
 */
package com.ralleria.app.model.base;

/**
 * <p/>
 * 功能说明：实体类
 */
public abstract class Entity extends Base {
    public String id;
    public String createDate;
    public String modifyDate;
    public String createrId;
    public String createrName;
    public String createrFace;
}
