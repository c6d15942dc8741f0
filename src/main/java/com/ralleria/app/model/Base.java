/*
 * Abstract serializable base for models, holding the UTF-8 charset name and the root node name.
 */
package com.ralleria.app.model;

import java.io.Serializable;

/**
 * 对象基类
 *
 */
public abstract class Base implements Serializable {

    /**
     * 对象编码
     */
    public final static String UTF8 ="UTF-8";

    public final static String NODE_ROOT = "smartsales";
}
