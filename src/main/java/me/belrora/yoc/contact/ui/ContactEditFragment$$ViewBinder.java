/*
 * Binds ContactEditFragment's views through ButterKnife's Finder. bind looks up the nickname field
 * and the delete icon in source, stores both on the target and routes clicks on the icon to
 * onDeleteClicked. unbind nulls both fields so the fragment keeps no views after teardown.
 */
package me.belrora.yoc.contact.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.belrora.yoc.R;

public class ContactEditFragment$$ViewBinder<T extends ContactEditFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails, quoting the given description, when the id is missing from the
        // layout.
        view = finder.findRequiredView(source, R.id.nick_name_text, "field '_nickNameEditText'");
        target._nickNameEditText = finder.castView(view, R.id.nick_name_text, "field '_nickNameEditText'");
        view = finder.findRequiredView(source, R.id.ic_delete, "field '_deleteView' and method 'onDeleteClicked'");
        target._deleteView = finder.castView(view, R.id.ic_delete, "field '_deleteView'");
        // DebouncingOnClickListener drops repeated clicks that arrive in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onDeleteClicked();
            }
        });
    }

    @Override public void unbind(T target) {
        target._nickNameEditText = null;
        target._deleteView = null;
    }
}
