/*
 * Shows one email conversation, or a single message, as a list under a subject header with a reply
 * bar below it, and lets the user star, delete, list attachments, forward a message to a chat
 * channel or start a chat with the participants. onActivityCreated builds the list adapter from
 * the arguments, with a conversation id taking precedence over a message id. bindPresenter then
 * creates the compose model, wires its streams into the reply bar, and feeds the reply bar's
 * typing and taps back into it. Rx subscriptions made here go into one Binder, which onDestroyView
 * clears, and the fragment stays registered on the default EventBus from onCreate until onDestroy.
 * Picker results come back through onActivityResult, and the draft id is kept across recreation
 * through the saved state.
 */
package me.belrora.yoc.message.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.seldatra.mmn.message.model.ChatMessageService;
import com.seldatra.mmn.message.model.ChatService;
import com.seldatra.mmn.message.ui.ContactSelectActivity;
import com.seldatra.mmn.message.ui.ConversationActivity;
import com.seldatra.mmn.message.ui.ConversationSelectActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.document.AttachmentActivity;
import me.belrora.yoc.message.ui.adapter.ComposeViewModel;
import me.belrora.yoc.message.ui.adapter.MessageAdapter;
import me.belrora.yoc.message.ui.view.ReplyView;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.analytics.PageTracker;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.ChatConversation;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.util.AppUtils;
import me.belrora.yoc.support.util.Binder;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.view.dialog.ConfirmDialogs;
import me.belrora.yoc.support.view.dialog.bottom.ContactSelectDialog;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * A fragment representing a list of Items.
 */

public class EmailMessageListFragment extends BaseFragment {

    /**
     * Saved-state key for the compose draft id; onActivityCreated reads it back only when
     * restoring, so a recreated fragment resumes the same draft.
     */
    public static final String DRAFT_MESSAGE_ID = "draftMessageId";

    /**
     * Argument key for single-message mode, used only when no conversation id is present.
     */
    private static final String MESSAGE_ID = "messageId";

    /**
     * Argument key for the conversation id; a missing value is read as -1, and -1 is what the rest
     * of the fragment treats as single-message mode.
     */
    private static final String CONVERSATION_ID = "conversationId";

    private static final String SUBJECT = "subject";

    /**
     * Argument keys for the document and image ids preselected in the reply; only
     * newInstanceWithAttachments sets them, so otherwise the reply receives null for both.
     */
    private static final String EXTRA_DOCUMENT_LIST = "EXTRA_DOCUMENT_LIST";

    private static final String EXTRA_IMAGE_LIST = "EXTRA_IMAGE_LIST";

    /**
     * Preference flag; once it is true, the start-chat guide popup is never shown again.
     */
    private static final String START_CHAT_GUIDE_SHOWED = "startChatGuideShowed";

    /**
     * Request codes told apart in onActivityResult; the attachment branch there uses the literal
     * 100, so neither constant may take that value.
     */
    private static final int REQUEST_SELECT_CHANNEL = 22;

    private static final int REQUEST_SELECT_CONTACTS = 1024;


    /**
     * Lives in the list header inflated in onCreateView, not in the bound layout, so ButterKnife
     * does not set it.
     */
    private TextView subjectView;

    /**
     * List adapter; null until onActivityCreated, and it stays null if the arguments carry neither
     * id.
     */
    private MessageAdapter presenter;
    /**
     * Created in bindPresenter; onSaveInstanceState and onStop dereference it without a null
     * check.
     */
    private ComposeViewModel replyPresenter;
    /**
     * Set only when the guide popup was actually shown; it is dismissed on a chat tap and in
     * onDestroyView.
     */
    private PopupWindow guidePopup;

    /**
     * Assigned by the generated ViewBinder during onCreateView, which is why these fields are not
     * private.
     */
    @Bind(R.id.listView)
    ListView _listView;

    @Bind(R.id.replyView)
    ReplyView _replyView;


    /**
     * Holds the subscriptions added in this class; onDestroyView clears it.
     */
    private final Binder subscriptions = Binder.create();

