/*
 * Extends BaseLinkman with one public String field, groupHeader, which starts as null.
 */
package com.ralleria.app.model.biz.view;

import com.ralleria.app.model.biz.base.BaseLinkman;

public class LinkmanView extends BaseLinkman {

    private static final long serialVersionUID = 2777648585646774116L;

    public String groupHeader;
}
