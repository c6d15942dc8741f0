/*
 * Subclass of BaseBusiness that adds only its own serialization version identifier.
 */
package com.ralleria.app.model.biz.view;

import com.ralleria.app.model.biz.base.BaseBusiness;

public class BusinessView extends BaseBusiness {

	private static final long serialVersionUID = 9120302410211624729L;

}
