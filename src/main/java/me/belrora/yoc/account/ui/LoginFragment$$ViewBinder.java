/*
 * Binds LoginFragment's one view. bind looks up the required R.id.loginView in source and assigns
 * it to the target's package-private _loginView, and unbind sets that field back to null.
 */
package me.belrora.yoc.account.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loginView, "field '_loginView'");
    target._loginView = finder.castView(view, R.id.loginView, "field '_loginView'");
  }

  @Override
  public void unbind(T target) {
    target._loginView = null;
  }
}
