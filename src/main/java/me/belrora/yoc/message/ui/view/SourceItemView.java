package me.belrora.yoc.message.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.belrora.yoc.R;

/**
 * One row of the source menu: the source, folder or action name, and an expand button where the
 * row has sub-rows to show.
 */
public class SourceItemView extends LinearLayout {

  private TextView titleView;

  @Nullable
  private ImageView expendButton;

  public SourceItemView(Context context) {
    super(context);
  }

  public SourceItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    titleView = (TextView) findViewById(R.id.titleView);
    expendButton = (ImageView) findViewById(R.id.expendButton);
  }

  public TextView getTitleView() {
    return titleView;
  }

  @Nullable
  public ImageView getExpendButton() {
    return expendButton;
  }
}
