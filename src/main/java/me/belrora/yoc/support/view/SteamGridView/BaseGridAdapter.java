/*
 * Turns a data list into bound item views once, at construction, and places them into a parent
 * layout on demand. Later changes to the list are not reflected.
 */
package me.belrora.yoc.support.view.SteamGridView;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGridAdapter<V extends GridItemView, D> {

    private List<D> data;

    private List< V> items;

    private Context context;

    public BaseGridAdapter(Context context, List< D> data) {
        this.data = data;
        this.context = context;
        this.items = new ArrayList< V>();
        // createView runs here, before any subclass field initializers have run.
        bindItems();
    }

    public abstract  V createView(Context context);

    public void attachTo(RelativeLayout parent) {
        parent.removeAllViews();
        for (V item : items) {
            parent.addView(item);
        }
    }

    private void bindItems() {
        for (D dataValue : data) {
            V view = createView(context);
            view.bind(dataValue);
            this.items.add(view);
        }
    }
}
