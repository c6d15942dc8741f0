package com.ralleria.app.model.base;

import java.io.Serializable;

/**
 * <p/>
 * 功能说明：序列化类
 */
public abstract class Base implements Serializable {
}
