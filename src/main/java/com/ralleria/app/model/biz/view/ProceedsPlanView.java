/*
 * Subclass of BaseProceedsPlan that adds only its own serialization version identifier.
 */
package com.ralleria.app.model.biz.view;

import com.ralleria.app.model.biz.base.BaseProceedsPlan;

public class ProceedsPlanView extends BaseProceedsPlan {

	private static final long serialVersionUID = 7375502717903602586L;

}
