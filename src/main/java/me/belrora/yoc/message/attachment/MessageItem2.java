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
public class MessageItem2 extends Conversation {
    /**
     * Wraps one Message so it can be used wherever a Conversation is expected. Equality and
     * hashCode follow the wrapped message only.
     */
    private final Message message;
    private final DaoSession account;

    private MessageItem2(DaoSession account, Message message) {
        this.account = account;
        this.message = message;
        setTopic(message.getSubject());
        setLastMessage(message);
        setMuted(message.getMuted());
        setMuted(false);
        setLastSentAt(message.getLastSentAt());
        // Listeners are notified only after every field above has been set.
        notifyChanged();
    }

    public static MessageItem2 create(DaoSession account, Message message) {
        return new MessageItem2(account, message);
    }

    /**
     * Builds one wrapper per message, keeping input order. An empty list gives an empty list, and
     * equal messages give equal wrappers.
     */
    public static List<MessageItem2> createAll(DaoSession account, List<Message> messages) {
        List<MessageItem2> items = new ArrayList<>();
        for (Message m : messages) {
            items.add(MessageItem2.create(account, m));
        }
        return items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageItem2 that = (MessageItem2) o;
        // The session is ignored, so two wrappers built from equal messages in different sessions
        // are equal. This matches hashCode below.
        return message.equals(that.message);
    }

    @Override
    public List<Message> getMessages() {
        // Always a one-element list. Arrays.asList gives a fixed-size list, so add or remove
        // throws.
        return Arrays.asList(message);
    }

    @Override
    public List<Contact> getContacts() {
        return message.getRecipientContacts();
    }

    @Override
    public void update() {
        Message.updateEntities(account, message);
    }

    @Override
    public List<String> getSenderEmails() {
        // With no sender, the first source email stands in. If the source list is empty, get(0)
        // throws.
        return message.getSender() == null ? Arrays.asList(AccountService.getInstance().getSourceEmailList().get(0)) : Arrays.asList(message.getSender().getEmail());
    }

    public int getCount() {
        return message.getPriority();
    }

    public boolean isAccepted() {
        return message.isSent();
    }

    @Override
    public int hashCode() {
        return message.hashCode();
    }
}
