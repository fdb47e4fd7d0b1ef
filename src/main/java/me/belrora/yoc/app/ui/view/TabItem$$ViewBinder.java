/*
 * Connects TabItem's four child views for ButterKnife. bind looks up each id with
 * findRequiredView, so a layout lacking the icon, name, new-version warning image or unread text
 * fails at bind time; each found view is cast into its matching field. unbind sets all four fields
 * back to null so the item no longer holds those views.
 */
package me.belrora.yoc.app.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class TabItem$$ViewBinder<T extends TabItem> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_item_icon, "field '_itemIconView'");
    target._itemIconView = finder.castView(view, R.id.tab_item_icon, "field '_itemIconView'");
    view = finder.findRequiredView(source, R.id.tab_item_name, "field '_itemTextView'");
    target._itemTextView = finder.castView(view, R.id.tab_item_name, "field '_itemTextView'");
    view = finder.findRequiredView(source, R.id.newVersionWarnImageView, "field '_warnImageView'");
    target._warnImageView = finder.castView(view, R.id.newVersionWarnImageView, "field '_warnImageView'");
    view = finder.findRequiredView(source, R.id.unread, "field '_unreadView'");
    target._unreadView = finder.castView(view, R.id.unread, "field '_unreadView'");
  }

  @Override public void unbind(T target) {
    target._itemIconView = null;
    target._itemTextView = null;
    target._warnImageView = null;
    target._unreadView = null;
  }
}
