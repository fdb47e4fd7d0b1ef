/*
 * Fills the view fields of an inflated AttachmentItemView and clears them again. bind looks up
 * each required child under source by resource id and casts it to the field's declared type.
 * unbind sets the same four fields back to null, so the row no longer holds its child views.
 */
package me.belrora.yoc.message.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class AttachmentItemView$$ViewBinder<T extends AttachmentItemView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails if the id is missing from the layout. The quoted field name only
    // labels the error, so a broken layout is reported at bind time rather than at first use.
    target._nameView = finder.castView((View)finder.findRequiredView(source, R.id.attachment_name, "field '_nameView'"), R.id.attachment_name, "field '_nameView'");
    target._sizeView = finder.castView((View)finder.findRequiredView(source, R.id.attachment_size, "field '_sizeView'"), R.id.attachment_size, "field '_sizeView'");
    target._iconView = finder.castView((View)finder.findRequiredView(source, R.id.attachment_icon, "field '_iconView'"), R.id.attachment_icon, "field '_iconView'");
    // The mask field is declared as a plain View, so no typed cast is needed.
    target._maskView = (View)finder.findRequiredView(source, R.id.attachment_download_mask, "field '_maskView'");
  }

  @Override
  public void unbind(T target) {
    target._nameView = null;
    target._sizeView = null;
    target._iconView = null;
    target._maskView = null;
  }
}
