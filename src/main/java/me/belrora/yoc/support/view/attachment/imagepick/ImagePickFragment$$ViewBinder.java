/*
 * Connects the fragment's grid field to the view with id `imageGridView` in the inflated layout,
 * and nulls the field on unbind.
 */
package me.belrora.yoc.support.view.attachment.imagepick;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class ImagePickFragment$$ViewBinder<T extends ImagePickFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // `findRequiredView` makes a layout without this id fail at bind time rather than leave the
    // field null.
    view = finder.findRequiredView(source, R.id.imageGridView, "field '_imageGridView'");
    target._imageGridView = finder.castView(view, R.id.imageGridView, "field '_imageGridView'");
  }

  @Override public void unbind(T target) {
    target._imageGridView = null;
  }
}
