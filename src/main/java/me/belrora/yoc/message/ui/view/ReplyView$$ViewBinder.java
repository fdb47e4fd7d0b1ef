/*
 * Copies eight child views out of an inflated ReplyView hierarchy into the view's package-private
 * fields, and clears them again. bind looks up each view by resource id with findRequiredView,
 * which throws if that id is missing; the quoted field description names the field in that error.
 * It then casts the view to the field's declared type. unbind nulls the same eight fields. The
 * fields are usable only between a bind and the next unbind.
 */
package me.belrora.yoc.message.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class ReplyView$$ViewBinder<T extends me.belrora.yoc.message.ui.view.ReplyView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup and cast pair runs in a fixed order, so the first missing or wrongly typed view
   * stops binding and leaves the later fields unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reply_Layout, "field '_replyLayout'");
    target._replyLayout = finder.castView(view, R.id.reply_Layout, "field '_replyLayout'");
    view = finder.findRequiredView(source, R.id.reply_edit_text, "field '_replyEditText'");
    target._replyEditText = finder.castView(view, R.id.reply_edit_text, "field '_replyEditText'");
    view = finder.findRequiredView(source, R.id.reply_select_button, "field '_replySelectButton'");
    target._replySelectButton = finder.castView(view, R.id.reply_select_button, "field '_replySelectButton'");
    view = finder.findRequiredView(source, R.id.reply_send_button, "field '_replySendButton'");
    target._replySendButton = finder.castView(view, R.id.reply_send_button, "field '_replySendButton'");
    view = finder.findRequiredView(source, R.id.fileNumberTextView, "field '_replyFileNumber'");
    target._replyFileNumber = finder.castView(view, R.id.fileNumberTextView, "field '_replyFileNumber'");
    view = finder.findRequiredView(source, R.id.filePlusImageView, "field '_replyPlusView'");
    target._replyPlusView = finder.castView(view, R.id.filePlusImageView, "field '_replyPlusView'");
    view = finder.findRequiredView(source, R.id.replyFileCounterLayout, "field '_replyFileView'");
    target._replyFileView = finder.castView(view, R.id.replyFileCounterLayout, "field '_replyFileView'");
    view = finder.findRequiredView(source, R.id.reply_text_layout, "field '_replyTextLayout'");
    target._replyTextLayout = finder.castView(view, R.id.reply_text_layout, "field '_replyTextLayout'");
  }

  /**
   * The fields reset here match the ones bind set, one for one. After this call any getter on the
   * target returns null until bind runs again.
   */
  @Override public void unbind(T target) {
    target._replyLayout = null;
    target._replyEditText = null;
    target._replySelectButton = null;
    target._replySendButton = null;
    target._replyFileNumber = null;
    target._replyPlusView = null;
    target._replyFileView = null;
    target._replyTextLayout = null;
  }
}
