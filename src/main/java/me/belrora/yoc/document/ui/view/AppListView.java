/*
 * Lays out one AppItemView per app and reports taps by position: setItems rebuilds the children
 * from parallel name and icon lists, giving each a click subscription that captures its index, and
 * the single stored listener receives that index.
 */
package me.belrora.yoc.document.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding.view.RxView;

import java.util.List;

import rx.functions.Action1;

public class AppListView
        extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private Context context;
    /**
     * Read at click time, so a listener set before or after setItems receives taps; while it is
     * null, taps are ignored.
     */
    private OnItemClickListener itemClickListener;

    public AppListView(Context context) {
        this(context, null);
    }

    public AppListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initContext(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public AppListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initContext(context, attrs, defStyleAttr);
    }

    private void initContext(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
    }

    /**
     * A null list leaves the current children untouched; otherwise the children are replaced and
     * lists of unequal length are cut to the shorter, so 3 names and 2 icons give 2 items.
     */
    public void setItems(List<String> names, List<Drawable> icons) {
        if (names == null || icons == null) {
            return;
        }

        removeAllViews();
        final int size = Math.min(names.size(), icons.size());
        for (int i = 0; i < size; i++) {
            final AppItemView itemView = new AppItemView(context);
            itemView.setName(names.get(i));
            itemView.setIcon(icons.get(i));

            // A freshly created view has no layout params, so this falls back to wrap-content
            // width and full height.
            LayoutParams params = (LayoutParams) itemView.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            itemView.setLayoutParams(params);

            // Anonymous classes can only capture final locals, so each item keeps its own index
            // here rather than the loop variable.
            final int position = i;
            RxView.clicks(itemView)
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object ignored) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(position);
                            }
                        }
                    });

            addView(itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
