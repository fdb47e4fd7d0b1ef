/*
 * Connects NewMessageView to the twelve views of its compose layout through ButterKnife. bind
 * finds each required id under source, casts it to the field's declared type and assigns it on the
 * target; the scroll view also gets a click listener that forwards to scrollViewClick. unbind sets
 * all twelve fields back to null. Every id is required, so the layout must contain them all,
 * including the quote web view stub, which is bound before anything inflates it.
 */
package me.belrora.yoc.message.write.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class NewMessageView$$ViewBinder<T extends me.belrora.yoc.message.write.ui.view.NewMessageView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description names both the field and the click method, and findRequiredView fails
        // with it if the scroll view id is missing.
        view = finder.findRequiredView(source, R.id.writeScrollView, "field '_scrollView' and method 'scrollViewClick'");
        target._scrollView = finder.castView(view, R.id.writeScrollView, "field '_scrollView'");
        // The listener goes on the same view just stored in _scrollView, with rapid repeat taps
        // filtered by ButterKnife's debouncing listener.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View v
            ) {
                target.scrollViewClick();
            }
        });
        view = finder.findRequiredView(source, R.id.staticContactsLayout, "field '_staticContactsLayout'");
        target._staticContactsLayout = finder.castView(view, R.id.staticContactsLayout, "field '_staticContactsLayout'");
        view = finder.findRequiredView(source, R.id.staticContactsTextView, "field '_staticContactsTextView'");
        target._staticContactsTextView = finder.castView(view, R.id.staticContactsTextView, "field '_staticContactsTextView'");
        view = finder.findRequiredView(source, R.id.titleEditText, "field '_titleEditText'");
        target._titleEditText = finder.castView(view, R.id.titleEditText, "field '_titleEditText'");
        view = finder.findRequiredView(source, R.id.contentEditText, "field '_contentEditText'");
        target._contentEditText = finder.castView(view, R.id.contentEditText, "field '_contentEditText'");
        view = finder.findRequiredView(source, R.id.quoteLayout, "field '_quoteLayout'");
        target._quoteLayout = finder.castView(view, R.id.quoteLayout, "field '_quoteLayout'");
        view = finder.findRequiredView(source, R.id.quoteHeaderView, "field '_quoteHeaderView'");
        target._quoteHeaderView = finder.castView(view, R.id.quoteHeaderView, "field '_quoteHeaderView'");
        view = finder.findRequiredView(source, R.id.quoteTextView, "field '_quoteTextView'");
        target._quoteTextView = finder.castView(view, R.id.quoteTextView, "field '_quoteTextView'");
        // The stub is bound while it is still in the hierarchy; once NewMessageView inflates it,
        // this field keeps pointing at the stub and not at the inflated content.
        view = finder.findRequiredView(source, R.id.quoteWebViewStub, "field '_quoteWebViewStub'");
        target._quoteWebViewStub = finder.castView(view, R.id.quoteWebViewStub, "field '_quoteWebViewStub'");
        view = finder.findRequiredView(source, R.id.addFileImage, "field '_addFileImage'");
        target._addFileImage = finder.castView(view, R.id.addFileImage, "field '_addFileImage'");
        view = finder.findRequiredView(source, R.id.addFileNumberTextView, "field '_addFileNumberTextView'");
        target._addFileNumberTextView = finder.castView(view, R.id.addFileNumberTextView, "field '_addFileNumberTextView'");
        view = finder.findRequiredView(source, R.id.addFileLayout, "field '_addFileLayout'");
        target._addFileLayout = finder.castView(view, R.id.addFileLayout, "field '_addFileLayout'");
    }

    /**
     * Only the fields are cleared; the click listener set on the scroll view stays attached to it.
     */
    @Override public void unbind(T target) {
        target._scrollView = null;
        target._staticContactsLayout = null;
        target._staticContactsTextView = null;
        target._titleEditText = null;
        target._contentEditText = null;
        target._quoteLayout = null;
        target._quoteHeaderView = null;
        target._quoteTextView = null;
        target._quoteWebViewStub = null;
        target._addFileImage = null;
        target._addFileNumberTextView = null;
        target._addFileLayout = null;
    }
}
