package me.belrora.yoc.app.model;

import me.belrora.yoc.account.AccountModuleManager;
import me.belrora.yoc.contact.ContactModuleManager;
import me.belrora.yoc.document.DocumentModuleManager;
import me.belrora.yoc.message.MessageModuleManager;

/**
 * Holds the module managers; each getter goes through getOrCreate with the manager's class as key.
 */
public class ModuleRegistry extends ApplicationContextualRegistry {

    /**
     * Creates every module at start-up, so each is registered for its events (the account module
     * for source validity and token refresh) before anything posts them.
     */
    public static void initAll() {
        getAccountModule();
        getDocumentModule();
        getContactModule();
        getMessageModule();
    }

    public static AccountModuleManager getAccountModule() {
        return getOrCreate(AccountModuleManager.class);
    }

    public static MessageModuleManager getMessageModule() {
        return getOrCreate(MessageModuleManager.class);
    }

    public static DocumentModuleManager getDocumentModule() {
        return getOrCreate(DocumentModuleManager.class);
    }

    public static ContactModuleManager getContactModule() {
        return getOrCreate(ContactModuleManager.class);
    }

}
