/*
 * Holds the tab names and icons as parallel lists, and the selected index as an observable value.
 * The tab bar listener and the list item listener both write the clicked index into that one
 * value, so observeSelection reports picks from either. Each addTab appends to both lists
 * together, keeping each name and its icon at the same index.
 */
package me.belrora.yoc.document.ui.viewmodel;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.ui.view.TabBar;
import me.belrora.yoc.document.ui.view.AppListView;

import rx.Observable;

/**
 * document tabstate
 */
public class DocumentTabState {

    private List<String> names;
    private List<Drawable> icons;
    private MutableValue<Integer> selectedIndex;

    public DocumentTabState() {
        selectedIndex = new MutableValue<>();
    }

    public void addTab(String name, Drawable drawable) {
        // The lists are created on the first addTab, so getNames and getIcons return null before
        // any tab exists.
        if (names == null) {
            names = new ArrayList<>();
        }
        names.add(name);
        if (icons == null) {
            icons = new ArrayList<>();
        }
        icons.add(drawable);
    }

    public List<String> getNames() {
        return names;
    }

    public List<Drawable> getIcons() {
        return icons;
    }

    public boolean hasTabs() {
        // True only after at least one addTab.
        return (names != null && icons != null && names.size() > 0);
    }

    public TabBar.OnTabBarItemClickListener createTabClickListener() {
        return new TabBar.OnTabBarItemClickListener() {
            @Override
            public void onTabItemClick(int index) {
                selectedIndex.storeValue(index);
            }
        };
    }

    public Observable<Integer> observeSelection() {
        return selectedIndex.observe();
    }

    public int getSelectedIndex() {
        return selectedIndex.getValue();
    }

    public AppListView.OnItemClickListener createItemClickListener() {
        return new AppListView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                selectedIndex.storeValue(index);
            }
        };
    }
}
