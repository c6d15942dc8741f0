package com.ralleria.app.activity.map;

import android.view.View;

import butterknife.ButterKnife;

import com.ralleria.app.R;

/**
 * Binds the map view shared by every map screen; the screens' own binders extend this one.
 */
public class BaseMapActivity$$ViewBinder<T extends com.ralleria.app.activity.map.BaseMapActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.m_view_map, "field 'mViewMap'");
    target.mViewMap = finder.castView(view, R.id.m_view_map, "field 'mViewMap'");
  }

  @Override public void unbind(T target) {
    target.mViewMap = null;
  }
}
