/*
 * Connects the item view's drawee and cover fields to the `simpleDraweeView` and `imageCoverView`
 * ids. Both are required, so a layout lacking either fails at bind time. Unbinding nulls both
 * fields, so the view no longer references them.
 */
package me.belrora.yoc.support.view.attachment.imagepick;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class ImagePickItemView$$ViewBinder<T extends ImagePickItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.simpleDraweeView, "field '_simpleDraweeView'");
    target._simpleDraweeView = finder.castView(view, R.id.simpleDraweeView, "field '_simpleDraweeView'");
    view = finder.findRequiredView(source, R.id.imageCoverView, "field '_imageCoverView'");
    target._imageCoverView = finder.castView(view, R.id.imageCoverView, "field '_imageCoverView'");
  }

  @Override public void unbind(T target) {
    target._simpleDraweeView = null;
    target._imageCoverView = null;
  }
}
