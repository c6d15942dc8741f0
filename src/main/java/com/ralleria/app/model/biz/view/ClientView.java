/*
 * Extends BaseClient with a single public double field named distance, which defaults to zero.
 */
package com.ralleria.app.model.biz.view;

import com.ralleria.app.model.biz.base.BaseClient;

public class ClientView extends BaseClient {

	private static final long serialVersionUID = -3074352013691951470L;

	public double distance;

}
