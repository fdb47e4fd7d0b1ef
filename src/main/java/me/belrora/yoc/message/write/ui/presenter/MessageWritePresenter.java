/*
 * Holds the state of a message being written and turns it into either a saved draft or a sent
 * message. Subject, body, recipients, group ids and contact ids live in MutableValue holders that
 * views can observe. setDraft loads them and records a hash snapshot, and saveDraft compares
 * against that snapshot to decide whether anything changed. send checks for content, then either
 * builds a message through the message provider and outbox and publishes it on messageEvents, or
 * emits on sendTriggers. setDraft is expected first, since it sets the parent message, message
 * type, draft id and sender email that later calls read.
 */
package me.belrora.yoc.message.write.ui.presenter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.message.attachment.AttachmentService;
import me.belrora.yoc.message.attachment.ConversationProvider;
import me.belrora.yoc.message.attachment.MessageProvider;
import me.belrora.yoc.message.attachment.MessageUtils;
import me.belrora.yoc.message.write.recipient.RecipientManager;
import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.util.StringUtils;

import rx.Observable;
import rx.subjects.PublishSubject;

public class MessageWritePresenter {

    /**
     * Upper bound on the length of a subject derived from the body when the subject was left
     * blank.
     */
    private static final int MAX_SUBJECT_LENGTH = 30;

    private MutableValue<String> subject = new MutableValue<>(" ");
    private MutableValue<String> body = new MutableValue<>(" ");
    private MutableValue<List<Contact>> recipients = new MutableValue<>();
    private PublishSubject<Message> messageEvents = PublishSubject.create();
    private PublishSubject<SendEvent> sendEvents = PublishSubject.create();
    private PublishSubject<Void> sendTriggers = PublishSubject.create();
    private MutableValue<List<Long>> contactIds = new MutableValue<>();
    private MutableValue<List<Long>> groupIds = new MutableValue<>();
    /**
     * Parent message looked up by id in setDraft. It supplies the quoted message key, the
     * attachments copied into a sent message, and the message passed to createMessage.
     */
    private Message draftMessage = null;
    private String signature = "";

    /**
     * Hash of the draft state taken at the end of setDraft; saveDraft compares the current state
     * against it.
     */
    private String lastSnapshot = "";
    private String sourceEmail = "";
    /**
     * Stays -1 until setDraft. The value 3 turns on parent-document loading in setDraft, clears
     * the flag of the send event, and is passed as true to createMessage.
     */
    private int messageType = -1;
    private String draftId;

    private Context context;
    private final MessageProvider messageManager;
    private final AttachmentService draftStore;
    private final ConversationProvider outbox;
    private final RecipientManager recipientManager;
    private final ContactProvider contactResolver;
    private final DocumentProvider documentStore;

    public MessageWritePresenter(Context context, MessageProvider messageManager, AttachmentService draftStore,
                                 ConversationProvider outbox, RecipientManager recipientManager, ContactProvider contactResolver,
                                 DocumentProvider documentStore) {
        this.context = context;
        this.messageManager = messageManager;
        this.draftStore = draftStore;
        this.outbox = outbox;
        this.recipientManager = recipientManager;
        this.contactResolver = contactResolver;
        this.documentStore = documentStore;

    }

    public Observable<List<Long>> observeContactIds() {
        return contactIds.observe();
    }

    public Observable<List<Long>> observeGroupIds() {
        return groupIds.observe();
    }

    public List<Long> getContactIds() {
        return contactIds.getValue();
    }

    public List<Long> getGroupIds() {
        return groupIds.getValue();
    }

    public Observable<String> observeSubject() {
        return subject.observe();
    }

    public String getSubject() {
        return subject.getValue();
    }

    public Observable<String> observeBody() {
        return body.observe();
    }

    public PublishSubject<SendEvent> getSendEvents() {
        return sendEvents;
    }

    public void setSourceEmail(String sourceEmail) {
        this.sourceEmail = sourceEmail;
    }

