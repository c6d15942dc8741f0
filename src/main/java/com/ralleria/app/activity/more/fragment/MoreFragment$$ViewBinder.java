/*
 * Connects MoreFragment's layout to the fragment. bind looks up eight views by id, stores the
 * login and version rows in the fragment's fields, and gives each of the eight a click listener
 * that calls the matching fragment method. Every lookup is required, so a layout missing any of
 * these ids makes bind fail instead of leaving a null field. unbind clears only the two stored
 * fields, and the listeners stay on the views.
 */
package com.ralleria.app.activity.more.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selvivio.customwidget.tableview.TableView_2;
import com.ralleria.app.R;

public class MoreFragment$$ViewBinder<T extends MoreFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names the field and method it serves and appears in the error if the view is
    // absent.
    view = finder.findRequiredView(source, R.id.m_table_more_login, "field 'mTableMoreLogin' and method 'onLoginClick'");
    target.mTableMoreLogin = finder.castView(view, R.id.m_table_more_login, "field 'mTableMoreLogin'");
    // DebouncingOnClickListener drops a further tap that arrives before the first has been
    // handled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = finder.findRequiredView(source, R.id.m_table_more_version, "field 'mTableMoreVersion' and method 'onVersionClick'");
    target.mTableMoreVersion = finder.castView(view, R.id.m_table_more_version, "field 'mTableMoreVersion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVersionClick();
      }
    });
    // Rows without a field are looked up only to attach a listener; the handler receives the
    // tapped row itself.
    view = finder.findRequiredView(source, R.id.m_table_more_setting, "method 'onSettingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSettingClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.m_table_more_advise, "method 'onAdviseClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAdviseClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.m_table_more_help, "method 'onHelpClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHelpClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.m_table_more_about, "method 'onAboutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.m_table_more_log, "method 'onLogClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLogClick(p0);
      }
    });
    // The exit button's handler takes no view, so the click's view argument is not passed on.
    view = finder.findRequiredView(source, R.id.m_btn_more_exit, "method 'onExitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExitClick();
      }
    });
  }

  /**
   * Only the two bound fields are set to null; after this the fragment must not touch them until
   * bind runs again.
   */
  @Override public void unbind(T target) {
    target.mTableMoreLogin = null;
    target.mTableMoreVersion = null;
  }
}