    /**
     * Emits when the send button is tapped; observeSendTaps exposes it, and its subscriber calls
     * refreshDraft.
     */
    private MutableValue<Boolean> sendSubject = new MutableValue<>();
    /**
     * Emits true on each tap of the attachment button, before the storage permission is asked for.
     */
    private MutableValue<Boolean> fileSubject = new MutableValue<>();
    /**
     * Emits true when the user starts a touch scroll on the list; the subscriber in bindPresenter
     * hides the keyboard.
     */
    private MutableValue<Boolean> scrollSubject = new MutableValue<>();

    /**
     * Resolved once, at construction; the toChat branch looks the account up again into a local of
     * the same name.
     */
    private Account account = AccountService.getInstance().getAccount();
    private DaoSession dbHelper = DatabaseManager.INSTANCE.getDaoSession();
    /**
     * Handed to ContactSelectDialog when forwarding messages to a channel.
     */
    private ContactProvider contactService = ModuleRegistry.getContactModule().getContactProvider();
    /**
     * Replaced on every channel result in sendMessagesToChannel and used by that send.
     */
    private ChatMessageService sender = null;
    /**
     * Filled by onMessageClicked, which first drops any earlier selection, and emptied when a
     * channel send completes; on a send error the entries stay until the next click.
     */
    private List<Message> selectedMessages = new ArrayList<>();

