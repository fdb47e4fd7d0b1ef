/*
 * A list item view that shows one message either collapsed, with a snippet, or expanded, with the
 * body section, recipients and menu button. Callers set the state with setExpend or toggleExpend,
 * then pick what the body shows with showLoading, showBodyText or showBodyWebView, each hiding the
 * other two. The HTML body sits in a ViewStub inflated on the first web view load and reused after
 * that. The more label and cc label share one handler that switches recipients between a text line
 * and contact grids, and setFailed and setSending swap the date, resend and progress views.
 */
package me.belrora.yoc.message.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import me.belrora.yoc.R;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.view.SteamGridView.StreamGridView;
import me.belrora.yoc.support.view.custom.ContactAvatarView;

public class MessageItemView extends RelativeLayout {
    @Bind(R.id.contact)
    TextView _contactTextView;
    @Bind(R.id.contactAvatar)
    ContactAvatarView _avatarView;
    @Bind(R.id.snippet)
    TextView _snippetTextView;
    @Bind(R.id.attachment)
    View _attachmentView;
    @Bind(R.id.dateTime)
    TextView _sentDateTextView;
    @Bind(R.id.bodyWebViewStub)
    ViewStub _bodyWebViewStub;
    @Bind(R.id.bodyTextView)
    TextView _bodyTextView;
    @Bind(R.id.loadingView)
    View _loadingView;
    @Bind(R.id.bodySection)
    View _bodySection;
    @Bind(R.id.contactsSection)
    View _contactsSection;

    @Bind(R.id.sendTo)
    TextView _sendToTextView;
    @Bind(R.id.moreLabel)
    TextView _moreLabel;
    @Bind(R.id.sendToContactGridView)
    StreamGridView _sendToContactGridView;
    @Bind(R.id.moreMenu)
    ImageButton _moreButton;
    @Bind(R.id.sendingProgress)
    CircularProgressBar _sendingProgress;
    @Bind(R.id.attachment_list_view)
    ListView _attachmentListView;
    @Bind(R.id.resendButton)
    ImageButton _resendButton;
    @Bind(R.id.attachment_winmail_error)
    TextView _attachmentErrorView;
    @Bind(R.id.ccLabel)
    TextView _ccTextView;
    @Bind(R.id.ccContacts)
    StreamGridView _ccContactGridView;


    /**
     * Both stay null until the first loadBodyWebView, hence the null checks in the show methods.
     */
    private View bodyWebContainer;
    private MessageBodyWebView bodyWebView;
    /**
     * Set once the stub has been inflated; a ViewStub can inflate only once, so later loads reuse
     * bodyWebView.
     */
    private boolean bodyLoaded;

