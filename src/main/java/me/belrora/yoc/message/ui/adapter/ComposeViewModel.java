/*
 * Holds the state of a reply being composed and publishes it to the UI as Rx streams. Content
 * visibility and send-enabled follow the query text and the selected group and contact ids. The To
 * label and reply-bubble label follow the recipient lists that loadReplyRecipients chooses and the
 * click listener swaps. loadReplyRecipients has to run before send, which dereferences the latest
 * message it stores; saveDraft builds nothing until then. send creates a reply through the message
 * store, emits it and resets the input, while saveDraft stores, touches or removes a draft keyed
 * on the current content.
 */
package me.belrora.yoc.message.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.contact.ui.invitation.ContactDisplayNames;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.message.attachment.AttachmentService;
import me.belrora.yoc.message.attachment.ConversationProvider;
import me.belrora.yoc.message.attachment.MessageContactHelper;
import me.belrora.yoc.message.attachment.MessageProvider;
import me.belrora.yoc.message.attachment.MessageUtils;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.Conversation;
import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.util.StringUtils;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The view model holding the state of a reply being composed.
 */
public class ComposeViewModel {

  private final Context context;
  private final MessageProvider messageStore;
  private final ConversationProvider sender;
  private final AttachmentService recipientResolver;
  private final Account account;

  /**
   * Id of the stored draft: replaced by what saveSentMessage returns, then touched or removed by
   * saveDraft.
   */
  private String draftId;

  // Emits each reply created by send().
  private final PublishSubject<Message> draftSubject = PublishSubject.create();

  // This is the list of recipients for the message.
  private List<Contact> replyAllRecipients;
  /**
   * Recipients the reply goes to; send and saveDraft read it, and the swap listener exchanges it
   * with replyRecipients.
   */
  private List<Contact> toRecipients;

  // The set of recipients that will be the recipients if we send the message in "reply" mode.
  private List<Contact> replyRecipients;

  // This contains the visibility for the "reply" bubble
  private final BehaviorSubject<Integer> replyVisibility = BehaviorSubject.create();

  // This contains the visibility of the content, shown once there is text or a selection
  private final BehaviorSubject<Integer> contentVisibility = BehaviorSubject.create();

  // This contains the reply label
  private final BehaviorSubject<String> replyLabel = BehaviorSubject.create();
  private final BehaviorSubject<String> toLabel = BehaviorSubject.create();

  /**
   * Set only by updateState: true once there is query text or a selection.
   */
  private final MutableValue<Boolean> sendEnabled = new MutableValue<>();

  private String query;
  /**
   * setSelectedIds swaps a null or empty argument for a fresh list, so these are never null.
   */
  private ArrayList<Long> selectedGroupIds = new ArrayList<>();
  private ArrayList<Long> selectedContactIds = new ArrayList<>();
  /**
   * Last message passed to loadReplyRecipients; send dereferences it, and saveDraft builds nothing
   * while it is null.
   */
  private Message latestMessage;

  /**
   * A PublishSubject replays nothing, so only subscribers present when setSelectedIds runs see a
   * count, unlike the BehaviorSubjects above.
   */
  private PublishSubject<Integer> countSubject = PublishSubject.create();
  /**
   * Key of the content last handled; saveDraft only touches the draft when the new key matches it.
   */
  private String draftKey = "";


  public ComposeViewModel(Context context,
      MessageProvider messageStore,
      ConversationProvider sender,
      DocumentProvider documents,
      AttachmentService recipientResolver,
      Account account, String draftId) {
    this.context = context;
    this.messageStore = messageStore;
    this.sender = sender;
    this.recipientResolver = recipientResolver;
    this.account = account;
    this.draftId = draftId;
    // Gives content visibility and send-enabled their first values: GONE and false, as nothing is
    // typed or selected yet.
    setQuery("");
  }

  public void onAttachmentsChanged(List<Attachment> attachments) {
    // The list is not read; state is recomputed from the query and the selected ids alone.
    updateState();
  }


  /**
   * Returns the live list, so edits made through it skip updateState and the count.
   */
  public ArrayList<Long> getSelectedGroupIds() {
    return selectedGroupIds;
  }

  public ArrayList<Long> getSelectedContactIds() {
    return selectedContactIds;
  }

  public Observable<Integer> observeCount() {
    return countSubject.asObservable();
  }

