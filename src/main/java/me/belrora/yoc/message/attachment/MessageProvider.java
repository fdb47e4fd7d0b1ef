/*
 * Keeps one account's mail in the local greenDAO store and in step with its mail servers, through
 * one MailSession per source id held in the mailers map. The inner MessageBuilder turns caller
 * input into a stored Message with contact relations, then sendMessage waits for pending
 * attachment uploads and sends through the source's session, writing state 1, then 2 or 0, back on
 * the row. Incoming mail takes the reverse path: fetchFolderMessages merges a server fetch with
 * re-fetches of failed rows, and saveMessageFromMail stores each result with its contacts, bodies
 * and attachments. Delete, trash and seen calls group messages by source and folder, start the
 * server work as observables and change local rows without waiting for the server. Sessions are
 * rebuilt whenever a source's access token no longer matches the session's, and a builder needs a
 * source id that the account knows before send is called.
 */
package me.belrora.yoc.message.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.db.models.AttachmentDao;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.ContactDao;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.db.models.MessageContact;
import me.belrora.yoc.support.db.models.MessageContactDao;
import me.belrora.yoc.support.db.models.MessageDao;
import me.belrora.yoc.support.db.models.MessageDao.Properties;
import me.belrora.yoc.support.logging.AttachmentLookup;
import me.belrora.yoc.support.mailer.MailAttachment;
import me.belrora.yoc.support.mailer.MailAuthInfo;
import me.belrora.yoc.support.mailer.MailBody;
import me.belrora.yoc.support.mailer.MailMessage;
import me.belrora.yoc.support.mailer.MailSession;
import me.belrora.yoc.support.mailer.Participants;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.util.ExceptionUtils;
import me.belrora.yoc.support.util.FileUtils;
import me.belrora.yoc.support.util.MailSessionFactory;
import me.belrora.yoc.support.util.RxUtils;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.util.rx.EmptySubscriber;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class MessageProvider {
    /**
     * Preference key read by saveMessageFromMail for pop sources; its boolean, true when the key
     * is absent, becomes the seen flag of each newly stored pop message instead of the flag the
     * server reports.
     */
    private static final String POP3_FIRST_LOADED_KEY = "pop3FirstLoaded";
    /**
     * Preference key for a map from source id to the uid of the newest inbox message seen at the
     * end of the last notifying inbox fetch; fetchFolderMessages compares it with the current
     * newest uid to decide whether to refresh push registration.
     */
    private static final String PREF_INBOX_UID_KEY = "pref_message_inbox_uid";

    private final DaoSession daoSession;
    private final Context context;
    private final Account account;
    /**
     * One session per source id, filled by the constructor and addSource, replaced by
     * getOrCreateMailer when the token differs, and removed by removeSource; every server call in
     * this class goes through a session from this map.
     */
    private final Map<String, MailSession> mailers = new HashMap<>();
    /**
     * Emits null each time touchMessage changes a message's date; no other method in this class
     * pushes to it, and observeChanges hands it out read-only.
     */
    private final PublishSubject<Void> changes = PublishSubject.create();
    /**
     * Body fetch queue for this account: cacheMessage and resendPending add to it, removeSource
     * clears its clients for one source and refreshMailers stops it.
     */
    private final MessageBodyFetchService messageCache;
    /**
     * Attachment download queue, fed by saveAttachment and cleared per source in removeSource.
     */
    private final FetchAttachmentService fileStore;
    private final ContactProvider contactFactory;
    /**
     * Holds no list until reloadCache runs, which happens on the first observeMessages call or in
     * saveSentMessage; removeMessage edits the held list only when one is present.
     */
    private MutableValue<List<Message>> messagesCache = new MutableValue<>();

    /**
     * Sessions are made here for the sources known now; if the account has no source list the map
     * starts empty, and getOrCreateMailer or addSource creates sessions later. Both queues share
     * the account's attachment path.
     */
    public MessageProvider(Context context,
            DaoSession daoSession,
            Account account,
            ContactProvider contactFactory) {
        this.account = account;
        this.daoSession = daoSession;
        this.context = context;
        this.contactFactory = contactFactory;

        List<Source> sources = account.getEmailSources();
        if (sources != null) {
            for (Source source : sources) {
                mailers.put(source.getId(), createMailer(context, account, source));
            }
        }

        String accountAttachmentPath = FileUtils.INSTANCE.getAccountAttachmentPath(account);

        messageCache = new MessageBodyFetchService(account, accountAttachmentPath, daoSession);
        fileStore = new FetchAttachmentService(account, accountAttachmentPath);
    }

    /**
     * Each call returns a new builder with empty recipient sets, bound to this provider's account
     * and dao session.
     */
    public MessageBuilder newBuilder() {
        return new MessageBuilder();
    }

    /**
     * A draft skips buildMessage, so its stored plain body and contact relations are sent as they
     * are; isSend stays false on the new builder.
     */
    public void sendDraft(Message draft) {
        MessageBuilder messageBuilder = newBuilder();
        messageBuilder.setDraft(draft).send();
    }

    /**
     * Collects the parts of an outgoing message; send either persists a new Message through
     * buildMessage or takes the draft, then hands it to sendMessage. The recipient sets keep
     * insertion order, which becomes each relation's order number, and a contact added twice to
     * one set is kept once.
     */
    public class MessageBuilder {
        private final Set<Contact> toContacts = new LinkedHashSet<>();
        private final Set<Contact> ccContacts = new LinkedHashSet<>();
        private final Set<Contact> bccContacts = new LinkedHashSet<>();
        private String subject;
        private List<Attachment> attachments;
        private String body;
        private String sourceId;
        private Message inReplyTo;
        private boolean isSend;
        private Message draftMessage;

        public MessageBuilder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public MessageBuilder setAttachments(List<Attachment> attachments) {
            this.attachments = attachments;
            return this;
        }

        public MessageBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public MessageBuilder setSourceId(String sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        public MessageBuilder addTo(Contact contact) {
            toContacts.add(contact);
            return this;
        }

        public MessageBuilder addAllTo(List<Contact> contacts) {
            toContacts.addAll(contacts);
            return this;
        }

        public MessageBuilder addCc(Contact contact) {
            ccContacts.add(contact);
            return this;
        }

        public MessageBuilder addAllCc(List<Contact> contacts) {
            ccContacts.addAll(contacts);
            return this;
        }

        public MessageBuilder addBcc(Contact contact) {
            bccContacts.add(contact);
            return this;
        }

        public MessageBuilder addAllBcc(List<Contact> contacts) {
            bccContacts.addAll(contacts);
            return this;
        }

        /**
         * The Boolean is unboxed into isSend, so passing null throws NullPointerException; the
         * value later reaches sendMessage as its isDraft argument.
         */
        public MessageBuilder setInReplyTo(Message message, Boolean send) {
            inReplyTo = message;
            isSend = send;
            return this;
        }

        /**
         * When a draft is set, send ignores every other field of the builder.
         */
        public MessageBuilder setDraft(Message draft) {
            draftMessage = draft;
            return this;
        }

        /**
         * getSourceById is dereferenced directly, so sourceId must name a source of this account;
         * the row, its body file, the attachment links and the contact relations are all written
         * before send hands the message on.
         */
        private Message buildMessage() {
            Contact from = account.getSourceContact(sourceId);

            Message message = new Message();
            message.setMessageId(MessageUtils.generateMessageId());
            message.setSubject(subject);
            message.setExtractedSubject(StringUtils.stripReplyPrefix(subject));
            message.setSourceId(sourceId);
            message.setSender(from);
            message.setQuotedMessage(inReplyTo);
            // Tag 2 and the source's tag 2 folder are also what sendMessage uses as the outgoing
            // folder, so the stored row and the mail sent agree.
            message.setTag(2);
            message.setFolder(account.getSourceById(sourceId).getFolderByTag(2));
            message.setSnippet(MessageUtils.makePreview(body, null));
            message.setSentDate(new Date().getTime());
            message.setSeen(true);

            // The flag becomes true when at least one attachment is not flagged; if every
            // attachment is flagged, setHasAttachments is not called and the field keeps its
            // default.
            if (CollectionUtils.isNotEmpty(attachments)) {
                for (Attachment attachment : attachments) {
                    if (!attachment.isFlagged()) {
                        message.setHasAttachments(true);
                    }
                    // Each attachment is linked to the message before the single batch update, so
                    // every stored attachment row points at it.
                    attachment.setMessageRecord(message);
                }
                Attachment.updateEntities(daoSession, attachments.toArray(new Attachment[attachments.size()]));
            } else {
                message.setHasAttachments(false);
            }

            Message.save(daoSession, message);
            // The plain body is written to its file after Message.save; sendMessage reads it back
            // through readPlainBody.
            message.savePlainBody(body);

            // The event gets the union of To, Cc and Bcc; a contact placed in both To and Cc
            // appears in it once.
            Set<Contact> contacts = new LinkedHashSet<>();
            contacts.addAll(toContacts);
            contacts.addAll(ccContacts);
            contacts.addAll(bccContacts);
            Events.instance.fireEvent(new Events.ContactsFromEmailEvent(new ArrayList<>(contacts)));

            Set<MessageContact> messageContacts = new LinkedHashSet<>();
            // The sender relation is always MessageContact.ROLE_FROM (1) at position 1; To, Cc and
            // Bcc use types 2, 3 and 4.
            MessageContact contact = new MessageContact();
            contact.setContact(from);
            contact.setMessage(message);
            contact.setRole(1);
            contact.setOrder(1);
            messageContacts.add(contact);

            // Each role is numbered from 1 on its own, e.g. two To contacts and one Cc contact
            // give To orders 1 and 2 and Cc order 1.
            addContactRelations(message, messageContacts, toContacts, 2);
            addContactRelations(message, messageContacts, ccContacts, 3);
            addContactRelations(message, messageContacts, bccContacts, 4);

            // All relations, sender included, are saved in one batch after every role has been
            // added.
            MessageContact.saveAll(
                    daoSession, messageContacts.toArray(new MessageContact[messageContacts.size()]));
            return message;
        }

        /**
         * Returns as soon as the send has been started, while the message is still in state 1; the
         * network work runs inside the subscription that sendMessage makes.
         */
        public Message send() {
            return sendMessage(draftMessage != null ? draftMessage : buildMessage(), isSend);
        }

        /**
         * The order counter restarts at 1 for every call, so order numbers are unique only within
         * one role of one message.
         */
        private void addContactRelations(Message message,
                Set<MessageContact> messageContacts,
                Set<Contact> addressedContacts,
                int type) {
            int count = 0;
            for (Contact addressedContact : addressedContacts) {
                count++;
                MessageContact toContacts = new MessageContact();
                toContacts.setContact(addressedContact);
                toContacts.setMessage(message);
                toContacts.setRole(type);
                toContacts.setOrder(count);
                messageContacts.add(toContacts);
            }
        }

        /**
         * The state moves 1 -> 2 when every send attempt has failed, or 1 -> 0 on completion, each
         * change followed by update and refreshPriority. The HTML body with signature is stored
         * before sending, and that same string becomes the mail body.
         */
        @NonNull
        private Message sendMessage(Message message, boolean isDraft) {
            message.setState(1);
            // createSignature receives the inverse of the flag.
            String bodyWithSignature =
                    MessageUtils.createSignature(message.readPlainBody(), message.getSender().getEmail(),
                            message.getReferencedMessage(), !isDraft);
            message.saveHtmlBody(bodyWithSignature);
            message.update();
            message.refreshPriority();

            MailMessage messageToSend = new MailMessage();
            messageToSend.setMessageId(message.getMessageId());
            messageToSend.setSubject(message.getSubject());
            // The folder comes from the message's own source, not from the builder's sourceId, so
            // a draft is sent through the source it was saved under.
            messageToSend.setFolder(account.getSourceById(message.getSourceId()).getFolderByTag(2));
            messageToSend.setInReplyTo(message.getQuotedMessageId());

            MailBody messageBody = new MailBody();
            messageBody.setHtml(bodyWithSignature);
            messageToSend.setBody(messageBody);

            messageToSend.setFrom(toRecipients(message.getSender()));
            messageToSend.setTo(toRecipientList(message.getToContacts()));
            messageToSend.setCc(toRecipientList(message.getCcContacts()));
            // Bcc recipients are read from the stored role 4 relations rather than from a getter
            // on the message.
            messageToSend.setBcc(toRecipientList(getBccContacts(message)));

            // Defaults to a single true, so a message with no attachments, or none still pending,
            // is sent at once.
            Observable<Boolean> readyObservable = Observable.just(true);
            List<Attachment> attachments = message.getAttachmentList();
            if (CollectionUtils.isNotEmpty(attachments)) {
                List<Observable<Integer>> attachmentProgress = new ArrayList<>();
                for (Attachment attachment : attachments) {
                    // Only attachments not marked seen add a progress stream; with two such
                    // streams at 100 and 40 the combined value is false until the second reaches
                    // 100, and combineLatest emits nothing until every stream has emitted once.
                    if (!attachment.isSeen()) {
                        attachmentProgress.add(attachment.getProgressChanges());
                    }
                }

                if (CollectionUtils.isNotEmpty(attachmentProgress)) {
                    // ready once every pending attachment reports 100 percent
                    Observable<Boolean> attachmentProgressBoolean =
                            Observable.combineLatest(attachmentProgress, new FuncN<Boolean>() {
                                @Override
                                public Boolean call(Object... args) {
                                    for (Object progress : args) {
                                        if (((Integer) progress) < 100) {
                                            return false;
                                        }
                                    }
                                    return true;
                                }
                            });

                    readyObservable = attachmentProgressBoolean;
                }

                // Every attachment is listed in the mail, including seen ones that added no
                // progress stream.
                messageToSend.setAttachments(toMailAttachments(message.getAttachmentList()));
            }

            // Only true values pass to flatMap, so the send begins at the first moment all pending
            // uploads report 100.
            readyObservable.filter(new Func1<Boolean, Boolean>() {
                @Override
                public Boolean call(Boolean aBoolean) {
                    return aBoolean;
                }
            })
                    .flatMap(new Func1<Boolean, Observable<MailMessage>>() {
                        @Override
                        public Observable<MailMessage> call(Boolean ready) {
                            // retry(3) resubscribes up to three more times, four attempts in all;
                            // because doOnError sits after retry it runs once, after the last
                            // failure, to log and store state 2.
                            return getMailerForSource(message.getSourceId())
                                    .sendMessage(messageToSend)
                                    .retry(3)
                                    .doOnError(new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            AppLog.error("MessageProvider",
                                                    throwable.getLocalizedMessage(),
                                                    throwable);
                                            message.setState(2);
                                            message.update();
                                            message.refreshPriority();
                                        }
                                    })
                                    .doOnCompleted(new Action0() {
                                        @Override
                                        public void call() {
                                            Events.instance.fireEvent(
                                                    new Events.EmailAttachmentsReceivedEvent(message.getAttachmentList()));

                                            ModuleRegistry.getContactModule()
                                                    .getContactProvider()
                                                    .recordContactUsage(message.getToContacts());
                                            AppLog.debug("set state sending", "");
                                            message.setState(0);
                                            message.update();
                                            message.refreshPriority();
                                        }
                                    });
                        }
                    })
                    .subscribe(new Action1<MailMessage>() {
                        @Override
                        public void call(MailMessage sentMail) {
                            if(sentMail.hasAttachments()){
                                AnalyticsEvents.sendSuccessWithFiles.track();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });

            return message;
        }

        /**
         * Each attachment maps to one MailAttachment built from uid, flagged flag, folder, size
         * and path, in that constructor order and in list order.
         */
        private List<MailAttachment> toMailAttachments(List<Attachment> attachments) {
            List<MailAttachment> result = new ArrayList<>();

            for (Attachment attachment : attachments) {
                MailAttachment mailAttachment = new MailAttachment(attachment.getUid(), attachment.getFlagged(),
                        attachment.getFolder(), attachment.getSize(), attachment.getPath());
                result.add(mailAttachment);
            }

            return result;
        }

        /**
         * Bcc relations are stored with role 4, after MessageContact's from, to and cc roles.
         */
        private List<Contact> getBccContacts(Message message) {
            List<Contact> contacts = new ArrayList<>();
            // Rows are matched on the message id and role 4 and sorted by order ascending, so the
            // Bcc list keeps the numbering that addContactRelations gave it.
            for (MessageContact relation : MessageContact.queryWithJoins(daoSession)
                    .where(MessageContactDao.Properties.messageId.eq((Object) message.getMessageId()),
                            MessageContactDao.Properties.type.eq(4))
                    .orderAsc(MessageContactDao.Properties.order).list()) {
                contacts.add(relation.getContact());
            }
            return contacts;
        }

        /**
         * Wraps the single sender in a one-element list, the form setFrom takes.
         */
        private List<Participants> toRecipients(Contact contact) {
            List<Participants> recipients = new ArrayList<>();
            recipients.add(new Participants(contact.getEmail(), contact.getName()));
            return recipients;
        }

        /**
         * One Participants per contact in the same order; an empty contact list gives an empty
         * recipient list.
         */
        private List<Participants> toRecipientList(List<Contact> contacts) {
            List<Participants> recipients = new ArrayList<>();
            for (Contact contact : contacts) {
                recipients.add(new Participants(contact.getEmail(), contact.getName()));
            }
            return recipients;
        }
    }

    /**
     * Queues the attachment on the download service; nothing is fetched on the caller's thread.
     */
    public void saveAttachment(Attachment file) {
        fileStore.addTask(file);
    }

    /**
     * Queues the message on the body fetch service, the same path new messages from
     * fetchFolderMessages take.
     */
    public void cacheMessage(Message message) {
        messageCache.addTask(message);
    }

    public void persistMessage(Message message) {
        Message.save(daoSession, message);
    }

    /**
     * The argument is matched against senderEmail despite its name; the query runs on the io
     * scheduler when subscribed and emits one list, newest sentDate first, possibly empty, then
     * completes.
     */
    public Observable<List<Message>> loadMessagesForAccount(String contactId) {
        return Observable.create(new Observable.OnSubscribe<List<Message>>() {
            @Override
            public void call(Subscriber<? super List<Message>> subscriber) {
                List<Message> messages = Message.queryBuilder(daoSession)
                        .where(Properties.senderEmail.eq((Object) contactId))
                        .orderDesc(Properties.sentDate)
                        .list();

                subscriber.onNext(messages);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * A null id returns null without touching the database.
     */
    public Message loadMessage(String messageId) {
        return messageId == null ? null : Message.findById(daoSession, messageId);
    }

    /**
     * findFirstMessage runs on the calling thread when this method is called, because just takes
     * an already computed value; subscribeOn only moves the emission. With no match the observable
     * emits null. First here means newest by sentDate.
     */
    public Observable<Message> loadFirstMessage(final String sourceId, final int tag) {
        return Observable.<Message>just(findFirstMessage(sourceId, tag)).subscribeOn(Schedulers.io());
    }

    /**
     * Same as loadFirstMessage, but the value is the oldest stored message of that source and tag.
     */
    public Observable<Message> loadLastMessage(final String sourceId, final int tag) {
        return Observable.just(findLastMessage(sourceId, tag)).subscribeOn(Schedulers.io());
    }

    /**
     * A null lastMessage asks the server from the start; otherwise the uid list is the ten stored
     * uids of this source and tag in descending order from queryUids, and lastMessage itself only
     * decides between those two cases. This fetch notifies.
     */
    public Observable<Message> loadOlderMessages(final Source source,
            final int tag,
            @Nullable final Message lastMessage,
            int count) {
        return this.fetchMessages(source,
                tag,
                lastMessage == null ? null : queryUids(10, tag, source.getId(), false),
                count,
                true);
    }

    /**
     * Emits local messages first and asks the server only for the shortfall: with limit 20 and 12
     * local rows it emits those 12 and fetches 8 more with notify off; exactly 20 local rows
     * complete the stream with no server call.
     */
    public Observable<Message> loadMessagePage(final Source source,
            final int tag,
            @Nullable final Message lastMessage,
            final int limit) {

        return Observable.create(new Observable.OnSubscribe<Message>() {
            @Override
            public void call(Subscriber<? super Message> subscriber) {

                List<Message> messages;
                // The first page filters on tag, source and a non-null uid with no order clause,
                // so row order is whatever the database returns.
                if (lastMessage == null) {
                    messages =
                            Message.queryBuilder(daoSession)
                                    .where(Properties.tag.eq(tag),
                                            new WhereCondition[]{Properties.sourceId.eq((Object) source.getId()),
                                                    Properties.uid.isNotNull()})
                                    .limit(limit)
                                    .list();
                } else {
                    // Later pages continue from lastMessage through queryMessagesBefore, newest
                    // first.
                    messages = queryMessagesBefore(source.getId(), tag, lastMessage, limit);
                }

                for (Message message : messages) {
                    subscriber.onNext(message);
                }

                if (messages.size() == limit) {
                    subscriber.onCompleted();
                } else {
                    // The page's last message, or lastMessage when the page is empty, decides only
                    // whether a uid list is sent: if both are null the server fetch starts without
                    // one.
                    Message latestMessage = lastMessage;
                    if (messages.size() > 0) {
                        latestMessage = messages.get(messages.size() - 1);
                    }

                    ArrayList<String> uidOfMessageToQueryOlder;
                    if (latestMessage == null) {
                        uidOfMessageToQueryOlder = null;
                    } else {
                        // Here the ten uids are taken in ascending order, unlike the descending
                        // list in loadOlderMessages.
                        uidOfMessageToQueryOlder = queryUids(10, tag, source.getId(), true);
                    }

                    // The caller's subscriber is handed to the server observable, so its messages,
                    // completion or error go straight to the caller after the local ones.
                    fetchMessages(source, tag, uidOfMessageToQueryOlder, limit - messages.size(), false).subscribe(
                            subscriber);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Incoming and outgoing endpoint settings and credentials feed MailAuthInfo, and the login
     * name stands in for the alias when the alias is blank. An AttachmentLookup is passed only for
     * sources whose incoming protocol equals imap ignoring case. The listeners forward session
     * validity changes as sticky events and refreshed tokens as plain events.
     */
    private MailSession createMailer(Context context, Account account, final Source source) {

        MailAuthInfo mailAuthInfo = new MailAuthInfo(source.getEndpoint().getIn().getProtocol(),
                source.getEndpoint().getIn().getHost(),
                source.getEndpoint().getIn().getSecure(),
                source.getEndpoint().getIn().getPort(),
                source.getEndpoint().getOut().getHost(),
                source.getEndpoint().getOut().getPort(),
                source.getEndpoint().getOut().getSecure(),
                source.getAuth().getType(),
                source.getAuth().getName(),
                StringUtils.isNotBlank(source.getAuth().getAlias()) ? source.getAuth().getAlias()
                        : source.getAuth().getName(),
                source.getAuth().getPassword(),
                source.getAuth().getAtoken(),
                false);

        AttachmentLookup attachmentLookup = null;
        if (source.getEndpoint().getIn().getProtocol().equalsIgnoreCase("imap")) {
            attachmentLookup = AttachmentLookup.get(source.name);
        }

        return MailSessionFactory.INSTANCE.create(attachmentLookup,
                mailAuthInfo,
                FileUtils.INSTANCE.getAccountAttachmentPath(account),
                new MailSession.OnSessionInvalidStateChangeListener() {
                    @Override
                    public void onSessionInvalidStateChange(boolean isValid) {
                        Events.instance.fireStickyEvent(
                                new Events.MessageSourceValidStateChangedEvent(source, isValid));
                    }
                },
                new MailSession.OnRefreshTokenListener() {
                    @Override
                    public void onRefreshToken(@org.jetbrains.annotations.NotNull String token) {
                        Events.instance.fireEvent(new Events.RefreshTokenEvent(token));
                    }
                });
    }

    /**
     * Synchronized on the provider, so the server and pending streams merged in
     * fetchFolderMessages cannot interleave the existence check with the insert. The result is
     * non-null only for a newly stored message: error mails, updates to stored messages and stored
     * messages with tag 3 all return null.
     */
    private synchronized Message saveMessageFromMail(
            MailMessage mail, int tag, String sourceId, String folderName) {

        Message receivedMessage = null;

        if (mail.getErrorMessage() != null) {
            AppLog.error("MessageProvider",
                    "uid: " + mail.getUid() + " error: " + mail.getErrorMessage());

            // The error row keeps uid, source, tag and folder and gets state 4, which is what
            // loadPendingMessages selects, so fetchPendingMessages can request its header again
            // later.
            Message message = new Message();
            message.setMessageId(MessageUtils.buildIdHash(mail.getUid(), sourceId, tag));
            message.setUid(mail.getUid());
            message.setSourceId(sourceId);
            message.setTag(tag);
            message.setFolder(folderName);
            message.setErrorMessage(mail.getErrorMessage());
            message.setState(4);

            Message.save(daoSession, message);
        } else {
            Message existingMessage = Message.queryBuilder(daoSession)
                    .where(Properties.messageId.eq((Object) mail.getMessageId()))
                    .unique();

            // messages already moved to trash are not updated
            if (existingMessage == null || existingMessage.getTag() != 3) {
                // A message not stored before starts in state 0; a stored one keeps its state
                // while its other fields are refreshed from the mail.
                boolean unread = existingMessage == null;
                receivedMessage = existingMessage == null ? new Message() : existingMessage;
                receivedMessage.setTag(tag);
                receivedMessage.setSourceId(sourceId);
                receivedMessage.setSubject(mail.getSubject());
                receivedMessage.setMessageId(mail.getMessageId());
                receivedMessage.setSentDate(mail.getSentDate());
                receivedMessage.setFolder(mail.getFolder());
                receivedMessage.setUid(mail.getUid());
                receivedMessage.setQuotedMessageId(mail.getInReplyTo());
                receivedMessage.setSize(mail.getSize());
                receivedMessage.setErrorMessage(mail.getErrorMessage());
                receivedMessage.setQuotedMessageId(mail.getInReplyTo());
                receivedMessage.setState(unread ? 0 : existingMessage.getState());

                Source source = account.getSourceById(sourceId);
                // For pop sources the seen flag comes from the preference, true when unset, rather
                // than from the mail; every other protocol uses the mail's flag.
                if (source.getEndpoint().getIn().getProtocol().equals("pop")) {
                    receivedMessage.setSeen(Services.getPreferencesManager().getAppPreferences().getBoolean3(POP3_FIRST_LOADED_KEY, true));
                } else {
                    receivedMessage.setSeen(mail.getSeen());
                }

                receivedMessage.publishRead();
                if (mail.getSubject() != null) {
                    receivedMessage.setExtractedSubject(StringUtils.stripReplyPrefix(mail.getSubject()));
                }

                Message.save(daoSession, receivedMessage);

                // Contacts, relations, bodies and attachments are written only for messages that
                // had no row before; updates skip straight to returning null.
                if (existingMessage == null) {
                    Contact receivedFromContact = null;
                    Set<Contact> contacts = new LinkedHashSet<>();
                    Set<MessageContact> messageContacts = new LinkedHashSet<>();

                    // Each From participant bumps its contact's from count, a null count counting
                    // as 0 so it becomes 1, and stamps the time; with several From entries the
                    // last one becomes the sender.
                    List<Participants> from = mail.getFrom();
                    if (CollectionUtils.isNotEmpty(from)) {
                        for (Participants participants : from) {
                            receivedFromContact = resolveContact(participants);
                            receivedFromContact.setFromCount(
                                    (receivedFromContact.getFromCount() == null ? 0 : receivedFromContact.getFromCount()) + 1);
                            receivedFromContact.setFromUpdated(new Date().getTime());
                        }
                    }

                    // A mail with no From entries gets an unknown contact as sender.
                    if (receivedFromContact == null) {
                        receivedFromContact = ContactProvider.createUnknownContact(context);
                    }

                    contacts.add(receivedFromContact);

                    // The sender relation is keyed by the sender contact's email with role 1 and
                    // order 1, matching what buildMessage writes for outgoing mail.
                    messageContacts.add(new MessageContact(mail.getMessageId(),
                            receivedFromContact.getEmail(),
                            1,
                            1));

                    // To participants are numbered from 1 in mail order and their to counts
                    // bumped; a mail with no To list instead gets one To relation with the
                    // source's own contact at order 1, and that contact is not added to the event.
                    List<Participants> to = mail.getTo();
                    if (CollectionUtils.isNotEmpty(to)) {
                        int position = 0;
                        for (Participants participant : to) {
                            position++;
                            Contact toContact = resolveContact(participant);
                            toContact.setToCount((toContact.getToCount() == null ? 0 : toContact.getToCount()) + 1);
                            toContact.setToUpdated(new Date().getTime());
                            contacts.add(toContact);

                            MessageContact contact = new MessageContact(mail.getMessageId(),
                                    participant.getEmail(),
                                    2,
                                    position);

                            messageContacts.add(contact);
                        }
                    } else {
                        Contact sourceContact = account.getSourceContact(receivedMessage.getSourceId());
                        messageContacts.add(new MessageContact(mail.getMessageId(),
                                sourceContact.getEmail(),
                                2,
                                1));
                    }

                    // Cc and Bcc contacts are resolved and added to the event, but unlike From and
                    // To their counters are left unchanged.
                    List<Participants> cc = mail.getCc();
                    if (CollectionUtils.isNotEmpty(cc)) {
                        int position = 0;
                        for (Participants participant : cc) {
                            position++;
                            contacts.add(resolveContact(participant));

                            MessageContact contact = new MessageContact(mail.getMessageId(),
                                    participant.getEmail(),
                                    3,
                                    position);
                            messageContacts.add(contact);
                        }
                    }

                    List<Participants> bcc = mail.getBcc();
                    if (CollectionUtils.isNotEmpty(bcc)) {
                        int position = 0;
                        for (Participants participant : bcc) {
                            position++;
                            contacts.add(resolveContact(participant));

                            MessageContact contact = new MessageContact(mail.getMessageId(),
                                    participant.getEmail(),
                                    4,
                                    position);
                            messageContacts.add(contact);
                        }
                    }

                    // The event carries every resolved contact, then the relations are saved in
                    // one batch.
                    Events.instance.fireEvent(new Events.ContactsFromEmailEvent(new ArrayList<>(contacts)));
                    MessageContact.saveAll(daoSession,
                            messageContacts.toArray(new MessageContact[messageContacts.size()]));

                    if (receivedFromContact != null) {
                        receivedMessage.setSender(receivedFromContact);
                    }

                    // Bodies are stored only when the mail carries plain text or HTML, and the
                    // snippet is built from what was stored; a mail with neither keeps no snippet.
                    if (mail.getMessageBody().hasPlainText() || mail.getMessageBody().hasHtml()) {
                        if (mail.getMessageBody().hasPlainText()) {
                            receivedMessage.savePlainBody(mail.getMessageBody().getPlainText());
                        }
                        if (mail.getMessageBody().hasHtml()) {
                            receivedMessage.saveHtmlBody(mail.getMessageBody().getHtml());
                        }
                        receivedMessage.setSnippet(MessageUtils.getPreview(receivedMessage));
                    }

                    List<MailAttachment> attachments = mail.getAttachments();

                    if (CollectionUtils.isNotEmpty(attachments)) {
                        List<Attachment> messageFiles = new ArrayList<>();
                        for (MailAttachment attachment : attachments) {
                            // An attachment whose second component, the value createAttachment
                            // stores as uid, equals winmail.dat is not stored and sets the
                            // message's error message to that name.
                            if (attachment.component2().equals("winmail.dat")) {
                                receivedMessage.setErrorMessage("winmail.dat");
                            } else {
                                messageFiles.add(createAttachment(receivedMessage, attachment));
                            }
                        }

                        // Same rule as buildMessage: one non-flagged attachment makes the flag
                        // true.
                        if (CollectionUtils.isNotEmpty(messageFiles)) {
                            for (Attachment messageFile : messageFiles) {
                                if (!messageFile.isFlagged()) {
                                    receivedMessage.setHasAttachments(true);
                                }
                            }

                            Attachment.updateEntities(daoSession, messageFiles.toArray(new Attachment[messageFiles.size()]));

                            // Only messages not marked sent fire the received attachments event.
                            if (!receivedMessage.isSent()) {
                                Events.instance.fireEvent(new Events.EmailAttachmentsReceivedEvent(messageFiles));
                            }
                        }
                    }
                    // sender, snippet and attachment flag were set after the first save
                    receivedMessage.update();
                } else {
                    // only newly stored messages are reported
                    receivedMessage = null;
                }
            }
        }

        return receivedMessage;
    }

    /**
     * Tag 0 is fixed; the third component sets both the seen and the flagged flag, and the first
     * component becomes the state.
     */
    private Attachment createAttachment(Message message, MailAttachment attachment) {

        Attachment messageFile = new Attachment();
        messageFile.setMessageRecord(message);
        messageFile.setTag(0);
        messageFile.setSeen(attachment.component3());
        messageFile.setUid(attachment.component2());
        messageFile.setState(attachment.component1());
        messageFile.setFolder(attachment.component4());
        messageFile.setPath(attachment.component6());
        messageFile.setFlagged(attachment.component3());
        messageFile.setSize(attachment.component5());
        return messageFile;
    }

    @SafeVarargs
    private final <T> ArrayList<T> listOf(T... items) {

        ArrayList<T> list = new ArrayList<>();
        Collections.addAll(list, items);
        return list;
    }

    /**
     * A blank email gives an unknown contact and an address with no stored contact gives a new one
     * built from the participant; a stored contact with a blank name takes the cleaned participant
     * name. Nothing is saved here.
     */
    private Contact resolveContact(Participants recipient) {

        if (StringUtils.isBlank(recipient.getEmail())) {
            return ContactProvider.createUnknownContact(context);
        }

        Contact contact = this.contactFactory.findContact(recipient.getEmail());

        if (contact == null) {
            return ContactProvider.fromMailerContact(recipient);
        } else {
            if (StringUtils.isBlank(contact.getName()) && StringUtils.isNotBlank(recipient.getName())) {
                contact.setName(resolveContactName(recipient));
            }

            return contact;
        }
    }

    /**
     * Quotes, curly quotes and angle brackets are removed along with leading and trailing
     * whitespace, then runs of two or more whitespace characters become one space: "  'Ann  Lee' "
     * becomes "Ann Lee". A result equal to what getEmailUsername returns for the address, or one
     * that is itself a valid email, becomes empty.
     */
    private String resolveContactName(Participants recipient) {

        String name = recipient.getName();
        if (StringUtils.isBlank(name)) {
            return "";
        } else {
            String replaceRegex = "'|\"|\u2018|\u2019|\u201c|\u201d|<|>|^\\s+|\\s+$";
            String result = name.replaceAll(replaceRegex, "");
            result = result.replaceAll("\\s{2,}", " ");

            if (StringUtils.getEmailUsername(recipient.getEmail()).equals(result) || StringUtils.isValidEmail(
                    result)) {
                result = "";
            }

            return result;
        }
    }

    /**
     * le rather than lt keeps messages that share the reference's exact timestamp, and notEq drops
     * the reference itself; rows come newest first, at most count of them.
     */
    private List<Message> queryMessagesBefore(String sourceId, int tag, Message message, int count) {

        return Message.queryBuilder(daoSession)
                .where(Properties.sourceId.eq((Object) sourceId),
                        new WhereCondition[]{Properties.sentDate.le(message.getSentDate()),
                                Properties.messageId.notEq(message.getMessageId()),
                                Properties.tag.eq(tag)})
                .orderDesc(Properties.sentDate)
                .limit(count)
                .list();
    }

    /**
     * The ten newest messages with tag 1 and a uid for the source, newest first.
     */
    public List<Message> getLatestMessages(String sourceId) {
        de.greenrobot.dao.query.QueryBuilder<Message> messageQueryBuilder = Message.queryBuilder(daoSession);
        messageQueryBuilder.where(messageQueryBuilder.and(Properties.sourceId.eq((Object) sourceId),
                Properties.tag.eq(1),
                Properties.uid.isNotNull()));
        return messageQueryBuilder.orderDesc(Properties.sentDate).limit(10).list();
    }

    /**
     * Newest by sentDate among rows with a uid; limit(1) leaves unique at most one row, so it
     * returns that row or null.
     */
    public Message findFirstMessage(String sourceId, int tagType) {
        de.greenrobot.dao.query.QueryBuilder<Message> messageQueryBuilder = Message.queryBuilder(daoSession);
        messageQueryBuilder.where(messageQueryBuilder.and(Properties.sourceId.eq((Object) sourceId),
                Properties.tag.eq(tagType),
                Properties.uid.isNotNull()));
        return messageQueryBuilder.orderDesc(Properties.sentDate).limit(1).unique();
    }

    /**
     * Mirror of findFirstMessage with ascending order, so it returns the oldest such row or null.
     */
    public Message findLastMessage(String sourceId, int tagType) {
        de.greenrobot.dao.query.QueryBuilder<Message> messageQueryBuilder = Message.queryBuilder(daoSession);
        messageQueryBuilder.where(messageQueryBuilder.and(Properties.sourceId.eq((Object) sourceId),
                Properties.tag.eq(tagType),
                Properties.uid.isNotNull()));
        return messageQueryBuilder.orderAsc(Properties.sentDate).limit(1).unique();
    }

    /**
     * Orders by uid read as an integer, so uid "9" sorts before "10", which plain text ordering
     * would reverse.
     */
    private de.greenrobot.dao.query.Query<Message> buildUidQuery(int count,
            int tag,
            String sourceId,
            boolean asc) {

        de.greenrobot.dao.query.QueryBuilder<Message> messageQueryBuilder = Message.queryBuilder(daoSession);
        messageQueryBuilder.where(Properties.sourceId.eq((Object) sourceId),
                new WhereCondition[]{Properties.tag.eq(tag), Properties.uid.isNotNull()})
                .limit(count);

        // Produces CAST (<uid column> AS INTEGER), with " DESC" appended when asc is false and no
        // suffix otherwise, since ascending is SQL's default.
        String field = "CAST (" + Properties.uid.columnName + " AS INTEGER)";
        String order = asc ? "" : " DESC";
        String query = field + order;
        messageQueryBuilder.orderRaw(query);

        return messageQueryBuilder.build();
    }

    /**
     * Same filters and limit as buildUidQuery, ordered by sentDate instead.
     */
    private de.greenrobot.dao.query.Query<Message> buildDateQuery(int count,
            int tag,
            String sourceId,
            boolean asc) {

        de.greenrobot.dao.query.QueryBuilder<Message> messageQueryBuilder = Message.queryBuilder(daoSession);
        messageQueryBuilder.where(Properties.sourceId.eq((Object) sourceId),
                new WhereCondition[]{Properties.tag.eq(tag), Properties.uid.isNotNull()})
                .limit(count);

        if (!asc) {
            messageQueryBuilder.orderDesc(Properties.sentDate);
        } else {
            messageQueryBuilder.orderAsc(Properties.sentDate);
        }

        return messageQueryBuilder.build();
    }

    /**
     * Numeric uid order is tried first; if any uid returned does not parse, e.g. "abc", the
     * exception switches the whole list to date order.
     */
    private ArrayList<String> queryUids(int count, int tag, String sourceId, boolean asc) {

        ArrayList<String> uids;
        try {
            uids = queryNumericUids(count, tag, sourceId, asc);
        } catch (Exception e) {
            AppLog.debug("MessageProvider", "Pop3 use date to sort");
            uids = queryUidsByDate(count, tag, sourceId, asc);
        }

        return uids;
    }

    private ArrayList<String> queryUidsByDate(int count,
            int tag,
            String sourceId,
            boolean asc) {

        List<Message> messages = buildDateQuery(count, tag, sourceId, asc).list();
        ArrayList<String> result = new ArrayList<>();
        if (!CollectionUtils.isEmpty(messages)) {
            for (Message message : messages) {
                result.add(message.getUid());
            }
        }

        return result;
    }

    private ArrayList<String> queryNumericUids(int count,
            int tag,
            String sourceId,
            boolean asc) throws Exception {

        List<Message> messages = buildUidQuery(count, tag, sourceId, asc).list();
        ArrayList<String> result = new ArrayList<>();
        if (!CollectionUtils.isEmpty(messages)) {
            for (Message message : messages) {
                // parseInt also rejects values above Integer.MAX_VALUE, so a uid such as
                // "3000000000" sends the query to date ordering as well.
                if (!isNumeric(message.getUid())) {
                    throw new Exception("must be int");
                }
                result.add(message.getUid());
            }
        }

        return result;
    }

    private boolean isNumeric(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * A blank id returns null without a query.
     */
    public Message findByMessageId(String messageId) {
        if (StringUtils.isBlank(messageId)) {
            return null;
        }
        return Message.queryBuilder(daoSession).where(Properties.messageId.eq((Object) messageId)).unique();
    }

    /**
     * Both values must be non-blank; otherwise null is returned without a query.
     */
    public Message findBySourceIdAndUid(String sourceId, String uid) {
        return StringUtils.isNotBlank(sourceId) && StringUtils.isNotBlank(uid)
                ? Message.queryBuilder(daoSession)
                .where(Properties.sourceId.eq((Object) sourceId), new WhereCondition[]{Properties.uid.eq((Object) uid)})
                .unique()
                : null;
    }

    /**
     * Every message in state 1, across all sources, moves to state 2, the same state a failed send
     * ends in.
     */
    public void markNewAsRead() {
        de.greenrobot.dao.query.QueryBuilder<Message> messageQueryBuilder = Message.queryBuilder(daoSession);
        messageQueryBuilder.where(Properties.state.eq(1));
        List<Message> messages = messageQueryBuilder.list();

        for (Message message : messages) {
            message.setState(2);
            message.update();
            message.refreshPriority();
        }
    }

    /**
     * Messages with neither a plain nor an HTML body path are queued again for body fetching.
     */
    public void resendPending() {
        de.greenrobot.dao.query.QueryBuilder<Message> builder = Message.queryBuilder(daoSession);

        List<Message> messages = builder.where(Properties.messagePlainBodyPath.isNull(),
                new WhereCondition[]{Properties.messageHtmlBodyPath.isNull()}).list();
        for (Message message : messages) {
            cacheMessage(message);
        }
    }

    /**
     * Local rows and body files are deleted right away, before the caller subscribes. The server
     * calls that delete the uids run only when the returned observable is subscribed. Messages
     * with a null folder and folders with no uids get no server call.
     */
    public Observable<Void> deleteMessagesPermanently(final Message... messages) {

        List<Observable<Void>> delayDelete = new ArrayList<>();
        for (String sourceId : groupBySource(messages).keySet()) {
            Map<String, List<Message>> folderGroup = groupByFolder(groupBySource(messages).get(sourceId));
            for (String folder : folderGroup.keySet()) {
                if (folder != null) {
                    List<Message> folderMessages = folderGroup.get(folder);
                    List<String> uids = getUids(folderMessages);

                    Source source = account.getSourceById(sourceId);

                    if (!CollectionUtils.isEmpty(uids)) {
                        MailSession session = getOrCreateMailer(source);
                        Observable<Void> segment = session.deleteMessages(folder, uids);
                        delayDelete.add(segment);
                    }
                }
            }
        }
        // Notifications are dismissed and the local rows and files removed now; when delayDelete
        // is empty the merged observable completes at once.
        ModuleRegistry.getMessageModule().getNotificationHelper().dismiss(Arrays.asList(messages));
        deleteMessagesAndFiles(messages);
        return Observable.merge(delayDelete).subscribeOn(Schedulers.io());
    }

    /**
     * The server move to each source's tag 3 folder is started here with up to three retries,
     * while markDeleted changes the local rows without waiting. Messages with a null folder get no
     * server call but are still marked deleted.
     */
    public void deleteMessages(final Message... messages) {

        List<Observable<Void>> delayDelete = new ArrayList<>();
        for (String sourceId : groupBySource(messages).keySet()) {
            Map<String, List<Message>> folderGroup =
                    groupByFolder(groupBySource(messages).get(sourceId));
            for (String folder : folderGroup.keySet()) {
                if (folder != null) {
                    List<Message> folderMessages = folderGroup.get(folder);
                    List<String> uids = getUids(folderMessages);

                    Source source = account.getSourceById(sourceId);
                    String trash = source.getFolderByTag(3);

                    MailSession session = getOrCreateMailer(source);
                    Observable<Void> segment = session.moveMessagesToTrash(folder, uids, trash)
                            .retry(3);
                    delayDelete.add(segment);
                }
            }
        }

        ModuleRegistry.getMessageModule().getNotificationHelper().dismiss(Arrays.asList(messages));
        Observable.merge(delayDelete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Each emission clears the uid of every message passed in, not only those
                        // of the folder that finished, and saves them all.
                        for (Message message : messages) {
                            message.setUid(null);
                        }
                        Message.save(daoSession, messages);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Server errors go to ExceptionUtils; the local tag and folder set by
                        // markDeleted stay as they are.
                        ExceptionUtils.INSTANCE.onException(throwable, null);
                    }
                });

        markDeleted(messages);
    }

    /**
     * One uid per message in list order, null uids included.
     */
    @NonNull
    private ArrayList<String> getUids(List<Message> folderMessages) {

        ArrayList<String> uids = new ArrayList<>();
        for (Message folderMessage : folderMessages) {
            uids.add(folderMessage.getUid());
        }
        return uids;
    }

    /**
     * Null folders become a null key of the HashMap; key iteration order is not defined.
     */
    @NonNull
    private Map<String, List<Message>> groupByFolder(List<Message> messages) {
        Map<String, List<Message>> sourceMessages = new HashMap<>();

        for (Message message : messages) {
            String folderKey = message.getFolder();
            List<Message> folderMessages = sourceMessages.get(folderKey);
            if (folderMessages == null) {
                folderMessages = new ArrayList<>();
                sourceMessages.put(folderKey, folderMessages);
            }

            folderMessages.add(message);
        }

        return sourceMessages;
    }

    /**
     * Same grouping by source id; a message with a null source id lands under the null key.
     */
    @NonNull
    private Map<String, List<Message>> groupBySource(Message[] values) {
        Map<String, List<Message>> sourceMessages = new HashMap<>();

        for (Message message : values) {
            String sourceId = message.getSourceId();
            List<Message> messages = sourceMessages.get(sourceId);
            if (messages == null) {
                messages = new ArrayList<>();
                sourceMessages.put(sourceId, messages);
            }

            messages.add(message);
        }

        return sourceMessages;
    }

    /**
     * Each message takes tag 3 and its source's tag 3 folder, all are saved together, then one
     * deleted event fires with the whole list.
     */
    private void markDeleted(Message... messages) {
        for (Message message : messages) {
            message.setTag(3);
            Source source = account.getSourceById(message.getSourceId());
            message.setFolder(source.getFolderByTag(3));
        }

        Message.save(daoSession, messages);

        Events.instance.fireEvent(new Events.MessagesDeletedEvent(Arrays.asList(messages)));
    }

    /**
     * Only the seen flag changes; the rows are saved together with no event.
     */
    private void markRead(Message... messages) {
        for (Message message : messages) {
            message.setSeen(true);
        }

        Message.save(daoSession, messages);
    }

    /**
     * Emissions carry no data; subscribers must query again for what changed.
     */
    public Observable<Void> observeChanges() {
        return this.changes.asObservable();
    }

    /**
     * The list is loaded only while no value is held, so later calls reuse it until
     * saveSentMessage reloads it.
     */
    public Observable<List<Message>> observeMessages() {

        if (this.messagesCache.getValue() == null) {
            reloadCache();
        }

        return messagesCache.observe();
    }

    /**
     * Selects state 3 messages with no conversation id and replaces the held value with that list.
     */
    private void reloadCache() {
        de.greenrobot.dao.query.QueryBuilder<Message> messageQueryBuilder = Message.queryBuilder(daoSession);
        messageQueryBuilder.where(
                messageQueryBuilder.and(Properties.state.eq(3), Properties.conversationId.isNull()));
        List<Message> messages = messageQueryBuilder.list();

        this.messagesCache.storeValue(messages);
    }

    /**
     * Looks up one attachment by row id and returns null when none matches.
     */
    public Attachment getAttachment(long id) {
        return Attachment.queryBuilder(daoSession).where(AttachmentDao.Properties.rowId.eq(id)).unique();
    }

    /**
     * The Cc and Bcc lists are added with addAll, so passing null for any list throws
     * NullPointerException; an empty list adds nothing.
     */
    public Message createMessage(String subject,
            String bodyPlain,
            Message inReplyTo,
            String sourceId,
            List<Contact> contacts,
            List<Contact> emptyList,
            List<Contact> emptyList1,
            List<Attachment> attachments,
            boolean isSend) {

        return newBuilder().setSubject(subject)
                .setBody(bodyPlain)
                .setInReplyTo(inReplyTo, isSend)
                .setSourceId(sourceId)
                .addAllTo(contacts)
                .addAllCc(emptyList)
                .addAllBcc(emptyList1)
                .setAttachments(attachments)
                .send();
    }

    /**
     * The subject is the reply prefix string followed by the original subject; a reply has no Cc
     * or Bcc and goes through the original message's source with isSend false.
     */
    public Message createReply(Message message,
            String bodyPlain,
            List<Contact> contacts,
            List<Attachment> files) {

        return newBuilder().setSubject(context.getString(R.string.message_write_reply_prefix_text)
                + message.getSubject())
                .setBody(bodyPlain)
                .setInReplyTo(message, false)
                .setSourceId(message.getSourceId())
                .addAllTo(contacts)
                .setAttachments(files)
                .send();
    }

    /**
     * checkAccountTagMap runs before the folder lookup; a source with no folder for the tag yields
     * an empty observable and no server call.
     */
    private Observable<Message> fetchMessages(Source source,
            int tag,
            ArrayList<String> uid,
            int count,
            boolean notify) {

        AccountService.getInstance().checkAccountTagMap();
        String folder = source.getFolderByTag(tag);

        if (StringUtils.isBlank(folder)) {
            return Observable.empty();
        } else {
            return fetchFolderMessages(source, tag, folder, uid, count, notify);
        }
    }

    /**
     * The server fetch, retried twice, is merged with re-fetches of failed rows; each mail is
     * stored and new messages are queued for bodies. An error becomes a null that the filter
     * drops, so the stream completes normally with whatever arrived before it.
     */
    private Observable<Message> fetchFolderMessages(final Source source,
            final int tag,
            final String folder,
            ArrayList<String> uid,
            final int count,
            final boolean notify) {

        MailSession mailSession = getOrCreateMailer(source);
        return mailSession.fetchMessages(folder, uid, count, notify, false)
                .retry(2)
                .mergeWith(fetchPendingMessages(source.getId(), tag))
                .map(new Func1<MailMessage, Message>() {
                    @Override
                    public Message call(MailMessage mail) {
                        Message message = saveMessageFromMail(mail, tag, source.getId(), folder);
                        if (message != null) {
                            cacheMessage(message);
                        }

                        return message;
                    }
                })
                .onErrorReturn(new Func1<Throwable, Message>() {
                    @Override
                    public Message call(Throwable error) {
                        return null;
                    }
                })
                .filter(new Func1<Message, Boolean>() {
                    @Override
                    public Boolean call(Message message) {
                        return message != null;
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // A finished load lets the contact module sync the contacts it brought.
                        Events.instance.fireEvent(new Events.MessageLoadCompletedEvent());
                        // Push registration is checked only after a notifying inbox (tag 1) fetch.
                        if (tag != 1) {
                            return;
                        }

                        if (!notify) {
                            return;
                        }

                        // refresh push registration when the newest inbox uid changed
                        Map<String, String> storedUids =
                                Services.getPreferencesManager().getAppPreferences().getObject(Map.class, PREF_INBOX_UID_KEY, new HashMap());

                        // A source with no stored uid, or one whose stored uid differs from the
                        // newest inbox uid, gets its uid stored and push info updated, e.g. stored
                        // "120" and newest "125"; equal uids do nothing.
                        String storedUid = storedUids.get(source.getId());
                        Message firstInboxMessage = findFirstMessage(source.getId(), 1);
                        String latestUid = null;
                        if (firstInboxMessage != null) {
                            latestUid = firstInboxMessage.getUid();
                        }

                        if (storedUid == null) {
                            storedUids.put(source.getId(), latestUid);
                            Services.getPreferencesManager().getAppPreferences().putObject(PREF_INBOX_UID_KEY, storedUids);

                            AccountService.getInstance()
                                    .updateMessageSourcesPushNotificationInfo(source.getId())
                                    .subscribe(new EmptySubscriber());
                        } else if (!storedUid.equals(latestUid)) {
                            storedUids.put(source.getId(), latestUid);
                            Services.getPreferencesManager().getAppPreferences().putObject(PREF_INBOX_UID_KEY, storedUids);

                            AccountService.getInstance()
                                    .updateMessageSourcesPushNotificationInfo(source.getId())
                                    .subscribe(new EmptySubscriber());
                        }
                    }
                });
    }

    /**
     * Looks up the source and delegates, so the session is rebuilt if its token is out of date.
     */
    private MailSession getMailerForSource(String sourceId) {

        Source source = account.getSourceById(sourceId);
        return getOrCreateMailer(source);
    }

    /**
     * Objects.equals treats two null tokens as equal, so a source without a token keeps its
     * session once created.
     */
    private MailSession getOrCreateMailer(Source source) {

        MailSession mailSession = mailers.get(source.getId());

        // recreate the session when the access token changed
        if (mailSession == null || !Objects.equals(mailSession.getAccessToken(),
                source.auth.atoken)) {

            mailSession = createMailer(this.context, this.account, source);
            mailers.put(source.getId(), mailSession);
        }

        return mailSession;
    }

    /**
     * Replaces any session already held for that source id.
     */
    public void addSource(Source source) {

        this.mailers.put(source.getId(), createMailer(this.context, this.account, source));
    }

    /**
     * Drops the session and clears that source's clients in both queues; stored messages are left
     * in place.
     */
    public void removeSource(Source source) {
        this.mailers.remove(source.getId());
        this.fileStore.clearClients(source);
        this.messageCache.clearClients(source);
    }

    /**
     * A blank query completes with no emission. Otherwise subject or sender email, name or
     * nickname is matched with LIKE %query%, so % or _ typed in the query act as wildcards, and
     * state 3 rows are left out.
     */
    public Observable<List<Message>> searchMessages(final String query) {

        if (StringUtils.isBlank(query)) {
            return Observable.empty();
        } else {
            return Observable.create(new Observable.OnSubscribe<List<Message>>() {

                @Override
                public void call(Subscriber<? super List<Message>> subscriber) {
                    de.greenrobot.dao.query.QueryBuilder<Message> qb = Message.queryBuilder(daoSession);
                    de.greenrobot.dao.query.Join senderJoin = qb.join(MessageDao.Properties.senderEmail, Contact.class);
                    String term = "%" + query + "%";

                    WhereCondition senderMatches = senderJoin.or(ContactDao.Properties.email.like(term),
                            ContactDao.Properties.name.like(term),
                            ContactDao.Properties.nickname.like(term));
                    // The empty array supplies no further alternatives beyond subject and sender.
                    qb.whereOr(Properties.subject.like(term), senderMatches, new WhereCondition[0]);

                    qb.where(Properties.state.notEq(3));

                    List<Message> messages = qb.list();

                    subscriber.onNext(messages);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io());
        }
    }

    /**
     * Unlike deleteMessagesPermanently and deleteMessages, a null folder is not skipped here. The server
     * marks are only started, and the local messages are marked seen without waiting for them.
     */
    public void syncMessages(final Message... messages) {
        List<Observable<Void>> delayDelete = new ArrayList<>();
        for (String sourceId : groupBySource(messages).keySet()) {
            Map<String, List<Message>> folderGroup = groupByFolder(groupBySource(messages).get(sourceId));
            for (String folder : folderGroup.keySet()) {
                List<Message> folderMessages = folderGroup.get(folder);
                List<String> uids = getUids(folderMessages);

                MailSession session = getMailerForSource(sourceId);
                Observable<Void> segment = session.markMessageSeen(folder, uids);
                delayDelete.add(segment);
            }
        }

        // The server marks run on io with a subscriber that ignores results and errors, and
        // markRead updates the local rows whatever the server does.
        Observable.merge(delayDelete).subscribeOn(Schedulers.io()).subscribe(new EmptySubscriber());
        markRead(messages);
    }

    /**
     * Each session's store is closed, but the sessions stay in the map for later use. The account's
     * message body fetching ends.
     */
    public void refreshMailers() {
        List<Observable<Void>> reloadsList = new ArrayList<>();
        for (MailSession mailer : mailers.values()) {
            reloadsList.add(mailer.closeStore());
        }
        Observable.merge(reloadsList).subscribe(new EmptySubscriber());
        messageCache.stopAll();
    }

    /**
     * Body paths are relative to the account's message body directory; a failed File.delete
     * returns false, which is not checked, and the rows are deleted afterwards in any case.
     */
    public void deleteMessagesAndFiles(Message... messages) {
        for (Message message : messages) {
            if (message.getMessageHtmlBodyPath() != null) {
                new File(FileUtils.INSTANCE.getMessageBodyPath(account),
                        message.getMessageHtmlBodyPath()).delete();
            }
            if (message.getMessagePlainBodyPath() != null) {
                new File(FileUtils.INSTANCE.getMessageBodyPath(account),
                        message.getMessagePlainBodyPath()).delete();
            }
        }
        Message.delete(daoSession, messages);
    }

    /**
     * Deletes rows and body files of every message of the source; an empty result skips the delete
     * call.
     */
    public void deleteSourceMessages(String sourceId) {
        List<Message> messages = Message.queryBuilder(daoSession)
                .where(Properties.sourceId.eq((Object) sourceId))
                .list();
        if (CollectionUtils.isNotEmpty(messages)) {
            deleteMessagesAndFiles(messages.toArray(new Message[messages.size()]));
        }
    }

    public long countMessages() {
        return Message.queryBuilder(daoSession).count();
    }

    /**
     * Counts rows in state 4, the state saveMessageFromMail gives to mails that arrived with an
     * error.
     */
    public long countFailedMessages() {
        return Message.queryBuilder(daoSession).where(Properties.state.eq(4)).count();
    }

    /**
     * Empty lists are dropped; for each failed row its header is fetched again by uid and folder.
     * The fetched mail is stored by fetchFolderMessages when it is emitted, and the old row is
     * deleted only when that header fetch completes, so a failed fetch leaves the row for the next
     * attempt.
     */
    private Observable<MailMessage> fetchPendingMessages(final String sourceId,
            final int tag) {

        return loadPendingMessages(sourceId, tag).filter(new Func1<List<Message>, Boolean>() {
            @Override
            public Boolean call(List<Message> messages) {
                return CollectionUtils.isNotEmpty(messages);
            }
        })
                .flatMap(new Func1<List<Message>, Observable<Message>>() {
                    @Override
                    public Observable<Message> call(List<Message> messages) {
                        return Observable.from(messages).onBackpressureBuffer();
                    }
                })
                .flatMap(new Func1<Message, Observable<MailMessage>>() {
                    @Override
                    public Observable<MailMessage> call(final Message message) {

                        return getMailerForSource(sourceId).fetchHeader(message.getUid(), message.getFolder())
                                .doOnCompleted(new Action0() {
                                    @Override
                                    public void call() {
                                        Message.delete(daoSession, message);
                                    }
                                });
                    }
                });
    }

    /**
     * Selects state 4 rows for the source and tag when subscribed, through RxUtils.fromCallable.
     */
    public Observable<List<Message>> loadPendingMessages(final String sourceId, final int tag) {

        return RxUtils.fromCallable(new RxUtils.ThrowingSupplier<List<Message>>() {
            @Override
            public List<Message> get() throws Exception {
                de.greenrobot.dao.query.QueryBuilder<Message> qb = Message.queryBuilder(daoSession);
                qb.where(qb.and(Properties.state.eq(4),
                        Properties.sourceId.eq((Object) sourceId),
                        Properties.tag.eq(tag)));

                return qb.list();
            }
        });
    }

    /**
     * Any row under messageId is removed first, then the given message is deleted and saved again
     * with the current date, seen, tag 2 and state 3, its relations saved and its plain body
     * replaced by the signature text. With no conversation id it matches the reloadCache filter,
     * so the cache is reloaded to include it.
     */
    public String saveSentMessage(String messageId, Message message, String signature) {
        if (StringUtils.isNotBlank(messageId)) {
            Message sentMessage = Message.findById(daoSession, messageId);
            if (sentMessage != null) {
                Message.delete(daoSession, sentMessage);
            }
        }
        message.setSentDate(new Date().getTime());
        message.setSeen(true);
        message.setTag(2);
        message.setState(3);
        Message.delete(daoSession, message);
        Message.save(daoSession, message);
        Message.saveRelations(daoSession, message);
        message.savePlainBody(signature);

        if (message.getConversationId() == null) {
            reloadCache();
        }

        return message.getMessageId();
    }

    /**
     * The held list is edited only when a value exists; removal depends on Message equality, and
     * the removed message, or null when the id is unknown, is returned.
     */
    public Message removeMessage(String messageId) {
        Message message = Message.findById(daoSession, messageId);
        if (message != null) {
            Message.delete(daoSession, message);
            // messagesCache holds a list only after observeMessages or saveSentMessage has loaded
            // it; before that there is no cached list to update.
            if (messagesCache.getValue() != null) {
                messagesCache.getValue().remove(message);
                messagesCache.createSubject();
            }
        }
        return message;
    }

    /**
     * A blank or unknown id returns "" and emits nothing; otherwise the sent date becomes now, the
     * row is updated and changes emits.
     */
    public String touchMessage(String messageId) {
        if (StringUtils.isBlank(messageId)) {
            return "";
        }

        Message message = Message.findById(daoSession, messageId);
        if (message == null) {
            return "";
        }

        message.setSentDate(new Date().getTime());
        message.update();
        changes.onNext(null);
        return message.getMessageId();
    }

    /**
     * Newest message of the conversation by sentDate whose tag is not 3; a null conversation id
     * returns null without a query.
     */
    public Message findSentMessage(Long conversationId) {
        if(conversationId == null) return null;
        
        return Message.queryBuilder(daoSession)
                .where(Properties.conversationId.eq(conversationId),
                        new WhereCondition[]{Properties.tag.notEq(3)})
                .orderDesc(Properties.sentDate)
                .limit(1)
                .unique();
    }

    /**
     * The count is logged before the delete runs; executeDeleteWithoutDetachingEntities removes
     * the rows without detaching already loaded entities from the session.
     */
    public void deleteContactRelations(List<Message> history) {
        List<String> messageIds = MessageUtils.getMessageIds(history);
        de.greenrobot.dao.query.QueryBuilder relation =
                MessageContact.queryAll(daoSession).where(MessageContactDao.Properties.messageId.in(messageIds));
        AppLog.info("MessageProvider",
                "deleted message sendToContact relation count" + relation.count());
        relation.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    private Observable<String> readMessageFile(final String filePath) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                File logFile = FileUtils.INSTANCE.getLogFile(filePath);
                if (logFile.exists()) {
                    subscriber.onNext(FileUtils.INSTANCE.inputStreamToString(logFile));
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * notEq(true) becomes a SQL comparison, so rows whose seen column is NULL are not counted.
     */
    public long countUnread() {
        return Message.queryBuilder(daoSession).where(Properties.seen.notEq(true)).count();
    }

    /**
     * Returns the session's observable for the raw message text of this folder and uid, using the
     * session of the message's source.
     */
    public Observable<String> fetchBody(Message message) {
        return getMailerForSource(message.getSourceId()).getJMessageRawString(message.getFolder(), message.getUid());
    }
}
