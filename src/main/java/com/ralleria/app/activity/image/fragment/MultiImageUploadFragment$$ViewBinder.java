/*
 * ButterKnife binder for the upload fragment: bind finds the submit button and the grid view by
 * id, stores them in the fragment's fields and attaches a debouncing click listener that calls
 * onBtnClick, and unbind clears both fields. If the layout lacks either view, the required-view
 * lookup throws.
 */
package com.ralleria.app.activity.image.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralleria.app.R;

public class MultiImageUploadFragment$$ViewBinder<T extends MultiImageUploadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'mBtnSubmit' and method 'onBtnClick'");
    target.mBtnSubmit = finder.castView(view, R.id.btn_submit, "field 'mBtnSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.gridview, "field 'mGridview'");
    target.mGridview = finder.castView(view, R.id.gridview, "field 'mGridview'");
  }

  @Override public void unbind(T target) {
    target.mBtnSubmit = null;
    target.mGridview = null;
  }
}
