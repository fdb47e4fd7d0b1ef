/*
 * Binds ContactInvitationFragment's list into _listView and routes clicks on the invite text view
 * to onInviteTextViewClicked through ButterKnife's Finder. unbind clears _listView, the only view
 * stored on the target.
 */
package me.belrora.yoc.contact.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.belrora.yoc.R;

public class ContactInvitationFragment$$ViewBinder<T extends ContactInvitationFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field '_listView'");
        target._listView = finder.castView(view, R.id.list, "field '_listView'");
        // This view is looked up only to attach the click listener and is not kept on the target.
        view = finder.findRequiredView(source, R.id.inviteTextView, "method 'onInviteTextViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onInviteTextViewClicked();
            }
        });
    }

    @Override public void unbind(T target) {
        target._listView = null;
    }
}
