/*
 * Adds a display name plus full and initial pinyin strings to Entity.
 */
package com.ralleria.app.model.base;

/**
 * <p/>
 * 功能说明：带名称及拼音的实体类
 */
public abstract class NameEntity extends Entity {
    public String name;
    public String pinYin;
    public String pinYinHead;
}
