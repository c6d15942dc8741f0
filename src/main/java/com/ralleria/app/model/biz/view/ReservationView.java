/*
 * Extends BaseReservation with one public boolean field, ismycase, which defaults to false.
 */
package com.ralleria.app.model.biz.view;

import com.ralleria.app.model.biz.base.BaseReservation;

public class ReservationView extends BaseReservation {

	private static final long serialVersionUID = -6651957089787691426L;

	public boolean ismycase;

}
