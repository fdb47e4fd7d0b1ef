/*
 * Binds the single text view of SendToContactItemView by id: it throws if the view is missing,
 * casts it into the field, and unbind later clears that field.
 */
package me.belrora.yoc.message.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class SendToContactItemView$$ViewBinder<T extends me.belrora.yoc.message.ui.view.SendToContactItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sendToContactTextView, "field '_sendToContactTextView'");
    target._sendToContactTextView = finder.castView(view, R.id.sendToContactTextView, "field '_sendToContactTextView'");
  }

  @Override public void unbind(T target) {
    target._sendToContactTextView = null;
  }
}
