/*
 * Runs a chat input bar in which a text field shares space with three panels (voice, file
 * attachment, emoji), and at most one panel is shown at a time, each toggled by its own button.
 * onFinishInflate wires the children. A panel button either notifies onHideKeyboard and opens its
 * panel through switchPanel, or closes the panel, refocuses the text field and notifies
 * onShowKeyboard; either way it then notifies onLayoutChanged. The isKeyboardShow flag, written by
 * the text field's focus listener, decides whether switchPanel acts at once or after a posted
 * delay. Text changes, observed through RxBinding, swap the send-text button and the voice toggle.
 */
package com.seldatra.mmn.message.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.seldatra.mmn.R;
import com.trello.rxlifecycle.kotlin.RxlifecycleKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import me.belrora.yoc.support.view.ViewBinder;
import com.seldatra.mmn.message.ui.ViewExtensionsKt;

import rx.functions.Action1;

public final class ChatKeyboardView extends RelativeLayout {
    /**
     * Child views are resolved by layout id through ViewBinder delegates, which the getters at the
     * bottom read.
     */
    private final ReadOnlyProperty addFileButton$delegate = ViewBinder.bindView(this, R.id.addFile);
    private final ReadOnlyProperty addFilePanel$delegate = ViewBinder.bindView(this, R.id.addFilePanel);
    private final ReadOnlyProperty deleteButton$delegate = ViewBinder.bindView(this, R.id.deleteButton);
    private final ReadOnlyProperty editView$delegate = ViewBinder.bindView(this, R.id.messageEdit);
    private final ReadOnlyProperty emojiButton$delegate = ViewBinder.bindView(this, R.id.emojiButton);
    private final ReadOnlyProperty emojiPanel$delegate = ViewBinder.bindView(this, R.id.emojiPanel);
    private final ReadOnlyProperty emojiRecyclerView$delegate = ViewBinder.bindView(this, R.id.emojiRecyclerView);
    /**
     * Mirrors the text field's focus as last reported to its focus listener, not the soft keyboard
     * itself; switchPanel reads it to decide whether to delay.
     */
    private boolean isKeyboardShow;
    private final ReadOnlyProperty microPanel$delegate = ViewBinder.bindView(this, R.id.microPanel);
    /**
     * Optional host callbacks; every invocation in this class checks for null first, so an unset
     * callback just skips that notification.
     */
    private Function0<Unit> onHideKeyboard;
    private Function0<Unit> onLayoutChanged;
    private Function0<Unit> onShowKeyboard;
    private final ReadOnlyProperty sendButton$delegate = ViewBinder.bindView(this, R.id.sendButton);
    private final ReadOnlyProperty toggleMicroPanelButton$delegate = ViewBinder.bindView(this, R.id.speachButton);
    private final ReadOnlyProperty _sendTextBtn$delegate = ViewBinder.bindView(this, R.id.sendText_button);
    /**
     * KProperty metadata passed to each delegate's getValue; the getters pick entries by fixed
     * index matching this order, so adding or reordering entries means updating every index below.
     */
    private static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatKeyboardView.class), "toggleMicroPanelButton", "getToggleMicroPanelButton()Landroid/widget/ImageButton;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatKeyboardView.class), "editView", "getEditView()Landroid/widget/EditText;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatKeyboardView.class), "addFileButton", "getAddFileButton()Landroid/widget/ImageButton;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatKeyboardView.class), "addFilePanel", "getAddFilePanel()Landroid/view/View;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatKeyboardView.class), "microPanel", "getMicroPanel()Lcom/seldatra/mmn/message/ui/view/ChatMicroPanelView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatKeyboardView.class), "emojiButton", "getEmojiButton()Landroid/widget/ImageButton;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatKeyboardView.class), "emojiPanel", "getEmojiPanel()Landroid/view/View;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatKeyboardView.class), "emojiRecyclerView", "getEmojiRecyclerView()Landroid/support/v7/widget/RecyclerView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatKeyboardView.class), "deleteButton", "getDeleteButton()Landroid/widget/ImageButton;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatKeyboardView.class), "sendButton", "getSendButton()Landroid/widget/Button;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatKeyboardView.class), "_sendTextBtn", "get_sendTextBtn()Landroid/widget/ImageButton;"))};

    public final Function0<Unit> getOnHideKeyboard() {
        return this.onHideKeyboard;
    }

    public final void setOnHideKeyboard(Function0<Unit> function0) {
        this.onHideKeyboard = function0;
    }

    public final Function0<Unit> getOnShowKeyboard() {
        return this.onShowKeyboard;
    }

    public final void setOnShowKeyboard(Function0<Unit> function0) {
        this.onShowKeyboard = function0;
    }

    public final Function0<Unit> getOnLayoutChanged() {
        return this.onLayoutChanged;
    }

    public final void setOnLayoutChanged(Function0<Unit> function0) {
        this.onLayoutChanged = function0;
    }

    final class TextChangedAction implements Action1<CharSequence> {
        TextChangedAction() {
        }

        /**
         * The send-text button shows when the text has at least one character, and the voice
         * toggle shows only for null or blank text; whitespace such as two spaces has length 2 yet
         * is blank, so both buttons show at once.
         */
        @Override
        public final void call(CharSequence text) {
            ViewExtensionsKt.setViewVisible((View) ChatKeyboardView.this.get_sendTextBtn(), text != null && text.length() != 0);
            ViewExtensionsKt.setViewVisible((View) ChatKeyboardView.this.getToggleMicroPanelButton(), text == null || StringsKt.isBlank(text));
        }
    }

    /**
     * The constructors only forward to RelativeLayout; listeners are attached in onFinishInflate,
     * after the layout's children have been added.
     */
    public ChatKeyboardView(Context context) {
        super(context);
    }

    public ChatKeyboardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ChatKeyboardView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * The three panel buttons share one pattern keyed on their panel being View.GONE (8); any
     * other visibility, including INVISIBLE, counts as open and takes the close branch.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        getToggleMicroPanelButton().setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                // Panel closed: notify the host to hide the keyboard, then open this panel via
                // switchPanel, which also closes the other two.
                if (ChatKeyboardView.this.getMicroPanel().getVisibility() == 8) {
                    Function0 onHideKeyboard = ChatKeyboardView.this.getOnHideKeyboard();
                    if (onHideKeyboard != null) {
                        onHideKeyboard.invoke();
                    }
                    ChatKeyboardView.this.switchPanel(ChatKeyboardView.this.getMicroPanel());
                } else {
                    // Panel open: hide it and refocus the text field; if the field lacked focus,
                    // regaining it runs the focus listener, which closes all panels and fires
                    // onLayoutChanged itself, so the host can get that callback twice for one
                    // click.
                    ChatKeyboardView.this.setMicroPanelVisibility(false);
                    ChatKeyboardView.this.getEditView().requestFocus();
                    Function0 onShowKeyboard = ChatKeyboardView.this.getOnShowKeyboard();
                    if (onShowKeyboard != null) {
                        onShowKeyboard.invoke();
                    }
                }
                // Fires after either branch, so every click of this button reaches
                // onLayoutChanged.
                Function0 onLayoutChanged = ChatKeyboardView.this.getOnLayoutChanged();
                if (onLayoutChanged != null) {
                    onLayoutChanged.invoke();
                }
            }
        });
        // Same open/close pattern as the voice toggle, applied to the attachment panel and its
        // button icon.
        getAddFileButton().setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                if (ChatKeyboardView.this.getAddFilePanel().getVisibility() == 8) {
                    Function0 onHideKeyboard = ChatKeyboardView.this.getOnHideKeyboard();
                    if (onHideKeyboard != null) {
                        onHideKeyboard.invoke();
                    }
                    ChatKeyboardView.this.switchPanel(ChatKeyboardView.this.getAddFilePanel());
                } else {
                    ChatKeyboardView.this.setAddFilePanelVisibility(false);
                    ChatKeyboardView.this.getEditView().requestFocus();
                    Function0 onShowKeyboard = ChatKeyboardView.this.getOnShowKeyboard();
                    if (onShowKeyboard != null) {
                        onShowKeyboard.invoke();
                    }
                }
                Function0 onLayoutChanged = ChatKeyboardView.this.getOnLayoutChanged();
                if (onLayoutChanged != null) {
                    onLayoutChanged.invoke();
                }
            }
        });
        // Gaining focus closes every panel; losing focus leaves panels alone. Either way the flag
        // is updated, and the clearFocus at the end of switchPanel arrives here with false.
        getEditView().setOnFocusChangeListener(new OnFocusChangeListener() {
            public final void onFocusChange(View view, boolean z) {
                if (z) {
                    ChatKeyboardView.this.setAddFilePanelVisibility(false);
                    ChatKeyboardView.this.setMicroPanelVisibility(false);
                    ChatKeyboardView.this.setEmojiPanelVisibility(false);
                    Function0 onLayoutChanged = ChatKeyboardView.this.getOnLayoutChanged();
                    if (onLayoutChanged != null) {
                        onLayoutChanged.invoke();
                    }
                }
                ChatKeyboardView.this.isKeyboardShow = z;
            }
        });
        // RxTextView.textChanges emits the current text on subscription, so both buttons get their
        // visibility from the initial text straight away; bindToLifecycle ties the subscription to
        // this view's lifecycle.
        RxlifecycleKt.bindToLifecycle(RxTextView.textChanges(getEditView()), (View) this).subscribe(new TextChangedAction());
        // Same pattern for the emoji panel; switchPanel treats any view that is neither the voice
        // nor the attachment panel as the emoji panel, which is what is passed here.
        getEmojiButton().setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                if (ChatKeyboardView.this.getEmojiPanel().getVisibility() == 8) {
                    Function0 onHideKeyboard = ChatKeyboardView.this.getOnHideKeyboard();
                    if (onHideKeyboard != null) {
                        onHideKeyboard.invoke();
                    }
                    ChatKeyboardView.this.switchPanel(ChatKeyboardView.this.getEmojiPanel());
                } else {
                    ChatKeyboardView.this.setEmojiPanelVisibility(false);
                    ChatKeyboardView.this.getEditView().requestFocus();
                    Function0 onShowKeyboard = ChatKeyboardView.this.getOnShowKeyboard();
                    if (onShowKeyboard != null) {
                        onShowKeyboard.invoke();
                    }
                }
                Function0 onLayoutChanged = ChatKeyboardView.this.getOnLayoutChanged();
                if (onLayoutChanged != null) {
                    onLayoutChanged.invoke();
                }
            }
        });
    }

    /**
     * Sets the panel to VISIBLE (0) or GONE (8), then reads the result back to pick the button
     * icon: the keyboard icon while the panel shows, the emoji icon otherwise.
     */
    private final void setEmojiPanelVisibility(boolean z) {
        getEmojiPanel().setVisibility(z ? 0 : 8);
        if (getEmojiPanel().getVisibility() == 0) {
            getEmojiButton().setImageResource(R.drawable.ic_chat_keyboard);
        } else {
            getEmojiButton().setImageResource(R.drawable.emoji_icon);
        }
    }

    /**
     * Clears focus (the focus listener then records false), closes all three panels and notifies
     * onHideKeyboard; unlike the button handlers it does not fire onLayoutChanged.
     */
    public final void hideKeyboard() {
        getEditView().clearFocus();
        setMicroPanelVisibility(false);
        setAddFilePanelVisibility(false);
        setEmojiPanelVisibility(false);
        Function0 function0 = this.onHideKeyboard;
        if (function0 != null) {
            function0.invoke();
        }
    }

    /**
     * As with the emoji panel, the voice toggle shows the keyboard icon only while its panel is
     * visible, and the speech icon otherwise.
     */
    private final void setMicroPanelVisibility(boolean z) {
        getMicroPanel().setVisibility(z ? 0 : 8);
        if (getMicroPanel().getVisibility() == 0) {
            getToggleMicroPanelButton().setImageResource(R.drawable.ic_chat_keyboard);
        } else {
            getToggleMicroPanelButton().setImageResource(R.drawable.ic_chat_speach);
        }
    }

    /**
     * The attachment button likewise swaps between the keyboard icon and the add-file icon
     * according to the panel's resulting visibility.
     */
    private final void setAddFilePanelVisibility(boolean z) {
        getAddFilePanel().setVisibility(z ? 0 : 8);
        if (getAddFilePanel().getVisibility() == 0) {
            getAddFileButton().setImageResource(R.drawable.ic_chat_keyboard);
        } else {
            getAddFileButton().setImageResource(R.drawable.ic_chat_add_file);
        }
    }

    /**
     * Opens the given panel and closes the other two; the panel is matched by equality against the
     * voice and attachment panels, and anything else falls to the emoji branch.
     */
    private final void switchPanel(final View view) {
        Function0<Unit> switchAction = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (Intrinsics.areEqual(view, ChatKeyboardView.this.getMicroPanel())) {
                    ChatKeyboardView.this.setAddFilePanelVisibility(false);
                    ChatKeyboardView.this.setEmojiPanelVisibility(false);
                    ChatKeyboardView.this.setMicroPanelVisibility(true);
                } else if (Intrinsics.areEqual(view, ChatKeyboardView.this.getAddFilePanel())) {
                    ChatKeyboardView.this.setAddFilePanelVisibility(true);
                    ChatKeyboardView.this.setMicroPanelVisibility(false);
                    ChatKeyboardView.this.setEmojiPanelVisibility(false);
                } else {
                    ChatKeyboardView.this.setEmojiPanelVisibility(true);
                    ChatKeyboardView.this.setAddFilePanelVisibility(false);
                    ChatKeyboardView.this.setMicroPanelVisibility(false);
                }
                return Unit.INSTANCE;
            }
        };
        // While the soft keyboard is showing, switch the panel after a short delay
        if (this.isKeyboardShow) {
            // Posted 300 ms later on this view's Handler, so the calling click handler returns and
            // fires onLayoutChanged before the panels actually change.
            getHandler().postDelayed(new CallbackRunnable(switchAction), 300L);
        } else {
            switchAction.invoke();
        }
        // Must follow the isKeyboardShow test: clearing focus runs the focus listener, which sets
        // the flag to false, so testing afterwards would always take the immediate branch.
        getEditView().clearFocus();
    }

    /**
     * Each getter reads its delegate with the matching $$delegatedProperties entry and casts the
     * child to the type named in that entry's signature.
     */
    public final ImageButton getAddFileButton() {
        return (ImageButton) this.addFileButton$delegate.getValue(this, $$delegatedProperties[2]);
    }

    public final View getAddFilePanel() {
        return (View) this.addFilePanel$delegate.getValue(this, $$delegatedProperties[3]);
    }

    public final ImageButton getDeleteButton() {
        return (ImageButton) this.deleteButton$delegate.getValue(this, $$delegatedProperties[8]);
    }

    public final EditText getEditView() {
        return (EditText) this.editView$delegate.getValue(this, $$delegatedProperties[1]);
    }

    public final ImageButton getEmojiButton() {
        return (ImageButton) this.emojiButton$delegate.getValue(this, $$delegatedProperties[5]);
    }

    public final View getEmojiPanel() {
        return (View) this.emojiPanel$delegate.getValue(this, $$delegatedProperties[6]);
    }

    public final RecyclerView getEmojiRecyclerView() {
        return (RecyclerView) this.emojiRecyclerView$delegate.getValue(this, $$delegatedProperties[7]);
    }

    /**
     * The voice panel is typed as ChatMicroPanelView, though this class only reads and sets its
     * visibility.
     */
    public final ChatMicroPanelView getMicroPanel() {
        return (ChatMicroPanelView) this.microPanel$delegate.getValue(this, $$delegatedProperties[4]);
    }

    public final Button getSendButton() {
        return (Button) this.sendButton$delegate.getValue(this, $$delegatedProperties[9]);
    }

    public final ImageButton getToggleMicroPanelButton() {
        return (ImageButton) this.toggleMicroPanelButton$delegate.getValue(this, $$delegatedProperties[0]);
    }

    /**
     * The image button whose visibility TextChangedAction ties to non-empty text; it is separate
     * from the Button returned by getSendButton.
     */
    public final ImageButton get_sendTextBtn() {
        return (ImageButton) this._sendTextBtn$delegate.getValue(this, $$delegatedProperties[10]);
    }
}