  /**
   * Example: groupIds [4, 7] with null contactIds stores [4, 7] and a new empty list, then emits a
   * count of 2.
   */
  public void setSelectedIds(ArrayList<Long> groupIds, ArrayList<Long> contactIds) {
    if (CollectionUtils.isEmpty(groupIds)) {
      groupIds = new ArrayList<>();
    }
    if (CollectionUtils.isEmpty(contactIds)) {
      contactIds = new ArrayList<>();
    }
    selectedGroupIds = groupIds;
    selectedContactIds = contactIds;
    countSubject.onNext(selectedGroupIds.size() + selectedContactIds.size());

    updateState();
  }

  /**
   * An empty query with one selected contact gives VISIBLE and true; only no text and no selection
   * at all hides the content and disables sending.
   */
  private void updateState() {
    if (StringUtils.isBlank(query)
        && CollectionUtils.isEmpty(selectedContactIds)
        && CollectionUtils.isEmpty(selectedGroupIds)
        ) {
      contentVisibility.onNext(View.GONE);
      sendEnabled.emit(false);
    } else {
      contentVisibility.onNext(View.VISIBLE);
      sendEnabled.emit(true);
    }
  }

  public void setQuery(String newQuery) {
    query = newQuery;
    updateState();
  }

  /**
   * An empty list or a null last element leaves all recipients and labels unchanged.
   */
  public void loadReplyRecipients(List<Message> messages) {
    int size = messages.size();
    if (size > 0) {
      latestMessage = messages.get(size - 1);
      if (latestMessage != null) {
        replyAllRecipients = MessageContactHelper.getRecipients(latestMessage,
            MessageContactHelper.ReplyMode.REPLY_ALL);
        List<Contact> replyRecipients = MessageContactHelper.getRecipients(latestMessage,
            MessageContactHelper.ReplyMode.REPLY);

        // Replyable messages put the REPLY recipients in the bubble and REPLY_ALL in To; otherwise
        // the two are swapped.
        boolean replyable = MessageContactHelper.isReplyable(latestMessage);

        updateReplyRecipients(replyable ? replyRecipients : replyAllRecipients);
        updateToRecipients(replyable ? replyAllRecipients : replyRecipients);
      }
    }

  }

  public View.OnClickListener getSwapRecipientsListener() {
    return new View.OnClickListener() {

      @Override
      public void onClick(@NonNull View v) {
        // Keeps the old To list, since updateToRecipients overwrites toRecipients before the
        // bubble receives it.
        List<Contact> temporary = toRecipients;
        updateToRecipients(replyRecipients);
        updateReplyRecipients(temporary);
      }
    };
  }


  public Observable<String> observeToLabel() {
    return toLabel.asObservable();
  }

  public Observable<Message> observeDraft() {
    return draftSubject.asObservable();
  }

  public Observable<Integer> observeReplyVisibility() {
    return replyVisibility.asObservable();
  }

  public Observable<Boolean> observeSendEnabled() {
    return sendEnabled.observe();
  }

  public Observable<Integer> observeContentVisibility() {
    return contentVisibility.asObservable();
  }

  public Observable<String> observeReplyLabel() {
    return replyLabel.asObservable();
  }


  /**
   * Needs loadReplyRecipients to have stored a latest message, which is dereferenced below.
   */
  public void send(Conversation conversation) {
    List<Attachment> newAttachments = recipientResolver.loadAttachments(
        context,
        true,
        selectedGroupIds,
        selectedContactIds,
        false
    );
    // Flagged attachments of the latest message are appended in place to the freshly loaded list.
    List<Attachment> oldAttachments = latestMessage.getAttachmentList();
    if(CollectionUtils.isNotEmpty(oldAttachments)) {
      for(Attachment oldAttachment:oldAttachments) {
        // Only earlier inline attachments are carried into the reply.
        if(oldAttachment.isFlagged())
          newAttachments.add(oldAttachment);
      }
    }

    Message reply = messageStore.createReply(latestMessage, query, toRecipients, newAttachments);
    sender.updateConversations(reply, conversation);
    draftSubject.onNext(reply);
    // Resetting text and selection emits a count of 0, hides the content and disables sending,
    // ready for the next reply.
    setQuery("");
    setSelectedIds((ArrayList) null, (ArrayList) null);

  }

  private void updateToRecipients(List<Contact> recipients) {
    toRecipients = recipients;
    toLabel.onNext(context.getString(R.string.re_to, joinDisplayNames(recipients)));
  }

