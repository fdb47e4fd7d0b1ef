/*
 * A swipeable list row for one conversation, built on SwipeLayout. onFinishInflate binds the child
 * views and then configures swiping. Callers fill the row through the getters and a few setters.
 * These setters toggle the group-chat background, the unread marker and the selection highlight,
 * and they size the subject around an optional message count. The getters return null until
 * inflation has finished.
 */
package me.belrora.yoc.message.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import me.belrora.yoc.R;
import me.belrora.yoc.support.util.AppUtils;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.view.custom.ContactAvatarView;

public class ConversationItemView extends SwipeLayout {

  @Bind(R.id.contact)
  TextView _contactNameTextView;

  @Bind(R.id.subject)
  TextView _subjectTextView;

  @Bind(R.id.snippet)
  TextView _snippetTextView;

  @Bind(R.id.contactAvatar)
  ContactAvatarView _avatarView;

  @Bind(R.id.star)
  ImageView _starView;

  @Bind(R.id.attachment)
  ImageView _attachmentView;

  @Bind(R.id.fail)
  ImageView _sendFailView;

  @Bind(R.id.dateTime)
  TextView _dateTimeTextView;

  @Bind(R.id.sendingProgress)
  CircularProgressBar _sendingProgress;

  @Bind(R.id.delete)
  Button _deleteButton;

  @Bind(R.id.itemLayout)
  RelativeLayout _itemLayout;

  @Bind(R.id.contactAvatarSelectedGreen)
  ImageView _avatarSelectedView;

  @Bind(R.id.countSection)
  RelativeLayout _countSection;

  @Bind(R.id.messageCount)
  TextView _messageCount;

  @Bind(R.id.multiAvatarBg)
  ImageView _multiAvatarBg;


  @Bind(R.id.starButton)
  Button _starButton;

  @Bind(R.id.rightSection)
  RelativeLayout _rightSection;

  @Bind(R.id.unread)
  TextView _unreadView;

  public ConversationItemView(Context context) {
    super(context);
  }

  public ConversationItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ConversationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);
    // LayDown chooses how the hidden view under the row is revealed while swiping. Click-to-close
    // makes a tap on an opened row close it. Both need the bound layout, so they follow
    // ButterKnife.bind.
    this.setShowMode(ShowMode.LayDown);
    this.setClickToClose(true);
  }

  public TextView getContactNameTextView() {
    return _contactNameTextView;
  }

  public TextView getSubjectTextView() {
    return _subjectTextView;
  }

  public TextView getMessageCount() { return _messageCount; }

  public RelativeLayout getCountSection() {
    return _countSection;
  }

  public TextView getSnippetTextView() {
    return _snippetTextView;
  }

  public ContactAvatarView getAvatarView() {
    return _avatarView;
  }

  public ImageView getStarView() {
    return _starView;
  }

  public ImageView getAttachmentView() {
    return _attachmentView;
  }

  public TextView getDateTimeTextView() {
    return _dateTimeTextView;
  }

  public CircularProgressBar getSendingProgress() {
    return _sendingProgress;
  }

  public Button getDeleteButton() {
    return _deleteButton;
  }

  public Button getStarButton() {
    return _starButton;
  }

  public RelativeLayout getRightSection() {
    return _rightSection;
  }

  public TextView getUnreadView() {
    return _unreadView;
  }

  /**
   * A chat size above one shows the layered avatar background; sizes of 0 or 1 hide it.
   */
  public void setMultiBackgroundStatue(int chatSize) {
    _multiAvatarBg.setVisibility(chatSize > 1 ? View.VISIBLE : View.GONE);
  }

  public void setUnseen(boolean unseen) {
    _unreadView.setVisibility(unseen ? View.VISIBLE : View.GONE);
  }

  public ImageView getSendFailView() {
    return _sendFailView;
  }

  /**
   * The avatar overlay and the gray row background switch together, so a selected row is marked in
   * two ways at once.
   */
  public void setMarkSelected(boolean selected) {
    _avatarSelectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
    _itemLayout.setBackgroundResource(selected ? R.color.gray_bg : R.color.white);
  }

  /**
   * With a count, the subject's width is the screen minus 112dp minus the count text's width. For
   * example, on a 1080px screen at density 3 with "12" measuring 30px, that is 1080 - 336 - 30 =
   * 714px. Without a count, the width is the screen minus 88dp, or 1080 - 264 = 816px. Sizes of 1
   * or less hide the count section.
   */
  public void setSubjectAndCount(String subject, int size) {
    if (size > 1){
      int w = AppUtils.getScreenWidth(getContext()) - AppUtils.dpToPx(getContext(),112)
          - StringUtils.measureTextWidth("" + size, getMessageCount().getPaint());
      getSubjectTextView().setMaxWidth(w);
      // Counts above 99 are shown as "99+". The width above is still measured from the real
      // digits.
      getMessageCount().setText(size > 99 ? "99+" : ("" + size));
      getCountSection().setVisibility(View.VISIBLE);
    }else{
      int w = AppUtils.getScreenWidth(getContext()) - AppUtils.dpToPx(getContext(),88);
      getSubjectTextView().setMaxWidth(w);
      getMessageCount().setText("");
      getCountSection().setVisibility(View.GONE);
    }
    // The text is set after the max width so the new limit applies to it.
    getSubjectTextView().setText(subject);
  }
}