    public MessageItemView(Context context) {
        super(context);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the annotated fields after the children exist; every member below uses them, so
        // nothing else may run first.
        ButterKnife.bind(this);

        // Disable clicking on the Body TextView
        _bodyTextView.setClickable(false);
        _bodyTextView.setFocusable(false);
        // The section takes clicks instead, so taps on the body are consumed here rather than
        // passed on.
        _bodySection.setClickable(true);

        final View.OnClickListener moreLabelClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the send-to text line is showing, a tap expands to the grid and hides the
                // line; otherwise it collapses back.
                final boolean shouldExpand = _sendToTextView.getVisibility() != GONE;
                _sendToContactGridView.setVisibility(shouldExpand ? VISIBLE : GONE);
                _sendToTextView.setVisibility(shouldExpand ? GONE : VISIBLE);
                //CC
                if (_ccContactGridView.getChildCount() > 0) {
                    _ccTextView.setVisibility(_sendToContactGridView.getVisibility());
                    _ccContactGridView.setVisibility(_sendToContactGridView.getVisibility());
                } else {
                    _ccTextView.setVisibility(GONE);
                    _ccContactGridView.setVisibility(GONE);
                }

                // Only expansion is tracked; collapsing sends no analytics event.
                if (shouldExpand) {
                    AnalyticsEvents.expandMessageRecipients.track();
                }
            }
        };

        _moreLabel.setOnClickListener(moreLabelClickListener);
        // The cc label runs the same toggle as the more label.
        _ccTextView.setOnClickListener(moreLabelClickListener);
    }

    public StreamGridView getCcContactGridView() {
        return _ccContactGridView;
    }

    public TextView getContactTextView() {
        return _contactTextView;
    }

    public ContactAvatarView getAvatarView() {
        return _avatarView;
    }

    public TextView getSnippetTextView() {
        return _snippetTextView;
    }

    public View getAttachmentView() {
        return _attachmentView;
    }

    public TextView getSentDateTextView() {
        return _sentDateTextView;
    }

    /**
     * Expanded: body and contacts shown, snippet hidden, contact name sized to its text and the
     * date taking the leftover width. Collapsed: the reverse, with the name taking the leftover
     * width. Both apply the same end margin to the name.
     */
    public void setExpend(boolean expand) {
        if (expand) {
            _bodySection.setVisibility(VISIBLE);
            _snippetTextView.setVisibility(GONE);

            _contactsSection.setVisibility(VISIBLE);
            // The menu shows only when the resend button is not visible, so expanding a failed
            // message keeps the menu hidden.
            _moreButton.setVisibility(_resendButton.getVisibility() != VISIBLE ? VISIBLE : GONE);

            // These params fit a LinearLayout parent; width 0 with weight 1 makes a view fill the
            // rest of the row.
            final LinearLayout.LayoutParams contactParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contactParam.setMarginEnd(getContext().getResources().getDimensionPixelSize(R.dimen.message_subject_margin_end));
            _contactTextView.setLayoutParams(contactParam);
            _sentDateTextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            _bodySection.setVisibility(GONE);
            _snippetTextView.setVisibility(VISIBLE);

            _contactsSection.setVisibility(GONE);
            _moreButton.setVisibility(GONE);

            final LinearLayout.LayoutParams subjectParam = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            subjectParam.setMarginEnd(getContext().getResources().getDimensionPixelSize(R.dimen.message_subject_margin_end));
            _contactTextView.setLayoutParams(subjectParam);
            _sentDateTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The expanded state is read from the body section's visibility rather than stored, so
     * toggleExpend flips whatever setExpend last applied.
     */
    public boolean isBodyVisible() {
        return _bodySection.getVisibility() == VISIBLE;
    }

    public void toggleExpend() {
        setExpend(!isBodyVisible());
    }

    public void showBodyText(String fullBody) {
        // Text is set only while expanded; when collapsed the text view is still made visible but
        // keeps its old text.
        if (isBodyVisible()) _bodyTextView.setText(fullBody);

        _bodyTextView.setVisibility(VISIBLE);
        if (null != bodyWebContainer) bodyWebContainer.setVisibility(GONE);

        _loadingView.setVisibility(GONE);
    }

    public void showBodyWebView(Message message) {
        // The web view is inflated and loaded only while expanded; when collapsed just visibility
        // changes, and the container stays null if never loaded.
        if (isBodyVisible()) loadBodyWebView(message);
        if (null != bodyWebContainer) bodyWebContainer.setVisibility(VISIBLE);

        _bodyTextView.setVisibility(GONE);
        _loadingView.setVisibility(GONE);
    }

    public void showLoading() {
        // Loading replaces both body views until showBodyText or showBodyWebView hides it again.
        _loadingView.setVisibility(VISIBLE);
        if (null != bodyWebContainer) bodyWebContainer.setVisibility(GONE);

        _bodyTextView.setVisibility(GONE);
    }

    /**
     * Inflates the stub on first use and caches the web view found by R.id.bodyWebView; every call
     * reloads the message, which uses the saved HTML after the first.
     */
    private void loadBodyWebView(Message message) {
        if (!bodyLoaded) {
            bodyWebContainer = _bodyWebViewStub.inflate();
            bodyLoaded = true;
            bodyWebView = (MessageBodyWebView) bodyWebContainer.findViewById(R.id.bodyWebView);
        }
        bodyWebView.loadMessage(message);
    }

    public TextView getSendToTextView() {
        return _sendToTextView;
    }

    public StreamGridView getSendToContactGridView() {
        return _sendToContactGridView;
    }

    public ImageButton getMoreButton() {
        return _moreButton;
    }

    public ListView getAttachmentListView() {
        return _attachmentListView;
    }

    public CircularProgressBar getSendingProgress() {
        return _sendingProgress;
    }

    public ImageButton getResendButton() {
        return _resendButton;
    }

    public TextView getAttachmentErrorView() {
        return _attachmentErrorView;
    }

    public TextView getMoreLabel() {
        return _moreLabel;
    }

    /**
     * Failure swaps the date for the resend button and hides the menu; clearing it restores the
     * date but leaves the menu as it was. A null Boolean throws on unboxing.
     */
    public void setFailed(Boolean failed) {
        _sentDateTextView.setVisibility(failed ? GONE : VISIBLE);
        _resendButton.setVisibility(failed ? VISIBLE : GONE);

        if (failed) _moreButton.setVisibility(GONE);
    }

    public void setSending(Boolean sending) {
        _sendingProgress.setVisibility(sending ? VISIBLE : GONE);
        // Indeterminate mode follows visibility, so the spinner animates only while shown.
        _sendingProgress.setIndeterminate(sending);
    }
}