  private void updateReplyRecipients(List<Contact> recipients) {
    replyRecipients = recipients;
    if (replyRecipients.size() == 0) {
      replyVisibility.onNext(View.GONE);
    } else {
      replyVisibility.onNext(View.VISIBLE);
      // Identity check: only the very list stored as replyAllRecipients gets the reply-all label.
      if (replyRecipients == replyAllRecipients) {
        replyLabel.onNext(context.getString(R.string.reply_all));
      } else {
        // Only the first contact is named; for [A, B] the label names A.
        replyLabel.onNext(
            context.getString(R.string.reply_to, displayName(replyRecipients.get(0))));
      }
    }
  }

  /**
   * Example: [A, B, C] yields "A, B, C"; an empty list yields an empty string.
   */
  private String joinDisplayNames(List<Contact> contacts) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < contacts.size(); i++) {
      result.append(displayName(contacts.get(i)));
      if (i != contacts.size() - 1) {
        result.append(", ");
      }
    }
    return result.toString();

  }

  /**
   * The account's own address shows as the me string instead of the contact's name.
   */
  private String displayName(Contact contact) {
    return account.isMyself(contact.getEmail())
        ? context.getString(R.string.me)
        : ContactDisplayNames.getDisplayName(contact);
  }

  public void saveDraft(boolean temp) {
    String newKey = buildIdKey(query, selectedGroupIds, selectedContactIds);
    if (newKey.equals(draftKey)) {
      if (!StringUtils.isBlank(draftId))
        messageStore.touchMessage(draftId);
      return;
    }

    draftKey = newKey;
    // Content cleared to nothing removes the stored draft instead of saving an empty one.
    if (StringUtils.isBlank(newKey) && !StringUtils.isBlank(draftId)) {
      messageStore.removeMessage(draftId);
      return;
    }

    if (latestMessage != null) {
      int sequenceNumber = 0;
      // The sender address is the auth name of the source the latest message came from.
      String accountNumber = account.getSourceById(latestMessage.getSourceId()).getAuth().getName();
      List<Attachment> attachments = recipientResolver.loadAttachments(
          context, false, selectedGroupIds, selectedContactIds, true
      );

      Message.MessageBuilder builder = new Message.MessageBuilder(MessageUtils.generateMessageId())
          .setSubject("")
          .setSnippet(MessageUtils.makePreview(query, null))
          .setState(2)
          .setReferencedMessage(latestMessage)
          .setSenderEmail(accountNumber)
          .setSentDate(new Date().getTime())
          .setSourceId(latestMessage.getSourceId())
          .setAttachments(attachments)
          .setTag(3);

      // Non-temp drafts take the reply prefix plus the latest subject, and its extracted subject,
      // and are pushed into conversations after saving.
      if (!temp) {
        builder = builder.setSubject(latestMessage.getSubject())
            .setSubject(context.getString(R.string.message_write_reply_prefix_text)  + latestMessage.getSubject())
            .setExtractedSubject(latestMessage.getExtractedSubject());
      }

      // Pre-increment numbers the recipients 1, 2, 3 in To order.
      for (Contact to : toRecipients) {
        builder.addContact(to.getEmail(), 2, ++sequenceNumber);
      }
      Message draft = builder.build();
      // The previous draftId goes to the store, and the returned id is kept for later touches or
      // removal.
      draftId = messageStore.saveSentMessage(draftId, draft, query);
      if (!temp) {
        sender.updateConversations(draft, null);
      }
    }
  }

  /**
   * Sets a baseline key for content already stored, so the next saveDraft with the same text and
   * ids only touches the draft.
   */
  public void updateKeyFromIds(String query, List<Long> companies, List<Long> recipientIds) {
    draftKey = buildIdKey(query, companies, recipientIds);
  }

  public void updateKeyFromMessages(String query, List<Attachment> attachments) {
    draftKey = buildMessageKey(query, attachments);
  }

  /**
   * No text and no ids give an empty key, which saveDraft treats as cleared content.
   */
  private String buildIdKey(String query, List<Long> groupIds, List<Long> contactIds) {
    if (StringUtils.isBlank(query) && CollectionUtils.isEmpty(groupIds)
        && CollectionUtils.isEmpty(contactIds)) return "";
    return MessageUtils.buildHashKey(null, query, null, groupIds, contactIds);
  }
  private String buildMessageKey(String query, List<Attachment> attachments) {
    if (StringUtils.isBlank(query) && CollectionUtils.isEmpty(attachments))  return "";
    return MessageUtils.buildKeyFromMessages(null, query, null, attachments);
  }

  public String getDraftId() {
    return draftId;
  }

  public void setDraftId(String draftId) {
    this.draftId = draftId;
  }
}
