/*
 * ButterKnife view binder for the progress grid cell holder: bind looks up the image, mask and
 * progress views by id in the inflated cell, casts them where a type is needed and stores them in
 * the holder's fields, and unbind clears all three references.
 */
package com.ralleria.app.activity.image.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralleria.app.R;

public class ImageProgressAdapter$ViewHolde$$ViewBinder<T extends ImageProgressAdapter.ViewHolde> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.mask, "field 'mask'");
    target.mask = view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.mask = null;
    target.progress = null;
  }
}
