/*
 * Fills a BaseListActivity's search toolbar, list, refresh layout and empty layout fields from
 * views found in the given source through ButterKnife's Finder, and clears the same fields in
 * unbind.
 */
package com.ralleria.app.activity.common.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.selvivio.customwidget.toolview.SearchToolbar;
import com.ralleria.app.R;
import com.ralleria.app.ui.empty.EmptyLayout;

public class BaseListActivity$$ViewBinder<T extends BaseListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, and castView throws when the
    // view has another type; the quoted field name goes into that message.
    view = finder.findRequiredView(source, R.id.m_st_search, "field 'mStSearch'");
    target.mStSearch = finder.castView(view, R.id.m_st_search, "field 'mStSearch'");
    view = finder.findRequiredView(source, R.id.m_rv_list, "field 'mRvList'");
    target.mRvList = finder.castView(view, R.id.m_rv_list, "field 'mRvList'");
    view = finder.findRequiredView(source, R.id.m_srl_refresh, "field 'mSrlRefresh'");
    target.mSrlRefresh = finder.castView(view, R.id.m_srl_refresh, "field 'mSrlRefresh'");
    view = finder.findRequiredView(source, R.id.m_el_empty, "field 'mElEmpty'");
    target.mElEmpty = finder.castView(view, R.id.m_el_empty, "field 'mElEmpty'");
  }

  @Override
  public void unbind(T target) {
    // After unbind all four fields are null, so any later use of them fails.
    target.mStSearch = null;
    target.mRvList = null;
    target.mSrlRefresh = null;
    target.mElEmpty = null;
  }
}
