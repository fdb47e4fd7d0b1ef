/*
 * Binds the list view of a ContactProfileFormFragment by id from the inflated view, and nulls it
 * in unbind.
 */
package me.belrora.yoc.contact.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class ContactProfileFormFragment$$ViewBinder<T extends ContactProfileFormFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing R.id.listView fails here with the field named in the error; castView checks the
    // type.
    view = (android.widget.ListView) finder.castView((View) finder.findRequiredView(source, R.id.listView, "field '_listView'"), R.id.listView, "field '_listView'");
    target._listView = (ListView) view;
  }

  @Override
  public void unbind(T target) {
    target._listView = null;
  }
}
