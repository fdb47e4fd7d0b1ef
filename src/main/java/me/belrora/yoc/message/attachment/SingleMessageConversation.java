/*
 * Adapts a single Message to the Conversation type. The constructor copies the message's subject,
 * the message itself and its sent date into the inherited fields, marks the conversation unmuted,
 * and then calls notifyChanged. Messages, contacts, sender emails, tag and source id are read from
 * the wrapped message on each call. update persists that message through the DaoSession passed at
 * creation.
 */
package me.belrora.yoc.message.attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.Conversation;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Message;

/**
 * A class that represents a single message.
 */
public class SingleMessageConversation extends Conversation {
    /**
     * Wraps one Message so it can be used wherever a Conversation is expected. Equality and
     * hashCode follow the wrapped message only.
     */
    private final Message message;
    /**
     * Session used only by update, to save the wrapped message.
     */
    private final DaoSession account;

    private SingleMessageConversation(DaoSession account, Message message) {
        this.account = account;
        this.message = message;
        setTopic(message.getSubject());
        setLastMessage(message);
        setMuted(false);
        setLastSentAt(message.getSentDate());
        // Called last, so it runs only after every inherited field has been set from the message.
        notifyChanged();
    }

    public static SingleMessageConversation create(DaoSession account, Message message) {
        return new SingleMessageConversation(account, message);
    }

    /**
     * Builds one wrapper per message in list order; an empty list yields an empty list, and a null
     * list throws in the loop.
     */
    public static List<SingleMessageConversation> createAll(DaoSession account, List<Message> messages) {
        List<SingleMessageConversation> items = new ArrayList<>();
        for (Message m : messages) {
            items.add(SingleMessageConversation.create(account, m));
        }
        return items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a plain Conversation never equals a wrapper, even one built
        // over the same message.
        if (o == null || getClass() != o.getClass()) return false;
        SingleMessageConversation that = (SingleMessageConversation) o;
        return message.equals(that.message);
    }

    @Override
    public List<Message> getMessages() {
        // A fixed-size one-element list; adding or removing through it throws
        // UnsupportedOperationException.
        return Arrays.asList(message);
    }

    @Override
    public List<Contact> getContacts() {
        return message.getAllContacts();
    }

    @Override
    public void update() {
        Message.save(account, message);
    }

    @Override
    public List<String> getSenderEmails() {
        // With no sender it falls back to the first address in the AccountService list, so that
        // list must hold at least one entry or get(0) throws.
        return message.getSender() == null ? Arrays.asList(AccountService.getInstance().getSourceEmailList().get(0)) : Arrays.asList(message.getSender().getEmail());
    }

    public int getCount() {
        return message.getState();
    }

    /**
     * The folder tag and source of the wrapped message, which the tag lists filter on.
     */
    public int getTag() {
        return message.getTag();
    }

    public String getSourceId() {
        return message.getSourceId();
    }

    public boolean isDeleted() {
        return message.getTag() == 3;
    }

    public boolean isAccepted() {
        return message.isSent();
    }

    @Override
    public int hashCode() {
        return message.hashCode();
    }
}
