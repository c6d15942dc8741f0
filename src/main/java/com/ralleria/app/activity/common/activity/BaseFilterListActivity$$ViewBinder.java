/*
 * Binds the activity's views after the parent binder has run. It looks up the order and filter
 * buttons, stores them in the activity's fields, and routes their debounced clicks to
 * onClick_Order and onClick_Filter. unbind clears both fields after the parent's unbind. The
 * binder sits in the activity's package, which lets it reach those package-private methods and
 * protected fields, so they must not become private.
 */
package com.ralleria.app.activity.common.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralleria.app.R;

public class BaseFilterListActivity$$ViewBinder<T extends BaseFilterListActivity> extends BaseListActivity$$ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view = (View) finder.findRequiredView(source, R.id.search_order, "field 'mBtnOrder' and method 'onClick_Order'");
        target.mBtnOrder = finder.castView(view, R.id.search_order, "field 'mBtnOrder'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.onClick_Order(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.search_filter, "field 'mBtnFilter' and method 'onClick_Filter'");
        target.mBtnFilter = finder.castView(view, R.id.search_filter, "field 'mBtnFilter'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.onClick_Filter(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Clearing the fields stops the activity from holding the button views after unbinding.
        target.mBtnOrder = null;
        target.mBtnFilter = null;
    }
}
