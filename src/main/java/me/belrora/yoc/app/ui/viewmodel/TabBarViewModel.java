/*
 * Holds tab resource ids for a TabBar and the selected index as a MutableValue. addTab grows icons
 * and names together, so their entries line up by index; TabBar.setTabs takes names first, then
 * icons. Both the listener from createItemClickListener and select store into selection, which
 * callers can watch through observeSelection.
 */
package me.belrora.yoc.app.ui.viewmodel;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.ui.view.TabBar;

import rx.Observable;

public class TabBarViewModel {
    public List<Integer> names;
    public List<Integer> icons;
    public MutableValue<Integer> selection;

    public TabBarViewModel(int initialTab) {
        this.selection = new MutableValue<>(initialTab);
    }

    /**
     * The parameters are icon then name, the reverse order of setTabs. Both lists stay null until
     * the first call.
     */
    public void addTab(int iconId, int nameId) {
        if (icons == null)
            icons = new ArrayList<>();
        icons.add(iconId);

        if (names == null)
            names = new ArrayList<>();
        names.add(nameId);
    }

    public List<Integer> getIcons() {
        return icons;
    }

    public List<Integer> getNames() {
        return names;
    }

    public TabBar.OnTabBarItemClickListener createItemClickListener() {
        return new TabBar.OnTabBarItemClickListener() {
            @Override
            public void onTabItemClick(int index) {
                selection.storeValue(index);
            }
        };
    }

    public void select(int index) {
        selection.storeValue(index);
    }

    public Observable<Integer> observeSelection() {
        return selection.observe();
    }

    public int getSelection() {
        return selection.getValue();
    }
}
