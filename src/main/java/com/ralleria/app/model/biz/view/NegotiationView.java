/*
 * Extends BaseNegotiation with the public fields flag and ismycase, which default to zero and
 * false.
 */
package com.ralleria.app.model.biz.view;

import com.ralleria.app.model.biz.base.BaseNegotiation;

public class NegotiationView extends BaseNegotiation {

	private static final long serialVersionUID = 131959531750627076L;

	public int flag;
	public boolean ismycase;

}
