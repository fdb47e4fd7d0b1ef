/*
 * Connects MessageWriteSendView to its inflated children through ButterKnife. bind looks up each
 * required id under the source view, casts it to the field's declared type and stores it on the
 * target, and also attaches a click listener to the contact row that forwards to
 * contactLayoutClick. unbind clears the same four fields so the target no longer holds those
 * views.
 */
package me.belrora.yoc.message.write.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class MessageWriteSendView$$ViewBinder<T extends me.belrora.yoc.message.write.ui.view.MessageWriteSendView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent, so the layout
        // holding these ids must already be inflated into source before bind runs.
        view = finder.findRequiredView(source, R.id.contactScrollView, "field '_contactScrollView'");
        target._contactScrollView = finder.castView(view, R.id.contactScrollView, "field '_contactScrollView'");
        view = finder.findRequiredView(source, R.id.manualEditText, "field '_manualEditTextEditText'");
        target._manualEditTextEditText = finder.castView(view, R.id.manualEditText, "field '_manualEditTextEditText'");
        view = finder.findRequiredView(source, R.id.contactScrollContentLayout, "field '_contactContentLayout'");
        target._contactContentLayout = finder.castView(view, R.id.contactScrollContentLayout, "field '_contactContentLayout'");
        view = finder.findRequiredView(source, R.id.contactLayout, "field '_contactLayout' and method 'contactLayoutClick'");
        target._contactLayout = finder.castView(view, R.id.contactLayout, "field '_contactLayout'");
        // ButterKnife's debouncing listener filters out rapid repeat taps before they reach
        // contactLayoutClick.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View v
            ) {
                target.contactLayoutClick();
            }
        });
    }

    /**
     * Only the fields are cleared; the click listener set in bind stays on the contact row view.
     */
    @Override public void unbind(T target) {
        target._contactScrollView = null;
        target._manualEditTextEditText = null;
        target._contactContentLayout = null;
        target._contactLayout = null;
    }
}
