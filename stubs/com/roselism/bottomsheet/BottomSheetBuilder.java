// Stand-in for the com.roselism.bottomsheet fork of cocosw BottomSheet (the fork is not served by
// any registry; cocosw 1.3.1 is). It is the served cocosw BottomSheet.Builder plus the fork's one
// extra call, sheet(text, View.OnClickListener): an item with that text whose click runs that
// listener. Items added so get fresh ids; one menu listener installed on the builder dispatches
// their clicks, and passes any other item to a listener set with listener(...).
package com.roselism.bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.HashMap;
import java.util.Map;

public class BottomSheetBuilder extends BottomSheet.Builder {

    private final Map<Integer, View.OnClickListener> clickListeners = new HashMap<>();
    private MenuItem.OnMenuItemClickListener otherItemsListener;

    public BottomSheetBuilder(Activity activity) {
        super(activity);
        installDispatcher();
    }

    public BottomSheetBuilder(Context context, int theme) {
        super(context, theme);
        installDispatcher();
    }

    /** Adds an item showing text; clicking it runs listener (a null listener just closes the sheet). */
    public BottomSheetBuilder sheet(CharSequence text, View.OnClickListener listener) {
        int id = View.generateViewId();
        clickListeners.put(id, listener);
        super.sheet(id, text);
        return this;
    }

    /** Handles the items not added with sheet(text, listener). */
    @Override
    public BottomSheetBuilder listener(MenuItem.OnMenuItemClickListener listener) {
        otherItemsListener = listener;
        return this;
    }

    private void installDispatcher() {
        super.listener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (clickListeners.containsKey(item.getItemId())) {
                    View.OnClickListener listener = clickListeners.get(item.getItemId());
                    if (listener != null) {
                        listener.onClick(null);
                    }
                    return true;
                }
                return otherItemsListener != null && otherItemsListener.onMenuItemClick(item);
            }
        });
    }
}
