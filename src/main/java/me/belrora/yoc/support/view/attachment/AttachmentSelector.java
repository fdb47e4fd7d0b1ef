/*
 * Draws a row of tab icons spread across the screen width, with an indicator image that slides to
 * the selected tab. The inner layout and pixel sizes load when the view is constructed or
 * inflated. setTabs then computes the spacing that both the icon padding and moveIndicator depend
 * on, so setTabs must run before moveIndicator.
 */
package me.belrora.yoc.support.view.attachment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.support.util.AppUtils;

public class AttachmentSelector extends LinearLayout {

  @Bind(R.id.tabContainer)
  LinearLayout _tabContainer;

  @Bind(R.id.tabIndicator)
  ImageView _tabIndicator;

  private Context context;
  private float edgeMargin;
  private float fileIconWidth;
  private float selectedIconWidth;
  private float tabSpacing;

  public AttachmentSelector(Context context) {
    super(context);
    this.context = context;
    LayoutInflater.from(getContext()).inflate(R.layout.layout_attachment_selector, this, true);
    ButterKnife.bind(this);
    loadDimensions();
  }

  /**
   * Views inflated from XML use this constructor, so their inner layout and sizes are loaded in
   * onFinishInflate instead.
   */
  public AttachmentSelector(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();

    LayoutInflater.from(getContext()).inflate(R.layout.layout_attachment_selector, this, true);
    ButterKnife.bind(this);

    loadDimensions();
  }

  private void loadDimensions() {
    // Icon widths are the decoded bitmaps' pixel widths, and all spacing assumes every tab icon is
    // as wide as the files icon.
    edgeMargin = AppUtils.dpToPx(context, 8.0F);
    fileIconWidth =
        BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_detail_btn_files).getWidth();

    selectedIconWidth =
        BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_detail_img_selected).getWidth();
  }

  public void setTabs(List<Integer> iconResIds, List<View.OnClickListener> tabListeners) {
    _tabContainer.removeAllViews();
    int numTabs = iconResIds.size();
    // spread the tabs evenly over the width left after the edge margins and icons
    int visibleWidth = (int) (AppUtils.getVisibleWidth((Activity) context) - edgeMargin * 2);
    float spacerWidth = visibleWidth - (numTabs + 2) * fileIconWidth;

    tabSpacing = spacerWidth / (numTabs + 1);

    addTabViews(iconResIds, tabListeners, tabSpacing);
  }

  private void addTabViews(List<Integer> iconResIds, List<View.OnClickListener> tabListeners, float spacerWidth) {
    int index = 0;
    for (Integer resId : iconResIds) {
      ImageView icon = new ImageView(context);
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      icon.setLayoutParams(params);
      // Only the first icon gets left padding, one spacing plus one icon width, and every icon
      // gets one spacing on its right. tabListeners must be at least as long as iconResIds.
      icon.setPadding(
          index == 0 ? (int) (spacerWidth + fileIconWidth) : 0,
          0, (int) spacerWidth, 0);
      icon.setImageResource(iconResIds.get(index));
      icon.setOnClickListener(tabListeners.get(index));
      _tabContainer.addView(icon);
      index++;
    }
  }

  public void moveIndicator(int newPosition) {
    // Centres the selected icon on slot newPosition+1. With the numbers above and a 60 px selected
    // icon, position 0 gives 24 + 312 + 48 - 30 = 354, and position 1 gives 666.
    _tabIndicator.animate()
        .translationX(edgeMargin + (fileIconWidth + tabSpacing) * (newPosition + 1) + fileIconWidth / 2 - selectedIconWidth / 2).start();
  }
}
