/*
 * Backs a message-detail list that shows either every message of one conversation or a single
 * message, depending on which constructor is used. showLoading fills the list from the
 * repositories, decides which rows start expanded and pushes the result to subscribers. bindHolder
 * then wires each row's clicks and status streams, and bindDetails and bindSnippet draw expanded
 * or collapsed content. Row actions such as delete, resend, reply, forward and diagnose run
 * through bottom-sheet menus and report back through the subjects observed by the hosting screen.
 * The selectedMessages set and the per-message attachment adapters are shared state that
 * bindHolder, onItemSelected and the delete paths all read and update.
 */
package me.belrora.yoc.message.ui.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.jakewharton.rxbinding.view.RxView;
import com.cocosw.bottomsheet.BottomSheet;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.contact.ui.ContactProfileActivity;
import me.belrora.yoc.contact.ui.invitation.ContactDisplayNames;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.message.attachment.ConversationProvider;
import me.belrora.yoc.message.attachment.MessageContactHelper;
import me.belrora.yoc.message.attachment.MessageProvider;
import me.belrora.yoc.message.ui.view.MessageDetailPopup;
import me.belrora.yoc.message.ui.view.MessageDetailPopup.DetailRow;
import me.belrora.yoc.message.ui.view.MessageItemView;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.Conversation;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.logging.AttachmentLookup;
import me.belrora.yoc.support.util.AppUtils;
import me.belrora.yoc.support.util.Binder;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.util.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class MessageAdapter extends SimpleListViewModel<Message, MessageItemView> {
    /**
     * Messages whose rows are drawn expanded; bindHolder reads it and onItemSelected toggles
     * membership.
     */
    private final Set<Message> selectedMessages = new HashSet<>();
    private final PublishSubject<Message> messageClicks = PublishSubject.create();
    private final PublishSubject<Boolean> emptySubject = PublishSubject.create();
    /**
     * Holds the message showLoading chose to scroll to; as a BehaviorSubject it keeps the latest
     * value for later subscribers.
     */
    private final BehaviorSubject<Message> lastMessageSubject = BehaviorSubject.create();
    /**
     * Emits true when a diagnosis starts and false once it finishes or fails.
     */
    private final PublishSubject<Boolean> diagnosingSubject = PublishSubject.create();
    /**
     * Receives the message that showLoading takes out of the list (see findPreferredMessage);
     * observePending exposes it.
     */
    private MutableValue<Message> pendingQueue = new MutableValue<>();
    private PublishSubject<List<Message>> messageListSubject = PublishSubject.create();
    /**
     * One attachment adapter per message key, kept so that re-binding an expanded row reuses the
     * same adapter.
     */
    private Map<String, AttachmentAdapter> attachmentAdapters = new HashMap<>();

    private final ConversationProvider conversationRepo;
    private final MessageProvider messageRepo;
    private final ContactProvider contactRepo;
    private final DocumentProvider attachmentRepo;
    private final Account account;
    private Conversation conversation;
    private long conversationId;
    private String messageId;
    /**
     * Holds subscriptions that outlive a single row, such as diagnosis; detachList clears them.
     */
    private Binder subscriptions;

    /**
     * Conversation mode: showLoading later loads the conversation with this id and lists all of
     * its messages.
     */
    public MessageAdapter(long conversationId, Context context, int itemLayoutId,
                          ConversationProvider conversationRepo,
                          MessageProvider messageRepo,ContactProvider contactRepo,
                          DocumentProvider attachmentRepo,
                          Account account) {

        super(context, itemLayoutId);
        this.conversationId = conversationId;
        this.conversationRepo = conversationRepo;
        this.messageRepo = messageRepo;
        this.contactRepo = contactRepo;
        this.attachmentRepo = attachmentRepo;
        this.account = account;
        subscriptions = Binder.create();
    }

    /**
     * Single-message mode: conversationId is set to -1 and only the message with this id is
     * listed.
     */
    public MessageAdapter(String messageId, Context context, int itemLayoutId,
                          ConversationProvider conversationRepo,
                          MessageProvider messageRepo, ContactProvider contactRepo,
                          DocumentProvider attachmentRepo, Account account) {

        super(context, itemLayoutId);
        conversationId = -1;
        this.messageId = messageId;
        this.conversationRepo = conversationRepo;
        this.messageRepo = messageRepo;
        this.contactRepo = contactRepo;
        this.attachmentRepo = attachmentRepo;
        this.account = account;
        subscriptions = Binder.create();
    }

    /**
     * Returns the conversation that showLoading loaded; it is null before that and in
     * single-message mode.
     */
    public Conversation updateHeaderCount() {
        return conversation;
    }

    public PublishSubject<List<Message>> getMessageListSubject() {
        return messageListSubject;
    }

    /**
     * Appends the message, scrolls to the last row and makes it the only expanded message before
     * pushing the new list to subscribers.
     */
    public void selectMessage(Message message) {
        addItem(message);
        getListView().setSelection(getCount() - 1);
        selectedMessages.clear();
        selectedMessages.add(message);
        messageListSubject.onNext(getItems());
    }

    /**
     * In single-message mode only that message is deleted, through deleteMessage. Otherwise the
     * conversation and every message it holds are deleted, and observers of observeEmpty are told
     * that the list is now empty.
     */
    public void deleteMessages() {
        if (conversation == null && messageId != null) {
            if (attachmentAdapters.containsKey(messageId)) {
                attachmentAdapters.remove(messageId);
            }
            deleteMessage(messageRepo.loadMessage(messageId));
        } else {
            conversationRepo.delete(conversation);
            List<Message> messages = conversation.getMessages();
            messageRepo.deleteMessages(messages.toArray(new Message[messages.size()]));
            emptySubject.onNext(true);
        }
    }

    public long getConversationId() {
        return conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public Observable<Boolean> observeEmpty() {
        return emptySubject.asObservable();
    }

    public Observable<Boolean> observeDiagnosing() {
        return diagnosingSubject.asObservable();
    }

    /**
     * Unhooks each cached attachment adapter from the list view it is attached to, then forgets
     * them all.
     */
    public void clearAttachmentAdapters() {
        for (Map.Entry<String, AttachmentAdapter> adapter : attachmentAdapters.entrySet()) {
            adapter.getValue().detachList(adapter.getValue().getListView());
        }
        attachmentAdapters.clear();
    }

    /**
     * Returns the first non-null item whose isThirdPriority is true, or null for an empty or null
     * list.
     */
    private Message findPreferredMessage(List<Message> items) {
        if (CollectionUtils.isNotEmpty(items)) {
            for (Message item : items) {
                if (item != null && item.isThirdPriority()) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Loads the items and picks the initial expansion and scroll position. Example: 5 messages
     * with indexes 1 and 3 unread expands both and selects index 1. With none unread, only the
     * last message (index 4) is expanded and selected. The list and the scroll target are then
     * emitted to subscribers.
     */
    @Override
    public void showLoading() {
        super.showLoading();
        List<Message> items;
        if (messageId != null) {
            Message message = messageRepo.loadMessage(messageId);
            items = new ArrayList<>();
            if (message != null) {
                items.add(message);
            }
        } else {
            conversation = conversationRepo.find(conversationId);
            items = conversation.getMessages();
        }
        // A preferred message is taken out of the visible list only if it has a non-blank key; it
        // is then published through pendingQueue.
        Message pending = findPreferredMessage(items);
        if (pending != null && StringUtils.isNotBlank(pending.getKey())) {
            items.remove(pending);
            pendingQueue.storeValue(pending);
        }

        Message scrollTo = null;
        int position = -1;
        if (CollectionUtils.isNotEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                // Every unread message starts expanded, and position keeps the index of the first
                // one.
                if (!items.get(i).isRead()) {
                    selectedMessages.add(items.get(i));
                    if (position == -1) position = i;
                }
            }

            conversationRepo.markAllSeen(new Conversation[]{conversation});

            scrollTo = items.get(items.size() - 1);
            // With no unread message, the newest message is expanded instead.
            if (selectedMessages.isEmpty()) {
                selectedMessages.add(scrollTo);
                position = items.size() - 1;
            }
            lastMessageSubject.onNext(scrollTo);
        }
        setItems(items);
        getListView().setSelection(position);

        messageListSubject.onNext(items);
    }


    @Override
    protected void bindHolder(final Message message,
                              final MessageItemView view, Binder binder) {
        // Passes the message to messageRepo.cacheMessage each time its row is bound.
        messageRepo.cacheMessage(message);
        // Captured once per bind, so the seen-state callback below uses the expansion state from
        // bind time, not a later toggle.
        final boolean isExpanded = selectedMessages.contains(message);
        String displayName = ContactDisplayNames.getDisplayName(message.getSender());
        view.getContactTextView().setText(displayName);
        view.getAvatarView().setTitle(displayName);
        view.getAvatarView().setEmail(message.getSender().getEmail());
        view.getAvatarView().setAvatarUrl(contactRepo.getSmallAvatarUrl(message.getSender()));

        // The row's binder owns these subscriptions, so they end with this binding instead of
        // piling up on a recycled view.
        binder.add(RxView.clicks(view.getAvatarView())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onAvatarClick(aVoid);
                    }

                    public void onAvatarClick(Void aVoid) {
                        // Tapping the avatar opens a profile only when the sender is not flagged
                        // as the user; a null flag counts as not the user.
                        if (!Boolean.TRUE.equals(message.getSender().getIsUser())) {
                            ContactProfileActivity.start(getContext(), message.getSender());
                        }
                    }
                }));
        view.getSentDateTextView().setText(AppUtils.formatDate(getContext(), new Date(message.getSentDate())));
        binder.add(RxView.clicks(view.getMoreLabel())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onMoreLabelClick(aVoid);
                    }
                    // Builds the detail rows: a From row with the sent date, the sender, a To
                    // header with no value, and then each To contact.
                    public void onMoreLabelClick(Void aVoid) {
                        MessageDetailPopup popup = new MessageDetailPopup();
                        List<MessageDetailPopup.DetailRow> rows = new ArrayList<>();
                        rows.add(DetailRow.Factory.create(getContext().getString(R.string.from), AppUtils.formatDate(getContext(), new Date(message.getSentDate()))));
                        rows.add(DetailRow.Factory.create(message.getSender()));
                        rows.add(DetailRow.Factory.create(getContext().getString(R.string.to), null));
                        for (Contact toContact : message.getToContacts()) {
                            rows.add(DetailRow.Factory.create(toContact));
                        }
                        int counter = message.getCcContacts().size();
                        for (int i = 0;i<counter;i++) {
                            // Adds the CC header only before the first CC contact. With 2 CC
                            // contacts the rows are header, cc1, cc2; with none, the loop never
                            // runs and no header is added.
                            if (counter > 0 && i == 0) {
                                rows.add(DetailRow.Factory.create(getContext().getString(R.string.cc), null));
                            }
                            rows.add(DetailRow.Factory.create(message.getCcContacts().get(i)));
                        }
                        popup.show(getContext(), rows);
                    }
                }));
        // Live updates of the sending and failed flags; the two set calls below paint the current
        // state right away, without waiting for the first emission.
        binder.add(message.observeHighPriority().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                onSendingChanged(aBoolean);
            }

            public void onSendingChanged(Boolean aBoolean) {
                view.setSending(aBoolean);
            }
        }));
        binder.add(message.observeSecondPriority().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                onFailedChanged(aBoolean);
            }

            public void onFailedChanged(Boolean aBoolean) {
                view.setFailed(aBoolean);
            }
        }));
        view.setSending(message.isHighPriority());
        view.setFailed(message.isSecondPriority());
        binder.add(RxView.clicks(view.getResendButton()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onResendClick(aVoid);
            }

            public void onResendClick(Void aVoid) {
                showResendMenu(message);
            }
        }));

        bindDetails(message, view, isExpanded);
        // When the seen state changes, an expanded row redraws its body, which by then may have
        // been fetched.
        binder.add(message.observeSeen()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                onExpandedChanged(aBoolean);
            }

            public void onExpandedChanged(Boolean changed) {
                // Emitted once the body fetch has stored the body of this message.
                if (isExpanded) {
                    bindSnippet(message.hasBody(), view, message);
                }
            }
        }));
        binder.add(RxView.clicks(view.getMoreButton()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onMoreButtonClick(aVoid);
            }

            public void onMoreButtonClick(Void aVoid) {
                showMessageMenu(message, view);
            }
        }));
    }

    /**
     * An expanded row shows recipient names, To and CC grids, attachments and the body. A
     * collapsed row shows only the snippet, or a loading text while the body is missing.
     */
    private void bindDetails(final Message message, MessageItemView view, boolean expanded) {
        view.setExpend(expanded);
        if (expanded) {
            view.getSendToTextView().setText(getRecipientNames(message));
            new ContactGridAdapter(getContext(), message.getToContacts()).attachTo(view.getSendToContactGridView());
            new ContactGridAdapter(getContext(), message.getCcContacts()).attachTo(view.getCcContactGridView());

            //attachment
            if (message.hasAttachments()) {
                view.getAttachmentListView().setVisibility(View.VISIBLE);
                AttachmentAdapter adapter;
                // Reuses the adapter cached under the message key, so collapsing and expanding
                // again keeps the same attachment adapter.
                if (attachmentAdapters.containsKey(message.getKey())) {
                    adapter = attachmentAdapters.get(message.getKey());
                } else {
                    adapter = new AttachmentAdapter(getContext(), R.layout.item_attachment, messageRepo, attachmentRepo, message.getAttachmentList());
                    attachmentAdapters.put(message.getKey(), adapter);
                }

                adapter.attachList(view.getAttachmentListView());

                RelativeLayout.LayoutParams listViewLp = (RelativeLayout.LayoutParams) view.getAttachmentListView().getLayoutParams();
                // Gives the list a fixed height of one item per attachment. Example: 3 attachments
                // at an item height of 48 px gives 144 px.
                int height = message.getAttachmentList().size() * getContext().getResources().getDimensionPixelSize(R.dimen.attachment_item_height);
                // Creates wrap-content width params when the view has none, so the height can
                // still be set.
                if (listViewLp == null) {
                    listViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                }
                listViewLp.height = height;

                view.getAttachmentListView().setLayoutParams(listViewLp);
            } else {
                view.getAttachmentListView().setVisibility(View.GONE);
            }

            // Shows the attachment error view, with clickable links, when the stored error text is
            // the winmail.dat marker.
            if ("winmail.dat".equals(message.getErrorMessage())) {
                view.getAttachmentErrorView().setVisibility(View.VISIBLE);
                view.getAttachmentErrorView().setMovementMethod(LinkMovementMethod.getInstance());
            }

            bindSnippet(message.hasBody(), view, message);
        } else if (message.hasBody()) {
            view.getSnippetTextView().setText(getSnippet(message));
        } else {
            view.getSnippetTextView().setText(R.string.loading);
        }
    }

    /**
     * Menu for a message that failed to send: delete removes it everywhere, resend hands it back
     * to messageRepo.sendDraft.
     */
    private void showResendMenu(final Message message) {
        new BottomSheet.Builder(getContext(),R.style.BottomSheet_DialogStyle).sheet(R.menu.sheet_resend)
                .listener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        switch (menuItem.getItemId()) {
                            case R.id.delete:
                                deleteMessage(message);
                                break;
                            case R.id.resend:
                                messageRepo.sendDraft(message);
                                break;
                        }
                        return true;
                    }
                })
                .show();
    }

    private void showMessageMenu(final Message message, final MessageItemView view) {


        // One map shared by every menu action; each branch clears it before adding its own type,
        // so no earlier value is sent.
        final Map<String, String> extras = new HashMap<>();

        // Built rather than shown at once, so the visibility of menu items can be set from the
        // message before it appears.
        BottomSheet bottomSheet = new BottomSheet.Builder(getContext(), R.style.BottomSheet_DialogStyle)
                .sheet(R.menu.sheet_message)
                .listener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.delete:
                                extras.clear();
                                extras.put("type", AnalyticsEvents.InviteKeys.detail_single.toString());
                                AnalyticsEvents.deleteMessage.track(extras);

                                // Unhooks and drops the cached attachment adapter for this message
                                // before deleting it, so the map holds no adapter for a removed
                                // row.
                                if (attachmentAdapters.containsKey(message.getKey())) {
                                    attachmentAdapters.get(message.getKey()).detachList(view.getAttachmentListView());
                                    attachmentAdapters.remove(message.getKey());
                                }
                                deleteMessage(message);
                                break;
                            case R.id.reply:
                                extras.clear();
                                extras.put("type", AnalyticsEvents.InviteKeys.reply.toString());
                                AnalyticsEvents.clickConventionalQuote.track(extras);

                                replyToMessage(message);
                                break;
                            case R.id.reply_all:
                                extras.clear();
                                extras.put("type", AnalyticsEvents.InviteKeys.reply_all.toString());
                                AnalyticsEvents.clickConventionalQuote.track(extras);

                                replyAllToMessage(message);
                                break;
                            case R.id.forward:
                                extras.clear();
                                extras.put("type", AnalyticsEvents.InviteKeys.forward.toString());
                                AnalyticsEvents.clickConventionalQuote.track(extras);

                                forwardMessage(message);
                                break;
                            case R.id.sendToChat:
                                emitClick(message);
                                break;
                            case R.id.diagnose:
                                diagnoseMessage(message);
                                break;
                        }
                        return true;
                    }
                })
                .build();
        // Diagnose is offered only when the message has both a message id and a server uid.
        final boolean canDiagnose = (message.getMessageId() != null && message.getUid() != null);

        bottomSheet.getMenu().findItem(R.id.diagnose).setVisible(canDiagnose);
        bottomSheet.getMenu().findItem(R.id.diagnose).setEnabled(canDiagnose);

        // Reply is offered when MessageContactHelper.isNotMyself accepts the message; reply-all
        // depends on isReplyable.
        boolean canReply = MessageContactHelper.isNotMyself(message);
        bottomSheet.getMenu().findItem(R.id.reply).setVisible(canReply);
        bottomSheet.getMenu().findItem(R.id.reply).setEnabled(canReply);

        boolean canReplyAll = MessageContactHelper.isReplyable(message);
        bottomSheet.getMenu().findItem(R.id.reply_all).setVisible(canReplyAll);
        bottomSheet.getMenu().findItem(R.id.reply_all).setEnabled(canReplyAll);

        bottomSheet.show();
    }

    /**
     * Emits messages that the user chose to send to chat from the message menu.
     */
    public Observable<Message> observeMessageClicks() {
        return messageClicks.asObservable();
    }

    private void emitClick(Message message) {
        messageClicks.onNext(message);
    }

    /**
     * Fetches the message body and passes it to AttachmentLookup.diagnose. The busy flag goes
     * false after each result and also on error, so a failed diagnosis does not leave observers
     * stuck in the busy state. The subscription is held by the adapter-wide binder, not the row's,
     * so it survives row recycling until detachList.
     */
    private void diagnoseMessage(final Message message) {
        diagnosingSubject.onNext(true);

        subscriptions.add(messageRepo.fetchBody(message)
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String s) {
                        return diagnoseBody(s);
                    }

                    public Observable<Boolean> diagnoseBody(String s) {
                        return AttachmentLookup.INSTANCE.diagnose(s);
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        onDiagnosed(aBoolean);
                    }

                    public void onDiagnosed(Boolean aBoolean) {
                        diagnosingSubject.onNext(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onDiagnoseError(throwable);
                    }

                    public void onDiagnoseError(Throwable throwable) {
                        diagnosingSubject.onNext(false);
                    }
                }));
    }

    /**
     * Opens a compose builder with the forward prefix plus the subject and passes the message key
     * through setCc. Reply and reply-all below follow the same pattern, each passing its own
     * integer to send.
     */
    private void forwardMessage(Message message) {
        ModuleRegistry.getMessageModule().getAttachmentWriter().newBuilder(getContext())
                .setSubject(getContext().getString(R.string.message_write_forward_prefix_text)
                        + message.getSubject())
                .setCc(message.getKey())
                .send(3);
    }

    private void replyToMessage(Message message) {
        ModuleRegistry.getMessageModule().getAttachmentWriter().newBuilder(getContext())
                .setSubject(getContext().getString(R.string.message_write_reply_prefix_text)
                        + message.getSubject())
                .setRecipient(message.getSender())
                .setCc(message.getKey())
                .send(1);
    }

    /**
     * Recipients come from MessageContactHelper in REPLY_ALL mode instead of from the sender
     * alone.
     */
    private void replyAllToMessage(Message message) {
        ModuleRegistry.getMessageModule().getAttachmentWriter().newBuilder(getContext())
                .setSubject(getContext().getString(R.string.message_write_reply_prefix_text)
                        + message.getSubject())
                .setRecipients(MessageContactHelper.getRecipients(message, MessageContactHelper.ReplyMode.REPLY_ALL))
                .setCc(message.getKey())
                .send(2);
    }

    /**
     * Callers pass message.hasBody() as the first argument. When it is true, the HTML view is used
     * for unencrypted mail with a non-blank HTML body, then plain text, then the no-snippet text.
     * When it is false, the loading state is shown.
     */
    private void bindSnippet(Boolean expanded, MessageItemView view, Message message) {
        if (expanded) {
            if (!message.isEncrypted()
                    && StringUtils.isNotBlank(message.readHtmlBody())) {
                view.showBodyWebView(message);
            } else if (StringUtils.isNotBlank(message.readPlainBody())) {
                view.showBodyText(message.readPlainBody());
            } else {
                view.showBodyText(getContext().getResources().getString(R.string.no_snippet));
            }
        } else {
            view.showLoading();
        }
    }

    /**
     * Removes the message from storage and from the list, then pushes the new list to subscribers.
     * If the conversation pointed at this message as its last message, it is moved to the last
     * entry of the conversation's message list and saved. An emptied list deletes the
     * conversation, when there is one, and signals observeEmpty.
     */
    private void deleteMessage(Message message) {
        messageRepo.deleteMessages(new Message[]{message});
        removeItem(message);

        messageListSubject.onNext(getItems());

        if (conversation != null &&
                conversation.getLastMessage() == message) {
            List<Message> messages = conversation.getMessages();
            if (messages.size() > 0) {
                conversation.setLastMessage(messages.get(messages.size() - 1));
                conversation.update();
                conversation.notifyChanged();
            }
        }

        if (getItems().size() == 0) {
            if (conversation != null) {
                conversationRepo.delete(conversation);
            }
            emptySubject.onNext(true);
        }
    }

    /**
     * A tap toggles expansion: a selected message collapses and leaves the set, an unselected one
     * expands and joins it, and the row is redrawn.
     */
    @Override
    protected void onItemSelected(Message message, MessageItemView view, int position) {
        boolean expanded = true;
        if (selectedMessages.contains(message)) {
            expanded = false;
            selectedMessages.remove(message);
        } else {
            selectedMessages.add(message);
        }
        bindDetails(message, view, expanded);
    }

    /**
     * Falls back to the no-snippet text when the stored snippet is blank.
     */
    private String getSnippet(Message message) {
        return StringUtils.isBlank(message.getSnippet()) ?
                getContext().getString(R.string.no_snippet) :
                message.getSnippet();
    }

    /**
     * Joins display names from To and then CC, counting each email address only once and keeping
     * first-seen order. Example: To Ann (a@x), CC a@x and Bob (b@x) gives "Ann, Bob".
     */
    private String getRecipientNames(Message message) {
        Map<String, String> contacts = new LinkedHashMap<>();
        for (Contact contact : message.getToContacts()) {
            if (!contacts.containsKey(contact.getEmail())) {
                contacts.put(contact.getEmail(),
                        ContactDisplayNames.getDisplayName(contact));
            }
        }
        for (Contact contact : message.getCcContacts()) {
            if (!contacts.containsKey(contact.getEmail())) {
                contacts.put(contact.getEmail(),
                        ContactDisplayNames.getDisplayName(contact));
            }
        }

        StringBuilder sb = new StringBuilder();
        List<String> names = new ArrayList<>(contacts.values());
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i));
            if (i != names.size() - 1) {
                sb.append(", ");
            }
        }

        return sb.toString();
    }

    public void setFilter(String filter) {
        //ignore
    }

    /**
     * Checks the conversation's last message in conversation mode; otherwise loads the single
     * message, and a missing message counts as having no attachments.
     */
    public boolean hasAttachments() {
        if (conversation != null) {
            return conversation.lastMessageHasAttachments();
        }
        Message message = messageRepo.loadMessage(messageId);
        return message != null && message.hasAttachments();
    }

    public Observable<Message> observePending() {
        return pendingQueue.observe();
    }

    public void saveConversation() {
        conversationRepo.toggleStar(conversation);
    }

    /**
     * Contacts of the whole conversation, or of the single message; an empty list is returned when
     * that message cannot be loaded.
     */
    public List<Contact> getContacts() {
        List<Contact> contacts;
        if (conversation != null) {
            contacts = conversation.getContacts();
        } else {
            Message message = messageRepo.loadMessage(messageId);
            contacts = message != null ?
                    message.getAllContacts() :
                    new ArrayList<>();
        }
        return contacts;
    }

    /**
     * Also ends the adapter-wide subscriptions, such as a running diagnosis, when the list view is
     * released.
     */
    @Override
    public void detachList(AbsListView listView) {
        super.detachList(listView);
        subscriptions.clear();
    }
}
