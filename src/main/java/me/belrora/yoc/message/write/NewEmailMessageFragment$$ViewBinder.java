/*
 * Sets the fragment's _newMessageView field from the newMessageView view in the given source,
 * which must contain that view, and sets the field back to null on unbind.
 */
package me.belrora.yoc.message.write;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;
import me.belrora.yoc.message.write.ui.view.NewMessageView;

public class NewEmailMessageFragment$$ViewBinder<T extends NewEmailMessageFragment> implements ButterKnife.ViewBinder<T> {
  
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.newMessageView, "field '_newMessageView'");
    target._newMessageView = finder.castView(view, R.id.newMessageView, "field '_newMessageView'");
  }

  @Override
  public void unbind(T target) {
    target._newMessageView = null;
  }
}
