/*
 * Wraps a single draft message as a conversation so it can be listed and saved like one. Topic,
 * last message, sent time, mute state and label are copied from the message once, at construction.
 * Messages, contacts and sender addresses are read from the wrapped message on each call. update
 * saves that message through the stored session.
 */
package me.belrora.yoc.message.attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.Conversation;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Message;

public class DraftConversation extends Conversation {
    private final DaoSession session;
    private final Message message;

    private DraftConversation(DaoSession session, Message message) {
        this.session = session;
        this.message = message;
        setTopic(message.getSubject());
        setLastMessage(message);
        setLastSentAt(message.getSentDate());
        setMuted(false);
        // The label holds the message's source id.
        setLabel(message.getSourceId());

    }

    public static DraftConversation create(DaoSession session, Message message) {
        return new DraftConversation(session, message);
    }

    /**
     * One conversation per message, in input order.
     */
    public static List<DraftConversation> createAll(DaoSession session, List<Message> messages) {
        ArrayList<DraftConversation> messageItems = new ArrayList<>();
        for (Message db : messages) {
            messageItems.add(create(session, db));
        }
        return messageItems;
    }

    @Override
    public List<Message> getMessages() {
        // Always a one-element list, and the returned list cannot be modified.
        return Collections.singletonList(message);
    }

    @Override
    public List<Contact> getContacts() {
        return message.getAllContacts();
    }
    @Override
    public void update(){
        Message.save(session, message);
    }

    @Override
    public List<String> getSenderEmails() {
        // The single sender's address, or none while no sender is set.
        if (message.getSender() == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(message.getSender().getEmail());
    }

}
