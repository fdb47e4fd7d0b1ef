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
     * Touches only the document, contact and message modules; the account module is reached only
     * through getAccountModule.
     */
    public static void initAll() {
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
