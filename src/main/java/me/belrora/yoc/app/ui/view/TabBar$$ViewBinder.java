/*
 * Binds TabBar's root view for ButterKnife: bind finds the required tab_bar_root_view in the
 * source, failing if it is absent, and casts it into _rootView; unbind sets that field back to
 * null.
 */
package me.belrora.yoc.app.ui.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class TabBar$$ViewBinder<T extends TabBar> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_bar_root_view, "field '_rootView'");
    target._rootView = finder.castView(view, R.id.tab_bar_root_view, "field '_rootView'");
  }

  @Override public void unbind(T target) {
    target._rootView = null;
  }
}
