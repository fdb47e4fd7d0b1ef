/*
 * Binds AttachmentFragment's five view fields from its layout and sets up the counter tap. Each
 * field is found by id in source and cast to its field type, and the lookup fails if the view is
 * missing. The counter layout alone also gets a click listener that calls back into the fragment.
 * unbind undoes the field assignments.
 */
package me.belrora.yoc.support.view.attachment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.belrora.yoc.R;

public class AttachmentFragment$$ViewBinder<T extends me.belrora.yoc.support.view.attachment.AttachmentFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every field takes the same two steps: find the view by id, which fails if the layout lacks
    // it, then cast it to the field's type. The quoted text names the field in that failure's
    // message.
    view = finder.findRequiredView(source, R.id.attachmentSelector, "field '_attachmentSelector'");
    target._attachmentSelector = finder.castView(view, R.id.attachmentSelector, "field '_attachmentSelector'");
    view = finder.findRequiredView(source, R.id.attachmentFragmentContainer, "field '_attachmentFragmentContainer'");
    target._attachmentFragmentContainer = finder.castView(view, R.id.attachmentFragmentContainer, "field '_attachmentFragmentContainer'");
    view = finder.findRequiredView(source, R.id.fileNumberTextView, "field '_fileNumberTextView'");
    target._fileNumberTextView = finder.castView(view, R.id.fileNumberTextView, "field '_fileNumberTextView'");
    view = finder.findRequiredView(source, R.id.filePlusImageView, "field '_filePlusImageView'");
    target._filePlusImageView = finder.castView(view, R.id.filePlusImageView, "field '_filePlusImageView'");
    view = finder.findRequiredView(source, R.id.fileCounterLayout, "field '_fileCounterLayout' and method '_counterLayoutClick'");
    target._fileCounterLayout = finder.castView(view, R.id.fileCounterLayout, "field '_fileCounterLayout'");
    // The listener forwards taps to _counterLayoutClick, and being a debouncing listener it drops
    // repeat taps that come in quick succession.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target._counterLayoutClick();
        }
      });
  }

  /**
   * Clears every bound field, so the fragment keeps no references to views once its layout is
   * gone.
   */
  @Override public void unbind(T target) {
    target._attachmentSelector = null;
    target._attachmentFragmentContainer = null;
    target._fileNumberTextView = null;
    target._filePlusImageView = null;
    target._fileCounterLayout = null;
  }
}
