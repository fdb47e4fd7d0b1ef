/*
 * Wires the three views of ContactSelectFragment from the inflated layout. The send view and the
 * list view are found by id and cast to their field types; the empty view is stored as a plain
 * View with no cast. unbind nulls all three fields.
 */
package me.belrora.yoc.message.write;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class ContactSelectFragment$$ViewBinder<T extends me.belrora.yoc.message.write.ContactSelectFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toSendView, "field '_sendView'");
    target._sendView = finder.castView(view, R.id.toSendView, "field '_sendView'");
    view = finder.findRequiredView(source, R.id.contactSelectListView, "field '_listView'");
    target._listView = finder.castView(view, R.id.contactSelectListView, "field '_listView'");
    view = finder.findRequiredView(source, R.id.emptyView, "field '_emptyView'");
    target._emptyView = view;
  }

  @Override public void unbind(T target) {
    target._sendView = null;
    target._listView = null;
    target._emptyView = null;
  }
}
