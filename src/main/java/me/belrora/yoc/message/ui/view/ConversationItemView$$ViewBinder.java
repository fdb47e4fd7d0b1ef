/*
 * Connects the eighteen fields of a ConversationItemView to child views of its inflated layout and
 * detaches them again. bind looks up each id under source, requires it to be present and casts it
 * to the field's declared type. A layout that lacks any of these ids, or holds a view of another
 * type under one, therefore fails while binding. unbind nulls exactly the same eighteen fields.
 */
package me.belrora.yoc.message.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class ConversationItemView$$ViewBinder<T extends ConversationItemView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Field names do not always match their ids, as here where contact feeds _contactNameTextView.
    // The quoted string only names the field in error messages.
    target._contactNameTextView = finder.castView((View)finder.findRequiredView(source, R.id.contact, "field '_contactNameTextView'"), R.id.contact, "field '_contactNameTextView'");
    target._subjectTextView = finder.castView((View)finder.findRequiredView(source, R.id.subject, "field '_subjectTextView'"), R.id.subject, "field '_subjectTextView'");
    target._snippetTextView = finder.castView((View)finder.findRequiredView(source, R.id.snippet, "field '_snippetTextView'"), R.id.snippet, "field '_snippetTextView'");
    // castView infers its target type from the field, so this lookup must find a ContactAvatarView
    // or binding fails.
    target._avatarView = finder.castView((View)finder.findRequiredView(source, R.id.contactAvatar, "field '_avatarView'"), R.id.contactAvatar, "field '_avatarView'");
    target._starView = finder.castView((View)finder.findRequiredView(source, R.id.star, "field '_starView'"), R.id.star, "field '_starView'");
    target._attachmentView = finder.castView((View)finder.findRequiredView(source, R.id.attachment, "field '_attachmentView'"), R.id.attachment, "field '_attachmentView'");
    target._sendFailView = finder.castView((View)finder.findRequiredView(source, R.id.fail, "field '_sendFailView'"), R.id.fail, "field '_sendFailView'");
    target._dateTimeTextView = finder.castView((View)finder.findRequiredView(source, R.id.dateTime, "field '_dateTimeTextView'"), R.id.dateTime, "field '_dateTimeTextView'");
    // The sending indicator must be a CircularProgressBar from the circular progress bar library,
    // matching the field type.
    target._sendingProgress = finder.castView((View)finder.findRequiredView(source, R.id.sendingProgress, "field '_sendingProgress'"), R.id.sendingProgress, "field '_sendingProgress'");
    target._deleteButton = finder.castView((View)finder.findRequiredView(source, R.id.delete, "field '_deleteButton'"), R.id.delete, "field '_deleteButton'");
    target._itemLayout = finder.castView((View)finder.findRequiredView(source, R.id.itemLayout, "field '_itemLayout'"), R.id.itemLayout, "field '_itemLayout'");
    // The green overlay bound here is the one that ConversationItemView.setMarkSelected shows and
    // hides.
    target._avatarSelectedView = finder.castView((View)finder.findRequiredView(source, R.id.contactAvatarSelectedGreen, "field '_avatarSelectedView'"), R.id.contactAvatarSelectedGreen, "field '_avatarSelectedView'");
    target._messageCount = finder.castView((View)finder.findRequiredView(source, R.id.messageCount, "field '_messageCount'"), R.id.messageCount, "field '_messageCount'");
    // Lookups are independent of each other, so their order differs from the field declaration
    // order with no effect.
    target._countSection = finder.castView((View)finder.findRequiredView(source, R.id.countSection, "field '_countSection'"), R.id.countSection, "field '_countSection'");
    target._multiAvatarBg = finder.castView((View)finder.findRequiredView(source, R.id.multiAvatarBg, "field '_multiAvatarBg'"), R.id.multiAvatarBg, "field '_multiAvatarBg'");
    target._starButton = finder.castView((View)finder.findRequiredView(source, R.id.starButton, "field '_starButton'"), R.id.starButton, "field '_starButton'");
    target._rightSection = finder.castView((View)finder.findRequiredView(source, R.id.rightSection, "field '_rightSection'"), R.id.rightSection, "field '_rightSection'");
    target._unreadView = finder.castView((View)finder.findRequiredView(source, R.id.unread, "field '_unreadView'"), R.id.unread, "field '_unreadView'");
  }

  @Override
  public void unbind(T target) {
    // After unbind, every getter on the row returns null until it is bound again.
    target._contactNameTextView = null;
    target._subjectTextView = null;
    target._snippetTextView = null;
    target._avatarView = null;
    target._starView = null;
    target._attachmentView = null;
    target._sendFailView = null;
    target._dateTimeTextView = null;
    target._sendingProgress = null;
    target._deleteButton = null;
    target._itemLayout = null;
    target._avatarSelectedView = null;
    target._messageCount = null;
    target._countSection = null;
    target._multiAvatarBg = null;
    target._starButton = null;
    target._rightSection = null;
    target._unreadView = null;
  }
}
