/*
 * Builds the message module's services lazily and keeps them in step with the account through bus
 * events. Each getter creates its service on first use from a database session and an account that
 * are also cached on first use. The first creation of the sync service also calls markNewAsRead
 * and resendPending on the message service. A logout drops every cached object, so the next getter
 * call rebuilds against the new login. Events for added, removed and changed sources and for
 * deleted messages are passed to the message, sync and attachment services in a fixed order.
 */
package me.belrora.yoc.message;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleManager;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.message.attachment.AttachmentService;
import me.belrora.yoc.message.attachment.ConversationProvider;
import me.belrora.yoc.message.attachment.MessageProvider;
import me.belrora.yoc.message.write.recipient.RecipientManager;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Message;

import rx.Observable;

public class MessageModuleManager extends ModuleManager {
    private Account account;
    private DaoSession session;
    private MessageProvider messageService;
    private ConversationProvider syncService;
    private AttachmentService attachmentService;
    private RecipientManager attachmentWriter;

    public MessageModuleManager(Application app) {
        super(app);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    public RecipientManager getAttachmentWriter() {
        if (attachmentWriter == null) {
            attachmentWriter = new RecipientManager(Services.getServerSdk(), getSession());
        }
        return attachmentWriter;
    }

    public synchronized ConversationProvider getSyncService() {
        if (syncService == null) {
            // The sync service is built first, then the two follow-up calls run. They run once for
            // each sync service created, so they run again after a logout reset.
            syncService = new ConversationProvider(getAccount(), getMessageService(), getSession());
            getMessageService().markNewAsRead();
            getMessageService().resendPending();
        }
        return syncService;
    }

    public synchronized MessageProvider getMessageService() {
        if (messageService == null) {
            // The message service takes the contact module's provider, so that module must be
            // reachable the first time this getter is called.
            messageService = new MessageProvider(getApplication(), getSession(), getAccount(),
                    ModuleRegistry.getContactModule().getContactProvider());
        }
        return messageService;
    }

    public synchronized AttachmentService getAttachmentService() {
        if (attachmentService == null) {
            attachmentService = new AttachmentService(getSession());
        }
        return attachmentService;
    }

    public List<Message> searchMessages(String query) {
        // Blocks the caller until the search observable completes. An empty observable gives an
        // empty list, and more than one emission makes singleOrDefault throw.
        return getMessageService().searchMessages(query).toBlocking().singleOrDefault(new ArrayList<Message>());
    }

    public NotificationHelper getNotificationHelper() {
        // A new helper is returned on every call. It holds no state and reaches the app through
        // the outer manager.
        return new NotificationHelper();
    }

    /**
     * Takes the mail notifications away once their messages were read or deleted. A notification's
     * id is not derived from its message alone, so all of the app's notifications go.
     */
    public class NotificationHelper {
        public void dismiss(List<Message> messages) {
            // Only a non-empty list cancels anything. An empty list leaves every notification in
            // place.
            if (!messages.isEmpty()) {
                ((NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            }
        }
    }

    private Account getAccount() {
        if (account == null) {
            account = ModuleRegistry.getAccountModule().getAccount();
        }
        return account;
    }

    private DaoSession getSession() {
        if (session == null) {
            session = DatabaseManager.INSTANCE.getDaoSession();
        }
        return session;
    }

    /**
     * Clears every cached object so the getters rebuild against the next login. refreshMailers
     * runs on the old message service before it is dropped, and only if one was built.
     */
    public void onEvent(Events.AccountLoggedOutEvent e) {
        session = null;
        syncService = null;
        attachmentService = null;
        attachmentWriter = null;
        account = null;
        if (messageService != null) messageService.refreshMailers();
        messageService = null;
    }

    private void handleSourceRemoved(Source source) {
        // Conversations are deleted first, then the source is detached from the message service,
        // then its messages are deleted. getSyncService may create the sync service here, which
        // triggers its one-time follow-up calls.
        getSyncService().deleteConversationsWithSourceId(source.getId());
        getMessageService().removeSource(source);
        getMessageService().deleteSourceMessages(source.getId());
    }

    private void handleSourceAdded(Source source) {
        getMessageService().addSource(source);
    }

    public void onEvent(Events.MessageSourceRemovedEvent e) {
        handleSourceRemoved(e.getMessageSource());
    }

    public void onEvent(Events.MessageSourceAddedEvent e) {
        handleSourceAdded(e.getMessageSource());
    }

    public void onEvent(Events.MessageSourceChangedEvent e) {
        // A protocol change goes through the full removal, so the source's conversations and
        // messages are deleted. Any other change only detaches the source. Either way the source
        // is re-added from the account's current copy, looked up by id, rather than from the
        // event's object.
        if (e.isProtocolChanged()) {
            handleSourceRemoved(e.getMessageSource());
        }else{
            getMessageService().removeSource(e.getMessageSource());
        }
        handleSourceAdded(getAccount().getSourceById(e.getMessageSource().getId()));
    }

    public void onEvent(Events.MessagesDeletedEvent e) {
        // Contact relations and attachments are removed before the sync service is told, all for
        // the same message list.
        getMessageService().deleteContactRelations(e.getMessages());
        getAttachmentService().deleteAttachmentsForMessages(e.getMessages());
        getSyncService().onMessagesRemoved(e.getMessages());
    }

    public Observable<List<Contact>> observeContacts() {
        return ModuleRegistry.getContactModule().getContactProvider().getContactsObservable();
    }
}
