/*
 * Looks up the activity's count label and client list in the inflated layout and assigns them to
 * its fields, after the base binder has bound the map views. unbind clears the same two fields
 * again.
 */
package com.ralleria.app.activity.map;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralleria.app.R;

public class MapNearbyClientActivity$$ViewBinder<T extends com.ralleria.app.activity.map.MapNearbyClientActivity> extends BaseMapActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an exception naming the field when the id is absent, so a layout
    // without these views fails at bind time and not later.
    view = finder.findRequiredView(source, R.id.m_view_count, "field 'mViewCount'");
    target.mViewCount = finder.castView(view, R.id.m_view_count, "field 'mViewCount'");
    view = finder.findRequiredView(source, R.id.m_listview, "field 'mListview'");
    target.mListview = finder.castView(view, R.id.m_listview, "field 'mListview'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mViewCount = null;
    target.mListview = null;
  }
}
