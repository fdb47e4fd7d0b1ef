/*
 * Binds four fields of a DropdownTitleView and wires two click handlers. Each handler is found by
 * id under source and wrapped in a debouncing listener. A tap on the title text calls
 * emailListTitleLinearLayout, and a tap on the surrounding layout calls layoutClick. unbind nulls
 * the four fields but leaves the listeners on the views.
 */
package me.belrora.yoc.message.ui.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.belrora.yoc.R;

public class DropdownTitleView$$ViewBinder<T extends DropdownTitleView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target._emailListTitleDownImageView = finder.castView((View)finder.findRequiredView(source, R.id.emailListTitleDownImageView, "field '_emailListTitleDownImageView'"), R.id.emailListTitleDownImageView, "field '_emailListTitleDownImageView'");
    target._emailListTitleUpImageView = finder.castView((View)finder.findRequiredView(source, R.id.emailListTitleUpImageView, "field '_emailListTitleUpImageView'"), R.id.emailListTitleUpImageView, "field '_emailListTitleUpImageView'");
    // One lookup serves both the field and the listener. The description names both, so a missing
    // id reports what depended on it.
    view = (View)finder.findRequiredView(source, R.id.emailListTitleTextView, "field '_emailListTitleTextView' and method 'emailListTitleLinearLayout'");
    target._emailListTitleTextView = finder.castView(view, R.id.emailListTitleTextView, "field '_emailListTitleTextView'");
    // ButterKnife's debouncing listener drops a second tap that arrives right after the first, so
    // one touch cannot toggle the dropdown twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        // This toggles the arrows, notifies the dropdown listener and then forwards to layoutClick
        // as well.
        target.emailListTitleLinearLayout();
      }
    });
    view = (View)finder.findRequiredView(source, R.id.emailListTitleLayout, "field '_layout' and method 'layoutClick'");
    target._layout = finder.castView(view, R.id.emailListTitleLayout, "field '_layout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        // A tap on the layout alone only forwards to the stored click listener; it does not toggle
        // anything.
        target.layoutClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target._emailListTitleDownImageView = null;
    target._emailListTitleUpImageView = null;
    target._emailListTitleTextView = null;
    target._layout = null;
  }
}
