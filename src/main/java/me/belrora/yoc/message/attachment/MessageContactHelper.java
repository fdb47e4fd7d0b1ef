package me.belrora.yoc.message.attachment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.Message;

public class MessageContactHelper {


    public static boolean isFromMyself(Message message) {
        return getCurrentAccount().isMyself(message.getSenderEmail());
    }
    public static boolean isNotMyself(Message message){return !isFromMyself(message);}

    public static boolean isReplyable(Message message){
        return isFromMyself(message) || getOtherContacts(message).size() >0;
    }


    public static List<Contact> getRecipients(Message message , ReplyMode mode) {
        List<Contact> result = new ArrayList<>();
        if (mode == ReplyMode.REPLY) {
            if (isNotMyself(message)) {
                result.add(message.getSender());
            }
        } else {
            if (isReplyable(message)) {
                List<Contact> recipients = getUniqueContacts(message);
                if (isFromMyself(message)) {
                    // everyone except myself, or everyone if only I was addressed
                    for (Contact contact : recipients) {
                        if (!getCurrentAccount().isMyself(contact.getEmail())) {
                            result.add(contact);
                        }
                    }
                    if (result.size() ==0){
                        result.addAll(recipients);
                    }
                } else {
                    result.add(message.getSender());
                    for (Contact contact : recipients) {
                        if (!getCurrentAccount().isMyself(contact.getEmail()) && !contact.getEmail().equals(message.getSenderEmail())) {
                            result.add(contact);
                        }
                    }
                }
            }

        }
        return result;
    }

    /**
     * To contacts come before Cc contacts, and the first contact for an email wins. The compare is
     * exact, so addresses that differ only in case are kept apart.
     */
    private static List<Contact> getUniqueContacts(Message message) {
        List<Contact> contacts = new ArrayList<>(message.getToContacts());
        contacts.addAll(message.getCcContacts());
        List<Contact> result = new ArrayList<>();
        Set<String> emails = new HashSet<>();
        for (Contact contact : contacts) {
            if (!emails.contains(contact.getEmail())) {
                result.add(contact);
                emails.add(contact.getEmail());
            }
        }
        return result;
    }
    private static List<Contact> getOtherContacts(Message message){
        List<Contact> recipients = getUniqueContacts(message);
        List<Contact> result = new ArrayList<>();
        for (Contact contact : recipients) {
            if (!getCurrentAccount().isMyself(contact.getEmail())) {
                result.add(contact);
            }
        }
        return result;
    }
    private static Account getCurrentAccount(){
        return ModuleRegistry.getAccountModule().getAccount();
    }
    public enum ReplyMode{
        REPLY,REPLY_ALL
    }
}
