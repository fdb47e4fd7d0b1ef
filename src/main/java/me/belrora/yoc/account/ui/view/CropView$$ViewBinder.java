/*
 * Butter Knife binder for CropView. bind finds the clip image view and the done and cancel buttons
 * in source by id and casts each one to its field type on target. unbind clears the same three
 * fields.
 */
package me.belrora.yoc.account.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

// Generated code from Butter Knife. Do not modify!
public class CropView$$ViewBinder<T extends CropView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, so all three views must be in the inflated
    // CropView layout.
    view = finder.findRequiredView(source, R.id.cropClipImageView, "field '_clipImageView'");
    target._clipImageView = finder.castView(view, R.id.cropClipImageView, "field '_clipImageView'");
    view = finder.findRequiredView(source, R.id.CropDoneButton, "field '_doneButton'");
    target._doneButton = finder.castView(view, R.id.CropDoneButton, "field '_doneButton'");
    view = finder.findRequiredView(source, R.id.cropCancelButton, "field '_cancelButton'");
    target._cancelButton = finder.castView(view, R.id.cropCancelButton, "field '_cancelButton'");
  }

  @Override public void unbind(T target) {
    target._clipImageView = null;
    target._doneButton = null;
    target._cancelButton = null;
  }
}
