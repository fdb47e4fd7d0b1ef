/*
 * Holds the tab icons plus one click listener per icon. Each listener pushes its tab's index into
 * selectionSubject, which subscribers use to react to tab taps.
 */
package me.belrora.yoc.support.view.attachment;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

public class AttachmentTabs {
  public List<Integer> iconResIds;
  public List<View.OnClickListener> clickListeners;
  public PublishSubject<Integer> selectionSubject = PublishSubject.create();

  public void addIcon(int resId) {
    if (iconResIds == null) {
      iconResIds = new ArrayList<>();
    }
    iconResIds.add(resId);

    // The list size after adding is one past the new icon's index, hence position - 1 below; the
    // first icon emits 0 and the second emits 1.
    final int position = iconResIds.size();

    if (clickListeners == null) {
      clickListeners = new ArrayList<>();
    }

    clickListeners.add(new View.OnClickListener() {
      @Override public void onClick(View v) {
        selectionSubject.onNext(position - 1);
      }
    });
  }

  /**
   * Null until addIcon is first called; the same holds for getClickListeners.
   */
  public List<Integer> getIconResIds() {
    return iconResIds;
  }

  public PublishSubject<Integer> getSelectionSubject() {
    return selectionSubject;
  }

  public List<View.OnClickListener> getClickListeners() {
    return clickListeners;
  }
}