    public void setDraft(String subject, String body, List<String> recipients, String parentMessageId,
                         String signature, String draftId, List<Long> groupIds, List<Long> contactIds, int messageType, boolean dualPane) {
        List<Long> mutateGroupIds = new ArrayList();
        List<Long> mutateContactIds = new ArrayList();
        this.subject.emit(subject);
        this.body.emit(body);
        List<Contact> newRecipients = contactResolver.getContactsByEmails(recipients);
        this.recipients.storeValue(newRecipients);
        draftMessage = messageManager.findByMessageId(parentMessageId);
        this.signature = signature;
        this.messageType = messageType;

        // The parent's document ids are put ahead of the given group ids only outside dual-pane
        // mode, with type 3 and a parent found.
        if (!dualPane && messageType == 3 && draftMessage != null) {
            List<Long> docIds = documentStore.findIdsByMessageId(parentMessageId);
            // Fallback when no ids are recorded for the parent: the documents imported for the
            // attachments of a parent that has any.
            if (CollectionUtils.isEmpty(docIds)) {
                Message parentMessage = messageManager.loadMessage(parentMessageId);
                if (parentMessage.hasAttachments()) {
                    docIds = documentStore.importedIds(parentMessage.getAttachmentList());
                }
            }
            mutateGroupIds.addAll(docIds);
        }

        mutateGroupIds.addAll(groupIds);
        mutateContactIds.addAll(contactIds);
        this.groupIds.storeValue(mutateGroupIds);
        this.contactIds.storeValue(mutateContactIds);
        this.draftId = draftId;

        // The snapshot uses the merged id lists just stored, so a saveDraft with no edits after
        // this point finds an equal hash and writes nothing.
        lastSnapshot = MessageUtils.buildHashKey(subject, body, newRecipients, mutateGroupIds, mutateContactIds);

        // The event's flag is true for every message type except 3.
        enqueueEvent(draftMessage, messageType != 3);
        // Overwrites any earlier setSourceEmail with the account's first source email; an empty
        // account list makes get(0) throw.
        setSourceEmail(AccountService.getInstance()
                .getSourceEmailList().get(0));
    }

    private void enqueueEvent(Message draftMessage, boolean isDetachable) {
        sendEvents.onNext(new SendEvent(draftMessage, isDetachable));
    }

    /**
     * Writes a new draft only when the hash of subject, body, recipients and ids differs from
     * lastSnapshot; otherwise it only refreshes an existing draft through touchMessage.
     * lastSnapshot is not updated here, so every later call compares against the setDraft state
     * again. When nothing changed and no draft id exists, the id is returned as setDraft left it.
     */
    public String saveDraft() {
        if (!MessageUtils.buildHashKey(subject.getValue(), body.getValue(),
                recipients.getValue(), groupIds.getValue(), contactIds.getValue()).equals(lastSnapshot)) {
            // The two boolean flags here are the reverse of those passed in sendMessage.
            List<Attachment> attachments = draftStore.loadAttachments(context,
                    false, groupIds.getValue(), contactIds.getValue(), true);

            Message.MessageBuilder builder = new Message.MessageBuilder(MessageUtils.generateMessageId())
                    .setSubject(subject.getValue())
                    .setExtractedSubject(subject.getValue())
                    .setSnippet(
                            MessageUtils.makePreview(body.getValue(), null))
                    .setState(2)
                    .setAttachments(attachments)
                    .setSenderEmail(sourceEmail)
                    .setSentDate(new Date().getTime())
                    .setSourceId(recipientManager.resolveName(sourceEmail))
                    .setTag(3)
                    .setQuotedMessageId(draftMessage != null ? draftMessage.getKey() : "");
            // The pre-increment numbers recipients from 1, so three contacts get positions 1, 2
            // and 3.
            int index = 0;
            for (Contact contact : recipients.getValue()) {
                builder.addContact(contact.getEmail(), 2, ++index);
            }
            // The provider returns the id to keep; it replaces draftId for the next save and for
            // the removal in sendMessage.
            draftId = messageManager.saveSentMessage(draftId, builder.build(), body.getValue());
        } else if (!StringUtils.isBlank(draftId)) {
            draftId = messageManager.touchMessage(draftId);
        }
        return draftId;
    }

    public Observable<Void> observeSendTriggers() {
        return sendTriggers.asObservable();
    }

    public void setSubject(String subject) {
        this.subject.pushIfChanged(subject);
    }

    public void setBody(String body) {
        this.body.pushIfChanged(body);
    }


    public Observable<Message> observeMessages() {
        return messageEvents.asObservable();
    }

    public void setRecipients(List<String> emailList) {
        this.recipients.emit(contactResolver.getContactsByEmails(emailList));
    }

    public Observable<List<Contact>> observeRecipients() {
        return this.recipients.observe();
    }

