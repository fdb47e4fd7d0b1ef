/*
 * Butter Knife binder for RegisterView. bind finds the avatar view and the name field by id, both
 * required, and casts each one to its field type. unbind sets both fields back to null.
 */
package me.belrora.yoc.account.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

// Generated code from Butter Knife. Do not modify!
public class RegisterView$$ViewBinder<T extends RegisterView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.registerAvatarVoidImageView, "field '_avatarImageView'");
    // castView casts to SimpleDraweeView, so the view with this id in the layout must be of that
    // type.
    target._avatarImageView = finder.castView(view, R.id.registerAvatarVoidImageView, "field '_avatarImageView'");
    view = finder.findRequiredView(source, R.id.registerNameEditText, "field '_nameEditText'");
    target._nameEditText = finder.castView(view, R.id.registerNameEditText, "field '_nameEditText'");
  }

  @Override public void unbind(T target) {
    target._avatarImageView = null;
    target._nameEditText = null;
  }
}
