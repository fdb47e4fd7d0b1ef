/*
 * Fills the list and empty-view fields of a ContactMessagesFragment from an inflated view, and
 * clears them again in unbind; ContactMessagesFragment.onCreateView starts the bind through
 * ButterKnife.bind.
 */
package me.belrora.yoc.contact.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class ContactMessagesFragment$$ViewBinder<T extends ContactMessagesFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name if the id is absent, and castView then
    // checks that the view found is a ListView.
    view = (android.widget.ListView) finder.castView((View) finder.findRequiredView(source, R.id.listView, "field '_listView'"), R.id.listView, "field '_listView'");
    target._listView = (ListView) view;
    view = (View) finder.findRequiredView(source, R.id.emptyView, "field '_emptyView'");
    target._emptyView = (View) view;
  }

  @Override
  public void unbind(T target) {
    target._listView = null;
    target._emptyView = null;
  }
}
