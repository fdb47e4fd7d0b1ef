/*
 * Binds MessageItemView's view fields to the views with matching ids in an inflated layout, as the
 * ButterKnife ViewBinder found for that class when it calls ButterKnife.bind(this). bind looks
 * each id up with findRequiredView, which raises an error naming the field when the id is absent,
 * then converts the view to the field's declared type with castView. unbind sets the same fields
 * back to null. It writes MessageItemView's package-private fields directly, so it has to live in
 * that class's package.
 */
package me.belrora.yoc.message.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

/**
 * Generic over T so the binder also accepts subclasses of MessageItemView.
 */
public class MessageItemView$$ViewBinder<T extends MessageItemView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One View variable is reused for every lookup; each field follows the same find-then-cast
        // pair.
        View view;
        // The last argument is the field description used in the error message if the view is
        // missing or has the wrong type.
        view = finder.findRequiredView(source, R.id.contact, "field '_contactTextView'");
        target._contactTextView = finder.castView(view, R.id.contact, "field '_contactTextView'");
        view = finder.findRequiredView(source, R.id.contactAvatar, "field '_avatarView'");
        target._avatarView = finder.castView(view, R.id.contactAvatar, "field '_avatarView'");
        view = finder.findRequiredView(source, R.id.snippet, "field '_snippetTextView'");
        target._snippetTextView = finder.castView(view, R.id.snippet, "field '_snippetTextView'");
        view = finder.findRequiredView(source, R.id.attachment, "field '_attachmentView'");
        // The attachment, loading, body section and contacts section fields are plain View, so
        // they are assigned without castView.
        target._attachmentView = view;
        view = finder.findRequiredView(source, R.id.dateTime, "field '_sentDateTextView'");
        target._sentDateTextView = finder.castView(view, R.id.dateTime, "field '_sentDateTextView'");
        // Bound as the ViewStub itself; after inflate the stub leaves the hierarchy, so this field
        // never refers to the inflated content.
        view = finder.findRequiredView(source, R.id.bodyWebViewStub, "field '_bodyWebViewStub'");
        target._bodyWebViewStub = finder.castView(view, R.id.bodyWebViewStub, "field '_bodyWebViewStub'");
        view = finder.findRequiredView(source, R.id.bodyTextView, "field '_bodyTextView'");
        target._bodyTextView = finder.castView(view, R.id.bodyTextView, "field '_bodyTextView'");
        view = finder.findRequiredView(source, R.id.loadingView, "field '_loadingView'");
        target._loadingView = view;
        view = finder.findRequiredView(source, R.id.bodySection, "field '_bodySection'");
        target._bodySection = view;
        view = finder.findRequiredView(source, R.id.contactsSection, "field '_contactsSection'");
        target._contactsSection = view;
        view = finder.findRequiredView(source, R.id.sendTo, "field '_sendToTextView'");
        target._sendToTextView = finder.castView(view, R.id.sendTo, "field '_sendToTextView'");
        view = finder.findRequiredView(source, R.id.moreLabel, "field '_moreLabel'");
        target._moreLabel = finder.castView(view, R.id.moreLabel, "field '_moreLabel'");
        view = finder.findRequiredView(source, R.id.sendToContactGridView, "field '_sendToContactGridView'");
        target._sendToContactGridView = finder.castView(view, R.id.sendToContactGridView, "field '_sendToContactGridView'");
        view = finder.findRequiredView(source, R.id.moreMenu, "field '_moreButton'");
        target._moreButton = finder.castView(view, R.id.moreMenu, "field '_moreButton'");
        view = finder.findRequiredView(source, R.id.sendingProgress, "field '_sendingProgress'");
        target._sendingProgress = finder.castView(view, R.id.sendingProgress, "field '_sendingProgress'");
        view = finder.findRequiredView(source, R.id.attachment_list_view, "field '_attachmentListView'");
        target._attachmentListView = finder.castView(view, R.id.attachment_list_view, "field '_attachmentListView'");
        view = finder.findRequiredView(source, R.id.resendButton, "field '_resendButton'");
        target._resendButton = finder.castView(view, R.id.resendButton, "field '_resendButton'");
        view = finder.findRequiredView(source, R.id.attachment_winmail_error, "field '_attachmentErrorView'");
        target._attachmentErrorView = finder.castView(view, R.id.attachment_winmail_error, "field '_attachmentErrorView'");
        view = finder.findRequiredView(source, R.id.ccLabel, "field '_ccTextView'");
        target._ccTextView = finder.castView(view, R.id.ccLabel, "field '_ccTextView'");
        view = finder.findRequiredView(source, R.id.ccContacts, "field '_ccContactGridView'");
        target._ccContactGridView = finder.castView(view, R.id.ccContacts, "field '_ccContactGridView'");
    }

    /**
     * Nulls every field bind set, in the same order, so the target stops holding those views;
     * bodyWebView and bodyWebContainer are not touched.
     */
    @Override
    public void unbind(T target) {
        target._contactTextView = null;
        target._avatarView = null;
        target._snippetTextView = null;
        target._attachmentView = null;
        target._sentDateTextView = null;
        target._bodyWebViewStub = null;
        target._bodyTextView = null;
        target._loadingView = null;
        target._bodySection = null;
        target._contactsSection = null;
        target._sendToTextView = null;
        target._moreLabel = null;
        target._sendToContactGridView = null;
        target._moreButton = null;
        target._sendingProgress = null;
        target._attachmentListView = null;
        target._resendButton = null;
        target._attachmentErrorView = null;
        target._ccTextView = null;
        target._ccContactGridView = null;
    }
}
