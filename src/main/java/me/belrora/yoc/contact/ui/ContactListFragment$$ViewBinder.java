/*
 * Binds ContactListFragment's list, empty-state text and bottom selection bar through
 * ButterKnife's Finder, casting each view to its field's type; unbind nulls all three. No click
 * listeners are set here, because the fragment subscribes to the bottom bar's clicks itself.
 */
package me.belrora.yoc.contact.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.BottomSectionView;
import me.belrora.yoc.app.ui.LongClickListView;

public class ContactListFragment$$ViewBinder<T extends ContactListFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field '_listView'");
        // castView casts to the field's declared type, LongClickListView here, and reports the
        // description if the layout holds a different view type.
        target._listView = finder.castView(view, R.id.list, "field '_listView'");
        view = finder.findRequiredView(source, R.id.contact_empty_view, "field '_emptyView'");
        target._emptyView = finder.castView(view, R.id.contact_empty_view, "field '_emptyView'");
        view = finder.findRequiredView(source, R.id.selectedSection, "field '_selectedSection'");
        target._selectedSection = finder.castView(view, R.id.selectedSection, "field '_selectedSection'");
    }

    @Override public void unbind(T target) {
        target._listView = null;
        target._emptyView = null;
        target._selectedSection = null;
    }
}