    /**
     * Conversation mode: the list shows every message of the conversation.
     */
    public static EmailMessageListFragment newInstanceForConversation(long conversationId, String subject) {
        Bundle arguments = new Bundle();
        arguments.putLong(CONVERSATION_ID, conversationId);
        arguments.putString(SUBJECT, subject);
        EmailMessageListFragment fragment = new EmailMessageListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Message mode: no conversation id is stored, so it reads as -1 and onActivityCreated falls
     * through to the message id.
     */
    public static EmailMessageListFragment newInstanceForMessage(String messageId, String subject) {
        Bundle arguments = new Bundle();
        arguments.putString(MESSAGE_ID, messageId);
        arguments.putString(SUBJECT, subject);
        EmailMessageListFragment fragment = new EmailMessageListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Conversation mode that also preselects the document and image ids of the given message in
     * the reply; the message must be non-null.
     */
    public static EmailMessageListFragment newInstanceWithAttachments(long conversationId, String subject, Message conversation){
        Bundle arguments = new Bundle();
        arguments.putLong(CONVERSATION_ID, conversationId);
        arguments.putString(SUBJECT, subject);
        arguments.putSerializable(EXTRA_DOCUMENT_LIST, conversation.getDocumentIds());
        arguments.putSerializable(EXTRA_IMAGE_LIST, conversation.getImageIds());
        EmailMessageListFragment fragment = new EmailMessageListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public Observable<Boolean> observeSendTaps() {
        return sendSubject.observe();
    }

    public Observable<Boolean> observeFileTaps() {
        return fileSubject.observe();
    }

    /**
     * Exposes the same stream that bindPresenter subscribes to for hiding the keyboard.
     */
    public Observable<Boolean> getScrollEvents(){
        return scrollSubject.observe();
    }

    public void setReplyVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the reply bar keeps its space in the layout.
        _replyView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public ReplyView getReplyView() {
        return _replyView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register to receive message events.
        EventBus.getDefault().register(this);
    }

    /**
     * Stores the draft id so that bindPresenter can restore it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DRAFT_MESSAGE_ID, replyPresenter.getDraftId());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);
    }

    /**
     * In message mode the star item is removed. In conversation mode its icon shows whether the
     * header from updateHeaderCount is archived. The attachment entry is removed whenever the
     * adapter reports no attachments.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (presenter.getMessageId() != null) {
            menu.removeItem(R.id.star);
        } else {
            if (presenter.updateHeaderCount().isArchivedTrue()) {
                menu.findItem(R.id.star).setIcon(R.drawable.detail_icon_navbar_star_press);
            } else {
                menu.findItem(R.id.star).setIcon(R.drawable.detail_icon_navbar_star_normal);
            }
        }

        if (!presenter.hasAttachments()) {
            menu.removeItem(R.id.attachment_list);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.star:
                // invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the star icon
                // reflects the change that was just saved.
                presenter.saveConversation();
                getActivity().invalidateOptionsMenu();
                return true;
            case R.id.attachment_list:
                // A conversation id of -1 means message mode, so the documents list is opened for
                // the single message.
                if (presenter.getConversationId() == -1) {
                    ConversationDocumentsListActivity.startForMessage(presenter.getMessageId(), getContext());
                } else {
                    ConversationDocumentsListActivity.startForConversation(presenter.getConversationId(), getContext());
                }
                return true;
            case R.id.delete:
                // In message mode the dialog has an empty title and a per-message text; in
                // conversation mode both refer to the whole conversation.
                String title = presenter.getMessageId() != null ? "" : getString(R.string.delete_conversation);
                String message = presenter.getMessageId() != null ? getString(R.string.delete_message) : getString(R.string.delete_conversation_message);
                // The confirm subscription is kept in subscriptions, and nothing is deleted unless
                // the user confirms.
                subscriptions.add(ConfirmDialogs.showConfirm(getContext(), title, message).subscribe(confirmed -> {
                    if (confirmed) {
                        Map<String, String> map = new HashMap<>();
                        map.put("type", AnalyticsEvents.InviteKeys.detail_all.toString());
                        AnalyticsEvents.deleteMessage.track(map);
                        presenter.deleteMessages();
                    }
                }));
                return true;

            case R.id.toChat:
                // Tapping the chat item sets the guide flag for good and closes the popup if it is
                // showing.
                if (guidePopup != null) {
                    Services.getPreferencesManager().getAppPreferences().putBoolean2(START_CHAT_GUIDE_SHOWED, true);
                    guidePopup.dismiss();
                }
                Account account = AccountService.getInstance().getAccount();
                ArrayList<String> possibleToContact = new ArrayList<>();

                // Collects every participant email except the user's own. Example: contacts A, B
                // and the user give [A, B], which opens the picker; A and the user give [A], which
                // creates the chat at once; with only the user, an empty list is passed to
                // createConversation.
                for (Contact contact : presenter.getContacts()) {
                    if (!account.isMyself(contact.getEmail())) {
                        possibleToContact.add(contact.getEmail());
                    }
                }
                if (possibleToContact.size() > 1) {
                    // Offers every candidate, with all of them preselected; the choice returns
                    // under REQUEST_SELECT_CONTACTS.
                    ContactSelectActivity.start(this, REQUEST_SELECT_CONTACTS, possibleToContact, possibleToContact, new ArrayList<String>());
                } else {
                    createConversation(possibleToContact);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks the chat service for a conversation with the given emails. The loading indicator shows
     * from subscription until completion or error, and the result is handled on the main thread.
     * On success it opens the chat and filters the list by the conversation key; on failure it
     * shows a toast.
     */
    private void createConversation(List<String> paticipants) {
        Observable<ChatConversation> createObservable = ChatService.instance.getConversationService2().createConversation(paticipants);
        createObservable = createObservable.doOnSubscribe(new Action0() {
            @Override
            public void call() {
                UiUtils.setLoadingVisible(EmailMessageListFragment.this.getActivity(), true);
            }
        }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                UiUtils.setLoadingVisible(EmailMessageListFragment.this.getActivity(), false);
            }
        }).observeOn(AndroidSchedulers.mainThread());
        bindSubscribe(createObservable, new Action1<ChatConversation>() {
            @Override
            public void call(ChatConversation chatConversation) {
                openCreatedConversation(chatConversation);
            }

            void openCreatedConversation(ChatConversation createdConversation) {
                String name = createdConversation.getConversationKey();
                // The source is the shown message in message mode, otherwise the last message id
                // of the conversation header.
                String sourceId = EmailMessageListFragment.this.presenter.getMessageId() != null ? EmailMessageListFragment.this.presenter.getMessageId() : EmailMessageListFragment.this.presenter.updateHeaderCount().getLastMessageId();
                ConversationActivity.LAUNCHER.start(EmailMessageListFragment.this.getContext(), name, false, null, sourceId);
                // After the chat is launched, the list is filtered to the new conversation's key.
                EmailMessageListFragment.this.presenter.setFilter(name);

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showCreateError(throwable);
            }

            void showCreateError(Throwable throwable) {
                UiUtils.toast(EmailMessageListFragment.this.getContext(), EmailMessageListFragment.this.getString(R.string.create_conversation_failed));
            }
        });
    }

    /**
     * Called once, from onActivityCreated, with the field itself, so the parameter and
     * this.presenter refer to the same adapter. The draft id is null unless the fragment is being
     * restored.
     */
    private void bindPresenter(final MessageAdapter presenter, String draftMessageId) {
        this.replyPresenter = new ComposeViewModel(getContext(), ModuleRegistry.getMessageModule().getMessageService(), ModuleRegistry.getMessageModule().getSyncService(), ModuleRegistry.getDocumentModule().getDocumentService(), ModuleRegistry.getMessageModule().getAttachmentService(), AccountService.getInstance().getAccount(), draftMessageId);
        // A pending message loaded by the adapter becomes the draft: its key becomes the draft id,
        // its body and attachments go into the compose model, and the body goes into the edit
        // text.
        subscriptions.add(this.presenter.observePending().subscribe(new Action1<Message>() {
            @Override
            public void call(Message message3) {
                onPendingLoaded(message3);
            }

            void onPendingLoaded(final Message msg) {
                EmailMessageListFragment.this.replyPresenter.setDraftId(msg.getKey());
                EmailMessageListFragment.this.replyPresenter.updateKeyFromMessages(msg.readPlainBody(), msg.getAttachmentList());
                // Setting the text also goes through the textChanges subscription below, so the
                // model's query is updated too.
                EmailMessageListFragment.this._replyView.getReplyEditText().setText(msg.readPlainBody());
            }
        }));

        // Whenever the model emits a draft, the adapter selects that message in the list.
        subscriptions.add(replyPresenter.observeDraft().subscribe(new Action1<Message>() {
            @Override
            public void call(Message message3) {
                onDraftSelected(message3);
            }

            void onDraftSelected(Message item) {
                EmailMessageListFragment.this.presenter.selectMessage(item);
            }
        }));

        // The recipient select button is wanted only while the reply content is visible and
        // nothing is sendable. Example: VISIBLE with send disabled gives true; VISIBLE with send
        // enabled, or any other visibility, gives false. combineLatest emits only after both
        // streams have emitted.
        subscriptions.add(Observable.combineLatest(replyPresenter.observeReplyVisibility(), replyPresenter.observeSendEnabled(), new Func2<Integer, Boolean, Boolean>() {
            @Override
            public Boolean call(Integer integer, Boolean aBoolean) {
                return combineVisibility(integer, aBoolean);
            }

            Boolean combineVisibility(Integer _visibility, Boolean isSendable) {
                return _visibility == View.VISIBLE && !isSendable;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                updateReplySelect(aBoolean);
            }

            void updateReplySelect(Boolean visible) {
                EmailMessageListFragment.this._replyView.getReplySelectButton().setVisibility(visible ? View.VISIBLE : View.GONE);
                // While the select button shows, the edit text is single-line; otherwise it may
                // wrap.
                EmailMessageListFragment.this._replyView.getReplyEditText().setSingleLine(visible);

                // This reads the stored single-line flag before the next line overwrites it, so
                // the cursor moves to the end only when switching from single-line to multi-line.
                if (!visible && EmailMessageListFragment.this._replyView.getReplyTextIsSingleLine()) {
                    EmailMessageListFragment.this._replyView.getReplyEditText().setSelection(EmailMessageListFragment.this._replyView.getReplyEditText().getText().toString().length()); // set cursor to the end of EditText
                }

                EmailMessageListFragment.this._replyView.setReplyTextIsSingleLine(visible);

                if (!visible) {
                    // In multi-line mode the editor grows to at most four lines.
                    EmailMessageListFragment.this._replyView.getReplyEditText().setMaxLines(4);
                }
            }
        }));

        subscriptions.add(replyPresenter.observeContentVisibility().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer visibility) {
                updateSendVisibility(visibility);
            }

            void updateSendVisibility(int vis) {
                // The emitted Integer is used directly as a View visibility constant.
                EmailMessageListFragment.this._replyView.getReplySendButton().setVisibility(vis);
            }
        }));

        subscriptions.add(replyPresenter.observeToLabel().subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                updateHint(s);
            }

            // Fits the recipient names into the space left for the hint. Example: a layout 900 px
            // wide with a visible 200 px select button leaves 700 px. If either width is 0, as
            // before layout or with the button hidden, the fallback is the screen width minus
            // twice attachment_file_adding_width.
            void updateHint(String userNames) {
                int selectButtonWidth = 0;
                int editWidth = EmailMessageListFragment.this._replyView.getReplyTextLayout().getWidth();
                if (EmailMessageListFragment.this._replyView.getReplySelectButton().getVisibility() == View.VISIBLE) {
                    selectButtonWidth = EmailMessageListFragment.this._replyView.getReplySelectButton().getWidth();
                }
                if (editWidth != 0 && selectButtonWidth != 0) {
                    editWidth = editWidth - selectButtonWidth;
                } else {
                    editWidth = (int) (AppUtils.getScreenWidth(EmailMessageListFragment.this.getContext()) - EmailMessageListFragment.this.getResources().getDimension(R.dimen.attachment_file_adding_width) * 2);
                }
                // The names are ellipsized to that width with the editor's own paint and an empty
                // suffix.
                EmailMessageListFragment.this._replyView.getReplyEditText().setHint(StringUtils.ellipsizeWithSuffix(userNames, editWidth, EmailMessageListFragment.this._replyView.getReplyEditText().getPaint(), ""));
            }
        }));

        subscriptions.add(replyPresenter.observeReplyLabel().subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                updateSelectLabel(s);
            }

            void updateSelectLabel(String label) {
                EmailMessageListFragment.this._replyView.getReplySelectButton().setText(label);
            }
        }));

        // Every change to the edit text goes to setQuery, including the programmatic setText calls
        // in this method.
        subscriptions.add(RxTextView.textChanges(_replyView.getReplyEditText()).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                onTextChanged(charSequence);
            }

            void onTextChanged(CharSequence text) {
                EmailMessageListFragment.this.replyPresenter.setQuery(text.toString());
            }
        }));

        // A second subscriber to the draft stream empties the editor on each draft.
        subscriptions.add(replyPresenter.observeDraft().subscribe(new Action1<Message>() {
            @Override
            public void call(Message message3) {
                clearReplyText(message3);
            }

            void clearReplyText(Message item) {
                EmailMessageListFragment.this._replyView.getReplyEditText().setText(null);
            }

        }));

        // The tap only emits on sendSubject; the reply itself is sent through refreshDraft in the
        // observeSendTaps subscriber.
        _replyView.getReplySendButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.reply.track();
                sendSubject.emit(true);
            }
        });

        // Swapping recipients is handled entirely by the model's listener.
        _replyView.getReplySelectButton().setOnClickListener(replyPresenter.getSwapRecipientsListener());

        // Each new message list is switched to the main thread and used to reload the reply
        // recipients.
        subscriptions.add(presenter.getMessageListSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Message>>() {
            @Override
            public void call(List<Message> items) {
                onMessageListChanged(items);
            }

            void onMessageListChanged(List<Message> items) {
                EmailMessageListFragment.this.replyPresenter.loadReplyRecipients(items);
            }
        }));

        // The model's count is shown as the reply bar's file count through setReplyMode.
        subscriptions.add(replyPresenter.observeCount().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                onCountChanged(integer);
            }

            void onCountChanged(Integer count) {
                EmailMessageListFragment.this.setReplyMode(count);
            }
        }));

        bindSubscribe(observeSendTaps(), new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                onSendTapped(aBoolean);
            }

            void onSendTapped(Boolean aBoolean) {
                EmailMessageListFragment.this.refreshDraft();
            }
        });

        // Starting a touch scroll hides the keyboard from whatever view has focus.
        bindSubscribe(scrollSubject.observe(), new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                onScrollStarted(aBoolean);
            }

            void onScrollStarted(Boolean aBoolean) {
                UiUtils.hideKeyboardFromFocus(EmailMessageListFragment.this.getContext());
            }
        });

        _replyView.getReplyFileView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is emitted before the permission result is known, so observers see it
                // even if access is denied.
                fileSubject.emit(true);
                // onActivityResult reads attachment selections under request code 100, the same
                // number passed here for the permission request.
                requestPermission(100, "android.permission.READ_EXTERNAL_STORAGE", new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean granted) {
                        return onStoragePermission(granted);
                    }

                    Unit onStoragePermission(boolean granted) {
                        // The attachment picker opens only when access is granted, with the groups
                        // and contacts already chosen in the model; a denial does nothing.
                        if (granted) {
                            AttachmentActivity.start(EmailMessageListFragment.this, EmailMessageListFragment.this.replyPresenter.getSelectedGroupIds(), EmailMessageListFragment.this.replyPresenter.getSelectedContactIds());
                        }
                        // Null stands in for Unit as the return value of this function.
                        return null;
                    }
                });
            }
        });
    }

    public void setReplyMode(int replyMode) {
        this._replyView.setFileCount(replyMode);
    }

    public void setAttachments(List<Attachment> documents) {
        replyPresenter.onAttachmentsChanged(documents);
    }

    /**
     * Sends the compose content against the current conversation header; the send-tap subscriber
     * calls it.
     */
    public void refreshDraft() {
        replyPresenter.send(presenter.updateHeaderCount());
    }

    /**
     * By EventBus naming, this runs on the posting thread; the method below runs on the main
     * thread.
     */
    public void onEvent(final Events.MessageSentEvent mEvent) {
        presenter.showLoading();
    }

    public void onEventMainThread(Events.PreviewImageDeleteEvent event) {
        presenter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored; only RESULT_OK is acted on.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQUEST_SELECT_CHANNEL:
                    sendMessagesToChannel(data);

                    break;
                case REQUEST_SELECT_CONTACTS:
                    // Emails chosen in the contact picker become the participants of a new chat.
                    ArrayList<String> emails = data.getStringArrayListExtra("selectedEmails");
                    createConversation(emails);
                    break;
                case 100:
                    // Both id lists are read from the nested bundle.
                    ArrayList images = (ArrayList) data.getBundleExtra("ARGS_SELECT_ATTACHMENT_DATA").getSerializable("ARGS_IMAGES_ID");
                    ArrayList documents = (ArrayList) data.getBundleExtra("ARGS_SELECT_ATTACHMENT_DATA").getSerializable("ARGS_DOCUMENTS_ID");
                    // The ids reach the model before the empty check, so choosing nothing still
                    // clears an earlier selection. Analytics is tracked only when at least one id
                    // was selected; for example, 0 images and 0 documents returns before tracking.
                    replyPresenter.setSelectedIds(documents, images);
                    if (images.size() <= 0 && documents.size() <= 0) {
                        return;
                    }
                    AnalyticsEvents.addFilesInDetailReply.track();
                    break;
            }
        }
    }

    /**
     * Resolves the channel from "channel_url" and builds a sender for it, then shows a dialog for
     * the first selected message. On confirmation every selected message is sent to the channel,
     * and all the results are gathered into a single list.
     */
    private void sendMessagesToChannel(Intent data) {
        String channelUrl = data.getStringExtra("channel_url");
        sender = ChatService.instance.messageService(ChatService.instance.getConversationService2().findConversation(channelUrl, false));
        final ContactSelectDialog dialog = new ContactSelectDialog();
        bindSubscribe(dialog.observeSelection(), new Action1<DialogInterface>() {
            @Override
            public void call(DialogInterface dialogInterface) {
                onDialogConfirmed(dialogInterface);
            }

            void onDialogConfirmed(DialogInterface dialogInterface) {
                UiUtils.setLoadingVisible(EmailMessageListFragment.this.getActivity(), true);
                // flatMap may finish the sends in any order; that is harmless because the results
                // are checked only for any false.
                Observable<List<Boolean>> sendObservable = Observable.from(EmailMessageListFragment.this.selectedMessages).flatMap(new Func1<Message, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Message message3) {
                        return sendToChannel(message3);
                    }

                    Observable<Boolean> sendToChannel(Message message) {
                        return EmailMessageListFragment.this.sender.sendEmailMessageOb(message);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).toList().doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        EmailMessageListFragment.this.selectedMessages.clear();
                    }

                });
                // The loading indicator is hidden on either completion or error; on error the
                // dialog shows its failure message.
                Subscription subscription = sendObservable.subscribe(new Subscriber<List<Boolean>>() {
                    @Override
                    public void onCompleted() {
                        UiUtils.setLoadingVisible(EmailMessageListFragment.this.getActivity(), false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        UiUtils.setLoadingVisible(EmailMessageListFragment.this.getActivity(), false);
                        dialog.showError(EmailMessageListFragment.this.getActivity());
                    }

                    @Override
                    public void onNext(List<Boolean> success) {
                        onSendResults(success);
                    }

                    // The result list is treated as a failure if any send returned false. Example:
                    // [true, false] shows the error, while [true, true] shows the success toast.
                    void onSendResults(List<Boolean> results) {
                        boolean hadError = false;

                        for (Boolean success : results) {
                            if (!success) {
                                hadError = true;
                                break;
                            }
                        }

                        if (hadError) {
                            dialog.showError(getActivity());
                        } else {
                            UiUtils.toast(getContext(), R.string.send_success);
                        }
                    }
                });

                EmailMessageListFragment.this.subscriptions.add(subscription);
            }
        });

        // onMessageClicked always leaves exactly one message selected before the channel picker
        // opens, so index 0 is the clicked message.
        dialog.show(getContext(), selectedMessages.get(0), contactService);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_detail, container, false);
        // Binds _listView and _replyView; the header lookup below needs _listView.
        ButterKnife.bind(this, view);

        View headerView = inflater.inflate(R.layout.header_conversation_detail, _listView, false);
        subjectView = (TextView) headerView.findViewById(R.id.text);
        // The header is not selectable and carries no data. It is added here, before attachList in
        // onActivityCreated gives the list its adapter.
        _listView.addHeaderView(headerView, null, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Handler handler = new Handler();

        // After 300 ms, the guide is shown anchored to the chat menu item, but only if the flag is
        // unset, the fragment still has an activity and that view exists; otherwise nothing is
        // shown and the check is not repeated.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Services.getPreferencesManager().getAppPreferences().getBoolean3(START_CHAT_GUIDE_SHOWED, false) && getActivity() != null) {
                    View menuItem = getActivity().findViewById(R.id.toChat);

                    if (menuItem != null) {
                        guidePopup = showPopup(getContext(), getString(R.string.start_the_chat_guide), menuItem,
                                AppUtils.dpToPx(getContext(), -55.0F), AppUtils.dpToPx(getContext(), -7.0F));

                        // Any touch on the popup dismisses it and consumes the event.
                        guidePopup.setTouchInterceptor(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                guidePopup.dismiss();
                                return true;
                            }
                        });
                    }
                }
            }
        }, 300);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables the options menu that onCreateOptionsMenu inflates.
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();

        if (arguments != null) {

            String subject = arguments.getString(SUBJECT);
            // A blank or missing subject is shown as the no_subject string.
            if (StringUtils.isBlank(subject)) {
                subject = getContext().getString(R.string.no_subject);
            }
            subjectView.setText(subject);
            long conversationId = arguments.getLong(CONVERSATION_ID, -1);
            String messageId = arguments.getString(MESSAGE_ID);
            // A conversation id wins over a message id; if neither is present, presenter stays
            // null.
            if (conversationId != -1) {
                presenter = new MessageAdapter(conversationId, getContext(), R.layout.item_message, ModuleRegistry.getMessageModule().getSyncService(), ModuleRegistry.getMessageModule().getMessageService(), ModuleRegistry.getContactModule().getContactProvider(), ModuleRegistry.getDocumentModule().getDocumentService(), AccountService.getInstance().getAccount());
            } else if (messageId != null) {
                presenter = new MessageAdapter(messageId, getContext(), R.layout.item_message, ModuleRegistry.getMessageModule().getSyncService(), ModuleRegistry.getMessageModule().getMessageService(), ModuleRegistry.getContactModule().getContactProvider(), ModuleRegistry.getDocumentModule().getDocumentService(), AccountService.getInstance().getAccount());
            }

            // The screen is left on any emission, whatever its value, when the adapter reports it
            // is empty.
            subscriptions.add(presenter.observeEmpty().subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    onAdapterFinished(aBoolean);
                }

                void onAdapterFinished(Boolean value) {
                    EmailMessageListFragment.this.getActivity().onBackPressed();
                }
            }));
            // The adapter's streams are wired before attachList, and the preselected ids are
            // applied after bindPresenter has created replyPresenter.
            bindPresenter(presenter, savedInstanceState == null ? null : savedInstanceState.getString(DRAFT_MESSAGE_ID));
            presenter.attachList(_listView);
            // These ids are null unless newInstanceWithAttachments supplied them.
            replyPresenter.setSelectedIds((ArrayList) arguments.getSerializable(EXTRA_DOCUMENT_LIST), (ArrayList) arguments.getSerializable(EXTRA_IMAGE_LIST));
        }

        _listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only the start of a finger-driven scroll emits; flings and idle states do not.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        EmailMessageListFragment.this.scrollSubject.emit(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
        bindSubscribe(presenter.observeMessageClicks(), new Action1<Message>() {
            @Override
            public void call(Message item) {
                onMessageClicked(item);
            }

            /// Callback of MessageAdapter message clicks.
            void onMessageClicked(Message msg) {
                // A click replaces any earlier selection with this message alone and opens the
                // channel picker, whose result returns under REQUEST_SELECT_CHANNEL.
                EmailMessageListFragment.this.selectedMessages.clear();
                EmailMessageListFragment.this.selectedMessages.add(msg);
                ConversationSelectActivity.Companion.start(EmailMessageListFragment.this, REQUEST_SELECT_CHANNEL);
            }
        });
        // The adapter's diagnosing flag drives the loading indicator, switched to the main thread
        // first.
        bindSubscribe(presenter.observeDiagnosing().observeOn(AndroidSchedulers.mainThread()), new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                onDiagnosing(aBoolean);
            }

            void onDiagnosing(final Boolean value) {
                UiUtils.setLoadingVisible(EmailMessageListFragment.this.getActivity(), value);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the page time matches visibility.
        PageTracker.ConversationDetail.onPageStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.ConversationDetail.onPageEnd();
    }

    @Override
    public void onStop() {
        // Saves the draft on every stop, passing true in message mode (conversation id -1); this
        // runs before super.onStop.
        replyPresenter.saveDraft(presenter.getConversationId() == -1);
        super.onStop();
    }


    @Override
    public void onDestroyView() {
        // The popup is closed here so it does not outlive the view it is anchored to.
        if (guidePopup != null) {
            guidePopup.dismiss();
        }
        if (presenter != null) {
            presenter.clearAttachmentAdapters();
            // The adapter is detached from the list and the subscriptions are cleared before
            // super, so no callback touches the views after they are released.
            presenter.detachList(_listView);
        }
        subscriptions.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
