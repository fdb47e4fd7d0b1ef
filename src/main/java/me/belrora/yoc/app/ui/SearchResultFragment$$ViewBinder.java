/*
 * Binds the result list and the empty-hint view of a SearchResultFragment from the given source,
 * throwing if either id is missing. unbind clears both fields.
 */
package me.belrora.yoc.app.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class SearchResultFragment$$ViewBinder<T extends me.belrora.yoc.app.ui.SearchResultFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_result_list, "field '_listView'");
    // castView checks the found view against the field's type and names the field in its error.
    target._listView = finder.castView(view, R.id.search_result_list, "field '_listView'");
    view = finder.findRequiredView(source, R.id.search_hint_text, "field '_emptyView'");
    target._emptyView = finder.castView(view, R.id.search_hint_text, "field '_emptyView'");
  }

  @Override
  public void unbind(T target) {
    target._listView = null;
    target._emptyView = null;
  }
}
