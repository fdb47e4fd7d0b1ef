/*
 * Butter Knife binder for LoginView. bind finds each of the eight views in source by id and stores
 * it in the matching field of target. unbind sets those eight fields back to null, so target no
 * longer refers to the view tree.
 */
package me.belrora.yoc.account.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

// Generated code from Butter Knife. Do not modify!
public class LoginView$$ViewBinder<T extends LoginView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup uses findRequiredView, so the layout must contain all eight ids, or binding
    // fails with the field name given in the description string.
    view = finder.findRequiredView(source, R.id.errorTips_textview, "field '_errorTipsTextView'");
    target._errorTipsTextView = finder.castView(view, R.id.errorTips_textview, "field '_errorTipsTextView'");
    view = finder.findRequiredView(source, R.id.loginAuthIdEditText, "field '_authIdEditText'");
    target._authIdEditText = finder.castView(view, R.id.loginAuthIdEditText, "field '_authIdEditText'");
    view = finder.findRequiredView(source, R.id.loginPasswordEditText, "field '_passwordEditText'");
    target._passwordEditText = finder.castView(view, R.id.loginPasswordEditText, "field '_passwordEditText'");
    view = finder.findRequiredView(source, R.id.loginInButton, "field '_loginButton'");
    target._loginButton = finder.castView(view, R.id.loginInButton, "field '_loginButton'");
    view = finder.findRequiredView(source, R.id.loginTipTextView, "field '_tipTextView'");
    target._tipTextView = finder.castView(view, R.id.loginTipTextView, "field '_tipTextView'");
    view = finder.findRequiredView(source, R.id.loginLogoImageView, "field '_logoView'");
    target._logoView = finder.castView(view, R.id.loginLogoImageView, "field '_logoView'");
    view = finder.findRequiredView(source, R.id.centerLayout, "field '_centerLayout'");
    target._centerLayout = finder.castView(view, R.id.centerLayout, "field '_centerLayout'");
    // The divider field is declared as a plain View, so the found view is stored directly, without
    // castView.
    view = finder.findRequiredView(source, R.id.authIdDivider, "field '_authIdDivider'");
    target._authIdDivider = view;
  }

  @Override public void unbind(T target) {
    // Clears exactly the fields that bind fills, so a field added to bind must be cleared here
    // too.
    target._errorTipsTextView = null;
    target._authIdEditText = null;
    target._passwordEditText = null;
    target._loginButton = null;
    target._tipTextView = null;
    target._logoView = null;
    target._centerLayout = null;
    target._authIdDivider = null;
  }
}
