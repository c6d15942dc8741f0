/*
 * Adds form number strings and the assigned saler's id, name and face to named entities.
 */
package com.ralleria.app.model.base;

/**
 * <p/>
 * 功能说明：表单实体类
 */
public abstract class FormEntity extends NameEntity {
    public String apino;
    public String no;
    public String salerId;
    public String salerName;
    public String salerFace;
}
