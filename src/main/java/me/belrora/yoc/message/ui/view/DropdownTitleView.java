/*
 * A title bar whose text can carry an up or down arrow for a dropdown. The expanded flag holds the
 * state. setOpen and setTargetStateUpOrDown set it silently, while a tap on the text flips it,
 * reports the new state to MessageTitleViewClickListener and then calls the ordinary click
 * listener. A title set before inflation is stored and applied once onFinishInflate has bound the
 * children.
 */
package me.belrora.yoc.message.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.belrora.yoc.R;

public class DropdownTitleView extends RelativeLayout {

  @Bind(R.id.emailListTitleDownImageView)
  ImageView _emailListTitleDownImageView;

  @Bind(R.id.emailListTitleUpImageView)
  ImageView _emailListTitleUpImageView;

  @Bind(R.id.emailListTitleTextView)
  TextView _emailListTitleTextView;

  @Bind(R.id.emailListTitleLayout)
  RelativeLayout _layout;

  /**
   * ready stays false until the children are bound; until then updateTitle ignores calls.
   */
  private boolean ready;

  /**
   * The title is kept so that one set before inflation can be shown later.
   */
  private String title;

  private boolean expanded;

  /**
   * Taps on the title text and on the layout around it reach this listener, as the screens set it
   * on the whole title.
   */
  private OnClickListener onClickListener;

  public TextView getTitle() {
    return _emailListTitleTextView;
  }

  /**
   * The arrow that matches the current state.
   */
  public View getArrow() {
    return expanded ? _emailListTitleUpImageView : _emailListTitleDownImageView;
  }

  public void setOpen(boolean open) {
    setTargetStateUpOrDown(open);
  }

  /**
   * Without a dropdown, both arrows are hidden but expanded is kept. Turning the dropdown back on
   * then restores the same arrow.
   */
  public void setHasDropdown(boolean hasDropdown) {
    if (hasDropdown) {
      setTargetStateUpOrDown(expanded);
    } else {
      hideArrows();
    }
  }

  /**
   * The listener is stored rather than given to the view itself. Only layoutClick calls it,
   * passing this view as the source.
   */
  @Override
  public void setOnClickListener(OnClickListener l) {
    onClickListener = l;
  }

  public void setTargetStateUpOrDown(boolean expanded) {
    this.expanded = expanded;
    _emailListTitleDownImageView.setVisibility(!this.expanded ? VISIBLE : GONE);
    _emailListTitleUpImageView.setVisibility(!this.expanded ? GONE : VISIBLE);
  }

  public void hideArrows() {
    _emailListTitleDownImageView.setVisibility(GONE);
    _emailListTitleUpImageView.setVisibility(GONE);
  }

  /**
   * Before inflation, only the text is kept. onFinishInflate then applies it with the default size
   * and not with textSizeRes. After inflation, both the text and the size apply at once.
   */
  public void setTitle(String title, int textSizeRes) {
    this.title = title;
    updateTitle(this.title, textSizeRes);
  }

  public interface MessageTitleViewClickListener {
    void onTargetStateChanged(boolean upOrDown);
  }

  private MessageTitleViewClickListener clickListener;

  public void setMessageTitleViewClickListener(MessageTitleViewClickListener listener) {
    this.clickListener = listener;
  }

  public DropdownTitleView(Context context) {
    super(context);
  }

  public DropdownTitleView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DropdownTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);
    ready = true;
    // A null or empty title leaves whatever text the layout declares.
    if (!TextUtils.isEmpty(title)) {
      updateTitle(title, R.dimen.entirety_slightly_large_text_size);
    }
  }

  void updateTitle(String title, int textSizeRes) {
    if (ready) {
      _emailListTitleTextView.setText(title);
      // getDimension returns pixels, so the size is set in PX units to avoid scaling it a second
      // time.
      _emailListTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeRes));
    }
  }

  @OnClick(R.id.emailListTitleLayout)
  public void layoutClick() {
    if (onClickListener != null) {
      onClickListener.onClick(this);
    }
  }

  @OnClick(R.id.emailListTitleTextView)
  public void emailListTitleLinearLayout() {
    // The toggle shows the same arrow that setTargetStateUpOrDown would show for the flipped
    // value.
    expanded = !expanded;
    _emailListTitleDownImageView.setVisibility(!expanded ? VISIBLE : GONE);
    _emailListTitleUpImageView.setVisibility(!expanded ? GONE : VISIBLE);
    if (clickListener != null) {
      clickListener.onTargetStateChanged(expanded);
    }
    // The dropdown listener is notified before the general click listener, so it already has the
    // new state.
    layoutClick();
  }
}
