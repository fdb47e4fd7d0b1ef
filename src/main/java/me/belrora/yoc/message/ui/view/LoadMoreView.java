/*
 * A list footer that shows either a tappable title or a progress view, inside a wrapper that can
 * hide both. Children are bound in onFinishInflate, so setLoading, setShow and setOnClickListener
 * need an inflated instance.
 */
package me.belrora.yoc.message.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class LoadMoreView extends RelativeLayout {

  @Bind(R.id.titleText)
  TextView _titleText;

  @Bind(R.id.progress)
  View _progressBar;

  @Bind(R.id.wrapper)
  View _wrapper;

  public LoadMoreView(Context context) {
    super(context);
  }

  public LoadMoreView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);
    // The title text, not the whole footer, is what receives taps.
    _titleText.setClickable(true);
  }

  /**
   * While loading, the title is gone, so it cannot be tapped again until loading ends.
   */
  public void setLoading(boolean loading) {
    if (loading) {
      _progressBar.setVisibility(VISIBLE);
      _titleText.setVisibility(GONE);
    } else {
      _progressBar.setVisibility(GONE);
      _titleText.setVisibility(VISIBLE);
    }
  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    // Clicks go to the title only, so taps elsewhere on the footer do nothing.
    _titleText.setOnClickListener(l);
  }

  /**
   * Hiding the wrapper hides both children while the footer itself keeps its own visibility.
   */
  public void setShow(boolean shown) {
    _wrapper.setVisibility(shown ? VISIBLE : GONE);
  }
}
