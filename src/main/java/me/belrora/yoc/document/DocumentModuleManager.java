/*
 * Owns the document module's DocumentProvider and sends app events to it. The provider is built
 * lazily from the current account and the database's DAO session. Logging out drops it, so the
 * next call builds a new one for the account that is then current.
 */
package me.belrora.yoc.document;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleManager;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.support.db.DatabaseManager;

public class DocumentModuleManager extends ModuleManager {

    private DocumentProvider documentService;

    public DocumentModuleManager(Application app) {
        super(app);
    }

    /**
     * Every alias below returns this same instance.
     */
    public DocumentProvider getDocumentService() {
        if (documentService == null) {
            Account account = ModuleRegistry.getAccountModule().getAccount();
            documentService = new DocumentProvider(account, DatabaseManager.INSTANCE.getDaoSession());
        }
        return documentService;
    }

    /** The provider under the names its callers use. */
    public DocumentProvider getDocumentProvider() { return getDocumentService(); }
    public DocumentProvider getDocumentRepository() { return getDocumentService(); }
    public DocumentProvider documentRepository() { return getDocumentService(); }
    public DocumentProvider getProvider() { return getDocumentService(); }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    public void onEvent(Events.EmailAttachmentsReceivedEvent event) {
        getDocumentService().importAttachments(event.getAttachments());
    }

    public void onEvent(Events.ChatFileReceivedEvent event) {
        getDocumentService().linkDocument(
            event.getDocument(), event.getSenderEmail(), event.getMemberEmails());
    }

    public void onEvent(Events.AccountLoggedOutEvent event) {
        // Only clears the reference; a later event or getter call rebuilds the provider.
        documentService = null;
    }

    public void onEvent(Events.AttachmentDeletedEvent event) {
        getDocumentService().deleteAttachments(event.getAttachments());
    }
}
