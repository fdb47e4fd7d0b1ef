package me.belrora.yoc.support.db.models;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Holds one DAO per entity type, all built over the single database handed to the constructor.
 * Each DAO gets its own config taken from the map.
 */
public class DaoSession extends de.greenrobot.a.c_2 {

    private final de.greenrobot.a.d.a_2 messageDaoConfig;
    private final de.greenrobot.a.d.a_2 conversationDaoConfig;
    private final de.greenrobot.a.d.a_2 contactDaoConfig;
    private final de.greenrobot.a.d.a_2 attachmentDaoConfig;
    private final de.greenrobot.a.d.a_2 documentDaoConfig;
    private final de.greenrobot.a.d.a_2 documentContactDaoConfig;
    private final de.greenrobot.a.d.a_2 documentAttachmentsDaoConfig;
    private final de.greenrobot.a.d.a_2 messageContactDaoConfig;

    private final MessageDao messageDao;
    private final ConversationDao conversationDao;
    private final ContactDao contactDao;
    private final AttachmentDao attachmentDao;
    private final DocumentDao documentDao;
    private final DocumentContactDao documentContactDao;
    private final DocumentAttachmentsDao documentAttachmentsDao;
    private final MessageContactDao messageContactDao;

    private final de.greenrobot.a.d.a_2 chatConversationDaoConfig;
    private final de.greenrobot.a.d.a_2 chatMessageDaoConfig;
    private final de.greenrobot.a.d.a_2 chatDraftDaoConfig;

    private final ChatConversationDao chatConversationDao;
    private final ChatMessageDao chatMessageDao;
    private final ChatDraftDao chatDraftDao;

    /**
     * The map must hold an entry for each of the eleven DAO classes used below. A missing key
     * makes get return null, and the chained call then throws before any DAO exists.
     */
    public DaoSession(SQLiteDatabase db, de.greenrobot.a.c.d_2 type, Map<Class<? extends de.greenrobot.a.a_2<?, ?>>, de.greenrobot.a.d.a_2> daoConfigMap) {
        super(db);

        // Each config is obtained through a() on the map entry and then given the same type value,
        // so every DAO in this session shares that type argument.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).a();
        messageDaoConfig.a(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).a();
        conversationDaoConfig.a(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).a();
        contactDaoConfig.a(type);

        attachmentDaoConfig = daoConfigMap.get(AttachmentDao.class).a();
        attachmentDaoConfig.a(type);

        documentDaoConfig = daoConfigMap.get(DocumentDao.class).a();
        documentDaoConfig.a(type);

        documentContactDaoConfig = daoConfigMap.get(DocumentContactDao.class).a();
        documentContactDaoConfig.a(type);

        documentAttachmentsDaoConfig = daoConfigMap.get(DocumentAttachmentsDao.class).a();
        documentAttachmentsDaoConfig.a(type);

        messageContactDaoConfig = daoConfigMap.get(MessageContactDao.class).a();
        messageContactDaoConfig.a(type);

        chatConversationDaoConfig = daoConfigMap.get(ChatConversationDao.class).a();
        chatConversationDaoConfig.a(type);

        chatMessageDaoConfig = daoConfigMap.get(ChatMessageDao.class).a();
        chatMessageDaoConfig.a(type);

        chatDraftDaoConfig = daoConfigMap.get(ChatDraftDao.class).a();
        chatDraftDaoConfig.a(type);

        // DAOs are built only after all eleven configs are assigned, because each constructor
        // takes its config and this session.
        messageDao = new MessageDao(messageDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        attachmentDao = new AttachmentDao(attachmentDaoConfig, this);
        documentDao = new DocumentDao(documentDaoConfig, this);
        documentContactDao = new DocumentContactDao(documentContactDaoConfig, this);
        documentAttachmentsDao = new DocumentAttachmentsDao(documentAttachmentsDaoConfig, this);
        messageContactDao = new MessageContactDao(messageContactDaoConfig, this);

        chatConversationDao = new ChatConversationDao(chatConversationDaoConfig, this);
        chatMessageDao = new ChatMessageDao(chatMessageDaoConfig, this);
        chatDraftDao = new ChatDraftDao(chatDraftDaoConfig, this);

        // Pairs each entity class with the DAO built for it above. A new entity needs a config
        // line, a DAO line and a pairing here.
        a(Message.class, messageDao);
        a(Conversation.class, conversationDao);
        a(Contact.class, contactDao);
        a(Attachment.class, attachmentDao);
        a(Document.class, documentDao);
        a(DocumentContact.class, documentContactDao);
        a(DocumentAttachments.class, documentAttachmentsDao);
        a(MessageContact.class, messageContactDao);
        a(ChatConversation.class, chatConversationDao);
        a(ChatMessage.class, chatMessageDao);
        a(ChatDraft.class, chatDraftDao);
    }
    
    /**
     * Touches every config assigned in the constructor, so a config added there must also be added
     * here.
     */
    public void clearIdentityScopes() {
        messageDaoConfig.b().a();
        conversationDaoConfig.b().a();
        contactDaoConfig.b().a();
        attachmentDaoConfig.b().a();
        documentDaoConfig.b().a();
        documentContactDaoConfig.b().a();
        documentAttachmentsDaoConfig.b().a();
        messageContactDaoConfig.b().a();

        chatConversationDaoConfig.b().a();
        chatMessageDaoConfig.b().a();
        chatDraftDaoConfig.b().a();
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public AttachmentDao getAttachmentDao() {
        return attachmentDao;
    }

    public DocumentDao getDocumentDao() {
        return documentDao;
    }

    public DocumentContactDao getDocumentContactDao() {
        return documentContactDao;
    }

    public DocumentAttachmentsDao getDocumentAttachmentsDao() {
        return documentAttachmentsDao;
    }

    public MessageContactDao getMessageContactDao() {
        return messageContactDao;
    }

    public ChatConversationDao getChatConversationDao() {
        return chatConversationDao;
    }

    public ChatMessageDao getChatMessageDao() {
        return chatMessageDao;
    }

    public ChatDraftDao getChatDraftDao() {
        return chatDraftDao;
    }

}
