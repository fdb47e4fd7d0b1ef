/*
 * Fills four child-view fields of a message row by resource id: title, subtitle, sent date and
 * attachment icon. It fails with the quoted field name when an id is missing or a view has another
 * type. unbind sets all four fields back to null.
 */
package me.belrora.yoc.contact.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class ContactMessageItemView$$ViewBinder<T extends ContactMessageItemView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title, "field '_titleView'");
        target._titleView = finder.castView(view, R.id.title, "field '_titleView'");
        view = finder.findRequiredView(source, R.id.subtitle, "field '_subtitle'");
        target._subtitle = finder.castView(view, R.id.subtitle, "field '_subtitle'");
        view = finder.findRequiredView(source, R.id.sentDate, "field '_sentDateView'");
        target._sentDateView = finder.castView(view, R.id.sentDate, "field '_sentDateView'");
        view = finder.findRequiredView(source, R.id.attachment, "field '_attachmentView'");
        target._attachmentView = finder.castView(view, R.id.attachment, "field '_attachmentView'");
    }

    @Override
    public void unbind(T target) {
        target._titleView = null;
        target._subtitle = null;
        target._sentDateView = null;
        target._attachmentView = null;
    }
}
