/*
 * A strip of tabs built from two parallel lists of string and drawable resource ids. The
 * constructors chain to init, which inflates the layout and binds _rootView before any other
 * method can run. setTabs rebuilds both the views in _rootView and the items list, so the two stay
 * matched by index. A click on a tab first marks that tab selected and then reports its index to
 * the listener, if one is set.
 */
package me.belrora.yoc.app.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.R;

public class TabBar extends LinearLayout {
    private Context context;
    @Bind(R.id.tab_bar_root_view)
    LinearLayout _rootView;

    public interface OnTabBarItemClickListener {
        void onTabItemClick(int index);
    }

    private OnTabBarItemClickListener itemClickListener;

    private List<TabItem> items;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TabBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        this.items = new ArrayList<>();

        inflate(context, R.layout.custom_view_tab_bar, this);
        ButterKnife.bind(this);
    }

    public void setItemClickListener(OnTabBarItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTabs(List<Integer> names, List<Integer> icons) {
        _rootView.removeAllViews();
        items.clear();
        // Extra entries in the longer list are ignored; for example, 3 names and 2 icons give 2
        // tabs, indexes 0 and 1.
        int count = Math.min(names.size(), icons.size());
        for (int i = 0; i < count; ++i) {
            addTab(names.get(i), icons.get(i), i);
        }
    }

    private void addTab(final int name, final int icon, final int index) {
        final TabItem item = new TabItem(context);

        item.setIcon(icon);
        item.setName(name);

        // A freshly built TabItem not yet added to a parent has no layout params, so a
        // MATCH_PARENT by WRAP_CONTENT set is created. Every tab then gets weight 1, giving each
        // an equal share within _rootView.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)item.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        params.weight = 1f;
        item.setLayoutParams(params);

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                // Selection changes before the listener is called, so the listener runs with the
                // clicked tab already marked.
                setSelectedItem(index);
                if (itemClickListener != null) {
                    itemClickListener.onTabItemClick(index);
                }
            }
        });

        _rootView.addView(item);
        items.add(item);
    }

    public void setSelectedItem(int index) {
        // Out-of-range indexes are ignored, including any index before setTabs has added tabs.
        if (index < 0 || index >= items.size())
            return;

        for (TabItem i : items) {
            i.setSelected(false);
        }
        items.get(index).setSelected(true);
    }
}
