package me.belrora.yoc.app.model;

import me.belrora.yoc.account.AccountModuleManager;
import me.belrora.yoc.contact.ContactModuleManager;
import me.belrora.yoc.document.DocumentModuleManager;
import me.belrora.yoc.message.MessageModuleManager;

/**
 * The module managers under the names the screens use; each is the one {@link ModuleRegistry}
 * holds.
 */
public final class ModuleManagers {

    public static AccountModuleManager getAccountManager() {
        return ModuleRegistry.getAccountModule();
    }

    public static MessageModuleManager getMessageManager() {
        return ModuleRegistry.getMessageModule();
    }

    public static DocumentModuleManager getDocumentManager() {
        return ModuleRegistry.getDocumentModule();
    }

    public static ContactModuleManager getContactManager() {
        return ModuleRegistry.getContactModule();
    }
}
