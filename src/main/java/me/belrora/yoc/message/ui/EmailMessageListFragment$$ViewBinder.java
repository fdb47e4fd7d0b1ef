/*
 * Copies the list view and the reply view from a fragment's inflated layout into its two fields,
 * with findRequiredView failing when either id is missing, and clears both fields again on unbind.
 */
package me.belrora.yoc.message.ui;

import android.view.View;

public class EmailMessageListFragment$$ViewBinder<T extends me.belrora.yoc.message.ui.EmailMessageListFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, me.belrora.yoc.R.id.listView, "field '_listView'");
    target._listView = finder.castView(view, me.belrora.yoc.R.id.listView, "field '_listView'");
    view = finder.findRequiredView(source, me.belrora.yoc.R.id.replyView, "field '_replyView'");
    target._replyView = finder.castView(view, me.belrora.yoc.R.id.replyView, "field '_replyView'");
  }

  /**
   * Both fields are set to null so the fragment holds no views once unbound.
   */
  @Override public void unbind(T target) {
    target._listView = null;
    target._replyView = null;
  }
}
