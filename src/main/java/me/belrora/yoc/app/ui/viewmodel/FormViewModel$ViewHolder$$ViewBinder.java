/*
 * Binds FormViewModel.ViewHolder's label, text and edit views for ButterKnife. Each is looked up
 * with findOptionalView, so a row layout may lack any of them, and that field is then left null.
 * unbind sets all three back to null.
 */
package me.belrora.yoc.app.ui.viewmodel;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class FormViewModel$ViewHolder$$ViewBinder<T extends FormViewModel.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.label, null);
    target.labelView = finder.castView(view, R.id.label, "field 'labelView'");
    view = finder.findOptionalView(source, R.id.text, null);
    target.textView = finder.castView(view, R.id.text, "field 'textView'");
    view = finder.findOptionalView(source, R.id.edit, null);
    target.editView = finder.castView(view, R.id.edit, "field 'editView'");
  }

  @Override public void unbind(T target) {
    target.labelView = null;
    target.textView = null;
    target.editView = null;
  }
}
