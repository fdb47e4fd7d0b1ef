/*
 * A recipient bar for message composing: a horizontally scrolling strip of contact avatars
 * followed by a text field for typing addresses by hand. onFinishInflate inflates the child
 * layout, binds the fields and installs key and text listeners, and this order is required because
 * each step uses what the previous one set up. Callers add avatars with addContact and subscribe
 * to three streams: contacts removed by tapping an avatar or pressing delete twice, valid
 * addresses entered with Enter, and rejected input. deletingView holds the one avatar, if any,
 * that is marked for removal by the next delete key press.
 */
package me.belrora.yoc.message.write.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.belrora.yoc.R;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.util.StringUtils;

import rx.Observable;
import rx.subjects.PublishSubject;

public class MessageWriteSendView extends LinearLayout {

    @Bind(R.id.contactScrollView)
    BoundedScrollView _contactScrollView;

    @Bind(R.id.manualEditText)
    EditText _manualEditTextEditText;

    @Bind(R.id.contactScrollContentLayout)
    LinearLayout _contactContentLayout;

    @Bind(R.id.contactLayout)
    LinearLayout _contactLayout;

    /**
     * Emits the contact whose avatar was removed through this view's own gestures; removeContact
     * and removeContactView emit nothing.
     */
    PublishSubject<Contact> contactRemovedSubject = PublishSubject.create();
    /**
     * At most one avatar is in the marked state at a time; it is cleared by addContact, by typing
     * non-blank text and by marking a different avatar.
     */
    private MessageWriteAvatarItemView deletingView;

    private PublishSubject<String> emailInputSubject = PublishSubject.create();
    private PublishSubject<Void> wrongEmailSubject = PublishSubject.create();

    public Observable<String> getEmailInput$() {
        return emailInputSubject.asObservable();
    }

    public Observable<Void> getWrongEmail$() {
        return wrongEmailSubject.asObservable();
    }

    public LinearLayout getContactContentLayout() {
        return _contactContentLayout;
    }

    public Observable<Contact> getContactRemoved() {
        return contactRemovedSubject.asObservable();
    }

    public EditText getManualView() {
        return _manualEditTextEditText;
    }

    public MessageWriteSendView(Context context) {
        super(context);
    }

    public MessageWriteSendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adding a recipient cancels any pending delete mark first, so a later delete key press starts
     * the two-step removal again from the start.
     */
    public void addContact(final Contact contact) {
        if (deletingView != null) {
            deletingView.setDeleting(false);
            deletingView = null;
        }
        final MessageWriteAvatarItemView avatarView = new MessageWriteAvatarItemView(getContext());
        avatarView.setData(contact);
        avatarView.setOnSmallAvatarClickListener(new MessageWriteAvatarItemView.OnSmallAvatarClickListener() {
            @Override
            public void onSizeMeasured(int width, int height) {
            }

            @Override
            public void onAvatarClicked(boolean areResponsesLoaded, View view) {
                // Tapping an avatar removes it at once and then emits its contact, without the
                // two-step mark used by the delete key.
                removeContactView(avatarView);
                contactRemovedSubject.onNext(contact);
            }
        });

        _contactContentLayout.addView(avatarView);
        scrollToView(avatarView);
    }

    /**
     * Looks the avatar up by tag; if no child carries this contact as its tag, the lookup yields
     * null and no view is removed.
     */
    public void removeContact(Contact contact) {
        View view = _contactContentLayout.findViewWithTag(contact);
        removeContactView(view);
    }

    /**
     * The scroll position is read when the runnable runs, after the new avatar has been laid out,
     * so getRight reflects its final place; the 150 ms delay equals the layout transition duration
     * set in setupInputListeners.
     */
    public void scrollToView(final View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _contactScrollView.smoothScrollTo(view.getRight(), 0);
            }
        }, 150);
    }

    public void removeContactView(View view) {
        _contactContentLayout.removeView(view);
    }

    @OnClick(R.id.contactLayout)
    public void contactLayoutClick() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child layout is attached to this view, so its ids exist by the time ButterKnife.bind
        // searches for them, and setupInputListeners relies on the bound fields.
        LayoutInflater.from(getContext()).inflate(R.layout.item_message_write_send_view, this, true);
        ButterKnife.bind(this);
        setupInputListeners();
    }

    private void setupInputListeners() {
        // With CHANGE_APPEARING disabled, existing avatars jump to their new positions when one is
        // added, while appearing, disappearing and the shift after a removal still animate for 150
        // ms.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        layoutTransition.setDuration(150);
        _contactContentLayout.setLayoutTransition(layoutTransition);
        getManualView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN reaches handleKeyCode. Every other action is consumed here,
                // except for the back key, which is left to the activity.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return keyCode != KeyEvent.KEYCODE_BACK;
                }
                return handleKeyCode(keyCode);
            }
        });
        getManualView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-blank text cancels the pending removal, so after typing, pressing delete
                // edits the text instead of removing the marked avatar.
                if (StringUtils.isNotBlank(s.toString())) {
                    if (deletingView != null) {
                        deletingView.setDeleting(false);
                        deletingView = null;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns true when the key is consumed. Delete on an empty field works in two steps: the
     * first press marks the last avatar and scrolls to it, and the second press on the
     * still-marked avatar emits its contact and removes it. Enter is always consumed, whether or
     * not the address is accepted.
     */
    private boolean handleKeyCode(int keyCode) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_DEL:
                if (TextUtils.isEmpty(getManualView().getText())) {
                    int childCount = getContactContentLayout().getChildCount();
                    // With no avatars the index is -1, getChildAt returns null and the key falls
                    // through unhandled; with three avatars the index is 2, the last one added.
                    int index = childCount - 1;
                    MessageWriteAvatarItemView lastChild = (MessageWriteAvatarItemView) getContactContentLayout().getChildAt(index);
                    if (lastChild == null) {
                        return false;
                    }
                    // The emit uses the avatar's tag as the contact, and it happens before the
                    // view is removed, the reverse of the order used for an avatar tap.
                    if (lastChild.isDeleting()) {
                        contactRemovedSubject.onNext((Contact) lastChild.getTag());
                        removeContactView(lastChild);
                    } else {
                        scrollToView(lastChild);
                        lastChild.setDeleting(true);

                        if (deletingView != null) {
                            deletingView.setDeleting(false);
                            deletingView = null;
                        }
                        deletingView = lastChild;
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_ENTER: {
                String email = getManualView().getText().toString();
                // Accepted input is emitted and the field cleared for the next address; blank or
                // malformed text only emits a signal and is left in the field for correction.
                if (!StringUtils.isBlank(email) && StringUtils.isValidEmail(email)) {
                    emailInputSubject.onNext(email);
                    getManualView().setText("");
                }
                else {
                    wrongEmailSubject.onNext(null);
                }
                return true;
            }
        }
        return false;
    }
}
