/*
 * On bind, finds the required attachment_list view in the source and assigns it to the fragment's
 * _attachmentListView field; on unbind, sets that field back to null.
 */
package me.belrora.yoc.message.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class ConversationDocumentsListFragment$$ViewBinder<T extends ConversationDocumentsListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.attachment_list, "field '_attachmentListView'");
    target._attachmentListView = finder.castView(view, R.id.attachment_list, "field '_attachmentListView'");
  }

  @Override public void unbind(T target) {
    target._attachmentListView = null;
  }
}
