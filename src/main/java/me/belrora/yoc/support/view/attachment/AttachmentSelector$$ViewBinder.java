/*
 * Finds the selector's tab container and indicator by id inside the view and casts each into its
 * field, failing if either is missing. unbind sets both fields back to null.
 */
package me.belrora.yoc.support.view.attachment;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class AttachmentSelector$$ViewBinder<T extends me.belrora.yoc.support.view.attachment.AttachmentSelector> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the failure message when the lookup fails.
    view = finder.findRequiredView(source, R.id.tabContainer, "field '_tabContainer'");
    target._tabContainer = finder.castView(view, R.id.tabContainer, "field '_tabContainer'");
    view = finder.findRequiredView(source, R.id.tabIndicator, "field '_tabIndicator'");
    target._tabIndicator = finder.castView(view, R.id.tabIndicator, "field '_tabIndicator'");
  }

  @Override public void unbind(T target) {
    target._tabContainer = null;
    target._tabIndicator = null;
  }
}
