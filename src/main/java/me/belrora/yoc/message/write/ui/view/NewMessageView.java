/*
 * A message compose screen holding the recipient line, title and body fields, an attachment
 * counter and an optional quote of the message being answered. After inflation it binds its child
 * views and, after a short delay, focuses the body and shows the keyboard. showQuote picks between
 * a plain text quote and an HTML quote in a web view; the web view comes from a stub that is
 * inflated on the first HTML quote and reused afterwards. Tapping the scroll area returns focus to
 * the body with the cursor at the end.
 */
package me.belrora.yoc.message.write.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.contact.ui.invitation.ContactDisplayNames;
import me.belrora.yoc.message.attachment.MessageUtils;
import me.belrora.yoc.message.ui.view.MessageBodyWebView;
import me.belrora.yoc.message.write.ui.presenter.MessageWritePresenter;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.util.StringUtils;

public class NewMessageView extends RelativeLayout {

    @Bind(R.id.contentEditText)
    EditText _contentEditText;

    @Bind(R.id.titleEditText)
    EditText _titleEditText;

    @Bind(R.id.writeScrollView)
    ScrollView _scrollView;

    @Bind(R.id.quoteHeaderView)
    TextView _quoteHeaderView;

    @Bind(R.id.quoteTextView)
    TextView _quoteTextView;

    @Bind(R.id.quoteLayout)
    RelativeLayout _quoteLayout;

    @Bind(R.id.staticContactsLayout)
    LinearLayout _staticContactsLayout;

    @Bind(R.id.staticContactsTextView)
    TextView _staticContactsTextView;

    @Bind(R.id.quoteWebViewStub)
    ViewStub _quoteWebViewStub;

    @Bind(R.id.addFileImage)
    ImageView _addFileImage;

    @Bind(R.id.addFileNumberTextView)
    TextView _addFileNumberTextView;

    @Bind(R.id.addFileLayout)
    RelativeLayout _addFileLayout;

    public LinearLayout getStaticContactsLayout() {
        return _staticContactsLayout;
    }

    public RelativeLayout getAddFileLayout() {
        return _addFileLayout;
    }

    /**
     * Null until the first HTML quote inflates the stub; showQuote checks it before toggling the
     * web view's visibility.
     */
    private View quoteWebViewRoot;

    public EditText getTitleEditText() {
        return _titleEditText;
    }

    public EditText getContentEditText() {
        return _contentEditText;
    }

    public MessageBodyWebView getQuoteWebView() {
        // Returns null until showQuote has displayed an HTML quote once.
        return quoteWebView;
    }

    private MessageBodyWebView quoteWebView;
    private boolean quoteWebViewInflated;

    public NewMessageView(Context context) {
        super(context);
    }

    public NewMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Joins display names with a comma and a space, so contacts shown as A and B give the text "A,
     * B" and an empty list leaves the text empty.
     */
    public void setStaticContactName(List<Contact> toList) {
        StringBuilder displayName = new StringBuilder();
        for (Contact contact : toList) {
            // A contact with this fixed feedback address has its name replaced by a string
            // resource, and this changes the Contact object the caller passed in.
            if (contact.getEmail().equals("feedback@company.example")) {
                contact.setName(getContext().getString(R.string.belrora_team));
            }
            if (displayName.length() != 0) {
                displayName.append(", ");
            }
            displayName.append(ContactDisplayNames.getDisplayName(contact));
        }
        _staticContactsTextView.setText(displayName.toString());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // Focus is requested after binding because requestContentFocus uses the bound body field.
        requestContentFocus();
    }

    @OnClick(R.id.writeScrollView)
    public void scrollViewClick() {
        getContentEditText().requestFocus();
        // Placing the selection at the text length puts the cursor after the last character; for a
        // 12-character body the cursor goes to position 12.
        getContentEditText().setSelection(getContentEditText().getText().length());
    }

    public void requestContentFocus() {
        // The delay lets the view be attached and laid out before focus is requested and the
        // keyboard is shown.
        _contentEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                _contentEditText.requestFocus();
                UiUtils.showKeyboard(_contentEditText);
            }
        }, 200);
    }

    public void updateAddFileCount(int count) {
        _addFileNumberTextView.setText(String.valueOf(count));
        // The number and the plain icon swap places: a count of 3 shows "3" and hides the icon,
        // while 0 or less hides the number and shows the icon.
        _addFileNumberTextView.setVisibility(count > 0 ? VISIBLE : GONE);
        _addFileImage.setVisibility(count > 0 ? GONE : VISIBLE);
    }

    public void showQuote(MessageWritePresenter.SendEvent event) {
        // An event without a message hides the whole quote block and leaves its header and bodies
        // as they were.
        boolean shouldShowQuoteLayout = event.getMessage() != null;
        _quoteLayout.setVisibility(shouldShowQuoteLayout ? VISIBLE : GONE);
        if (shouldShowQuoteLayout) {
            _quoteHeaderView.setText(MessageUtils.buildQuotedText(event.getMessage(), event.getDraft()));
            boolean useWebView = StringUtils.isNotBlank(event.getMessage().readHtmlBody());
            if (useWebView) {
                // lazy inflate the webview variant of the quote message
                if (!quoteWebViewInflated) {
                    // The boolean guard matters because a ViewStub can be inflated only once;
                    // later HTML quotes reuse the same web view.
                    quoteWebViewRoot = _quoteWebViewStub.inflate();
                    quoteWebViewInflated = true;
                    quoteWebView = (MessageBodyWebView) quoteWebViewRoot.findViewById(R.id.quoteWebView);
                }
                quoteWebView.loadMessage(event.getMessage());
            }
            else {
                // otherwise use the text view variant
                _quoteTextView.setText(event.getMessage().readPlainBody());
            }
            _quoteTextView.setVisibility(useWebView ? GONE : VISIBLE);
            // The web view root exists only after an HTML quote; when it does, it and the text
            // view are shown opposite to each other, so exactly one quote body is visible.
            if (quoteWebViewRoot != null) {
                quoteWebViewRoot.setVisibility(useWebView ? VISIBLE : GONE);
            }
        }
    }
}
