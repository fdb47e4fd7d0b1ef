/*
 * Fills the title text, progress and wrapper fields of a LoadMoreView from its layout, and nulls
 * them on unbind. Only the title is cast to a typed view, and every one of the three ids must be
 * present.
 */
package me.belrora.yoc.message.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class LoadMoreView$$ViewBinder<T extends LoadMoreView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target._titleText = finder.castView((View)finder.findRequiredView(source, R.id.titleText, "field '_titleText'"), R.id.titleText, "field '_titleText'");
    target._progressBar = (View)finder.findRequiredView(source, R.id.progress, "field '_progressBar'");
    target._wrapper = (View)finder.findRequiredView(source, R.id.wrapper, "field '_wrapper'");
  }

  @Override
  public void unbind(T target) {
    target._titleText = null;
    target._progressBar = null;
    target._wrapper = null;
  }
}
