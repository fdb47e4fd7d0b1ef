package me.belrora.yoc.support.view.flexview;

import android.view.View;

/**
 * Flex curView listener that used to listening the user 's operation
 */
public interface FlexViewClickListener {
    /**
     * v is the view the user selected.
     */
    void onFlexViewSelected(View v);
}
