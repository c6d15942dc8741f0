/*
 * Subclass of BaseContract that adds only its own serialization version identifier.
 */
package com.ralleria.app.model.biz.view;

import com.ralleria.app.model.biz.base.BaseContract;

public class ContractView extends BaseContract {

    private static final long serialVersionUID = -3789464669774289079L;

}
