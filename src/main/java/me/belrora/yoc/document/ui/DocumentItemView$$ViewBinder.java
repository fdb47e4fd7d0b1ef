/*
 * Copies the views of an inflated DocumentItemView into its fields by resource id, and later
 * releases them. bind looks up each id in source through the finder. findRequiredView throws when
 * the id is missing, with a message naming the field given in the string. castView then converts
 * the found view to the field's declared type. unbind nulls the same fifteen fields so the target
 * stops holding those views, so a field added to bind needs a matching line in unbind.
 */
package me.belrora.yoc.document.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

/**
 * Typed on DocumentItemView so that bind and unbind can assign its package-private fields
 * directly.
 */
public class DocumentItemView$$ViewBinder<T extends me.belrora.yoc.document.ui.DocumentItemView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target._documentIcon = finder.castView((View) finder.findRequiredView(source, R.id.document_icon, "field '_documentIcon'"), R.id.document_icon, "field '_documentIcon'");
    target._documentSize = finder.castView((View) finder.findRequiredView(source, R.id.document_size, "field '_documentSize'"), R.id.document_size, "field '_documentSize'");
    target._documentName = finder.castView((View) finder.findRequiredView(source, R.id.document_name, "field '_documentName'"), R.id.document_name, "field '_documentName'");
    target._documentDate = finder.castView((View) finder.findRequiredView(source, R.id.document_date, "field '_documentDate'"), R.id.document_date, "field '_documentDate'");
    target._documentFrom = finder.castView((View) finder.findRequiredView(source, R.id.document_from, "field '_documentFrom'"), R.id.document_from, "field '_documentFrom'");
    // The two masks and the divider are declared as plain View, so the found view is assigned
    // without castView.
    target._downloadMaskView = (View) finder.findRequiredView(source, R.id.document_download_mask, "field '_downloadMaskView'");
    target._selectMaskView = (View) finder.findRequiredView(source, R.id.document_select_mask, "field '_selectMaskView'");
    target._divider = (View) finder.findRequiredView(source, R.id.line, "field '_divider'");
    // If a required lookup fails, bind stops at that field and the fields after it stay unset.
    target._itemView = finder.castView((View) finder.findRequiredView(source, R.id.itemView, "field '_itemView'"), R.id.itemView, "field '_itemView'");
    target._documentItem = finder.castView((View) finder.findRequiredView(source, R.id.document_item, "field '_documentItem'"), R.id.document_item, "field '_documentItem'");
    target._cloudItem = finder.castView((View) finder.findRequiredView(source, R.id.cloud_item, "field '_cloudItem'"), R.id.cloud_item, "field '_cloudItem'");
    target._cloudDesc = finder.castView((View) finder.findRequiredView(source, R.id.cloud_desc, "field '_cloudDesc'"), R.id.cloud_desc, "field '_cloudDesc'");
    target._cloudLogo = finder.castView((View) finder.findRequiredView(source, R.id.cloud_icon, "field '_cloudLogo'"), R.id.cloud_icon, "field '_cloudLogo'");
    target._cloudName = finder.castView((View) finder.findRequiredView(source, R.id.cloud_name, "field '_cloudName'"), R.id.cloud_name, "field '_cloudName'");
    target._deleteBtn = finder.castView((View) finder.findRequiredView(source, R.id.delete_btn, "field '_deleteBtn'"), R.id.delete_btn, "field '_deleteBtn'");
  }

  @Override
  public void unbind(T target) {
    // Clearing releases the view references, so after this the getters of DocumentItemView return
    // null.
    target._documentIcon = null;
    target._documentSize = null;
    target._documentName = null;
    target._documentDate = null;
    target._documentFrom = null;
    target._downloadMaskView = null;
    target._selectMaskView = null;
    target._divider = null;
    target._itemView = null;
    target._documentItem = null;
    target._cloudItem = null;
    target._cloudDesc = null;
    target._cloudLogo = null;
    target._cloudName = null;
    target._deleteBtn = null;
  }
}
