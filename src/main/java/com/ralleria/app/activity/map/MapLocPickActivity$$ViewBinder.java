/*
 * Binds the three view fields of the location-pick screen to their layout views after the parent
 * binder has run, and clears them again on unbind.
 */
package com.ralleria.app.activity.map;

import android.view.View;

import butterknife.ButterKnife;

import com.ralleria.app.R;

public class MapLocPickActivity$$ViewBinder<T extends com.ralleria.app.activity.map.MapLocPickActivity> extends BaseMapActivity$$ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		super.bind(finder, target, source);
		View view;
		// findRequiredView fails if the id is missing from the layout, and the quoted text names
		// the field in that error.
		view = finder.findRequiredView(source, R.id.m_iv_location, "field 'mIvLocation'");
		target.mIvLocation = finder.castView(view, R.id.m_iv_location, "field 'mIvLocation'");
		view = finder.findRequiredView(source, R.id.m_tv_location, "field 'mTvLocation'");
		target.mTvLocation = finder.castView(view, R.id.m_tv_location, "field 'mTvLocation'");
		view = finder.findRequiredView(source, R.id.m_listview, "field 'mListview'");
		target.mListview = finder.castView(view, R.id.m_listview, "field 'mListview'");
	}

	@Override
	public void unbind(T target) {
		super.unbind(target);
		// Nulling the fields drops the references to the views once the screen is unbound.
		target.mIvLocation = null;
		target.mTvLocation = null;
		target.mListview = null;
	}
}