    /**
     * Without content or without recipients nothing is built; a null is pushed to sendTriggers so
     * that its subscribers can react.
     */
    public void send() {
        if (hasContent()) {
            sendMessage();
        } else {
            sendTriggers.onNext(null);
        }
    }

    public void sendMessage() {
        String messageSubject = subject.getValue();
        String messageBody = body.getValue();
        // Example: with a blank subject and a body of 45 characters after collapsing whitespace,
        // the first 30 characters become the subject; a 12-character body is used whole.
        if (StringUtils.isBlank(messageSubject)
                && StringUtils.isNotBlank(messageBody)) {
            String whitespaceRemovedBody = MessageUtils.collapseWhitespace(messageBody);
            messageSubject = whitespaceRemovedBody.substring(0, whitespaceRemovedBody.length() < MAX_SUBJECT_LENGTH ?
                    whitespaceRemovedBody.length() : MAX_SUBJECT_LENGTH);
        }

        // The signature is appended directly after the body, with no separator added here.
        if (StringUtils.isNotBlank(signature)) {
            messageBody = messageBody + signature;
        }
        // Newly loaded attachments come first, followed by a copy of each parent attachment made
        // with the Attachment copy constructor.
        List<Attachment> attachments = new ArrayList();
        attachments.addAll(draftStore.loadAttachments(context, true, groupIds.getValue(), contactIds.getValue(), false));
        if (draftMessage != null) {
            if (CollectionUtils.isNotEmpty(draftMessage.getAttachmentList())) {
                for (Attachment attachment : draftMessage.getAttachmentList()) {
                    attachments.add(new Attachment(attachment));
                }
            }
        }
        // cc and bcc are sent as empty lists, and the last argument is true only for type 3.
        Message message = messageManager.createMessage(messageSubject, messageBody, draftMessage,
                recipientManager.resolveName(sourceEmail), recipients.getValue(), new ArrayList(), new ArrayList(),
                attachments, messageType == 3
        );
        // The draft is removed only after the message has been created, so an exception from
        // createMessage leaves the draft in place.
        if (StringUtils.isNotBlank(this.draftId)) {
            messageManager.removeMessage(this.draftId);
        }
        // The outbox is updated before subscribers of observeMessages receive the message.
        outbox.updateConversations(message, null);
        messageEvents.onNext(message);
    }

    /**
     * Attachments of either kind, a body or a subject count as content; a message without
     * recipients is never sent.
     */
    private boolean hasContent() {
        return (CollectionUtils.isNotEmpty(groupIds.getValue()) || CollectionUtils.isNotEmpty(contactIds.getValue())
                || !StringUtils.isBlank(body.getValue()) || !StringUtils.isBlank(subject.getValue())) &&
                recipients.getValue().size() > 0;
    }

    /**
     * Stores the given lists without touching lastSnapshot, so the next saveDraft counts this as a
     * change.
     */
    public void setTargetIds(List<Long> groupIds, List<Long> contactIds) {
        this.groupIds.storeValue(groupIds);
        this.contactIds.storeValue(contactIds);
    }

    /**
     * Builds a fresh list on each call; getRecipientAddresses returns the same contents.
     */
    public ArrayList<String> getRecipientEmails() {
        ArrayList<String> emails = new ArrayList<>();
        for (Contact contact : recipients.getValue()) {
            emails.add(contact.getEmail());
        }
        return emails;
    }

    public String getBody() {
        return body.getValue();
    }

    public ArrayList<String> getRecipientAddresses() {
        ArrayList<String> emails = new ArrayList<>();
        for (Contact contact : recipients.getValue()) {
            emails.add(contact.getEmail());
        }
        return emails;
    }

    /**
     * Returns an empty string when setDraft found no parent message.
     */
    public String getOriginalMessageId() {
        return draftMessage == null ? "" : draftMessage.getKey();
    }

    public String getSignature() {
        return signature;
    }

    public String getDraftId() {
        return draftId;
    }

    /**
     * Pairs the parent message with the flag computed in setDraft; getDraft returns that flag,
     * which is true for every type other than 3.
     */
    public class SendEvent {

        private Message message;
        private boolean draft;

        public SendEvent(Message message, boolean draft) {
            this.message = message;
            this.draft = draft;
        }

        public Message getMessage() {
            return message;
        }

        public boolean getDraft() {
            return draft;
        }
    }
}
