/*
 * Builds one session over an SQLite database that owns eleven DAOs, one per entity type of the
 * message, contact, document and chat models. The constructor runs in three ordered passes. First
 * it derives each DAO's config from the shared map and sets its identity scope. Then it builds
 * each DAO from that config and this session, and finally it registers each DAO under its entity
 * class. The configs are kept so clearIdentityScopes can empty every DAO's cache later, and the
 * getters hand out the DAOs built once here.
 */
package me.belrora.yoc.support.db.models;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends de.greenrobot.dao.AbstractDaoSession {

    /**
     * Configs kept per DAO after construction; they hold the identity scope that
     * clearIdentityScopes empties, and each DAO below was built from the matching one.
     */
    private final de.greenrobot.dao.internal.DaoConfig messageDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig conversationDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig contactDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig attachmentDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig documentDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig documentContactDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig documentAttachmentsDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig messageContactDaoConfig;

    /**
     * Final, so each getter returns the same DAO instance for the whole life of the session.
     */
    private final MessageDao messageDao;
    private final ConversationDao conversationDao;
    private final ContactDao contactDao;
    private final AttachmentDao attachmentDao;
    private final DocumentDao documentDao;
    private final DocumentContactDao documentContactDao;
    private final DocumentAttachmentsDao documentAttachmentsDao;
    private final MessageContactDao messageContactDao;

    /**
     * The three chat configs and DAOs go through the same steps as the first eight: cloned and
     * scoped in the constructor, then cleared in clearIdentityScopes.
     */
    private final de.greenrobot.dao.internal.DaoConfig chatConversationDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig chatMessageDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig chatDraftDaoConfig;

    private final ChatConversationDao chatConversationDao;
    private final ChatMessageDao chatMessageDao;
    private final ChatDraftDao chatDraftDao;

    /**
     * The map must have an entry for each of the eleven DAO classes named below; a missing one
     * makes get return null and the clone call throw NullPointerException before any DAO exists.
     */
    public DaoSession(SQLiteDatabase db, de.greenrobot.dao.identityscope.IdentityScopeType type, Map<Class<? extends de.greenrobot.dao.AbstractDao<?, ?>>, de.greenrobot.dao.internal.DaoConfig> daoConfigMap) {
        super(db);

        // Each config is obtained through clone() on the map entry and then given the same type value,
        // so every DAO in this session shares that type argument.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        attachmentDaoConfig = daoConfigMap.get(AttachmentDao.class).clone();
        attachmentDaoConfig.initIdentityScope(type);

        documentDaoConfig = daoConfigMap.get(DocumentDao.class).clone();
        documentDaoConfig.initIdentityScope(type);

        documentContactDaoConfig = daoConfigMap.get(DocumentContactDao.class).clone();
        documentContactDaoConfig.initIdentityScope(type);

        documentAttachmentsDaoConfig = daoConfigMap.get(DocumentAttachmentsDao.class).clone();
        documentAttachmentsDaoConfig.initIdentityScope(type);

        messageContactDaoConfig = daoConfigMap.get(MessageContactDao.class).clone();
        messageContactDaoConfig.initIdentityScope(type);

        chatConversationDaoConfig = daoConfigMap.get(ChatConversationDao.class).clone();
        chatConversationDaoConfig.initIdentityScope(type);

        chatMessageDaoConfig = daoConfigMap.get(ChatMessageDao.class).clone();
        chatMessageDaoConfig.initIdentityScope(type);

        chatDraftDaoConfig = daoConfigMap.get(ChatDraftDao.class).clone();
        chatDraftDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has had its identity scope set, because each
        // DAO is built from its config at this point and also receives this session.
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

        // Registering maps each entity class to its DAO in the base session, so operations given
        // only an entity object or class find the right DAO.
        registerDao(Message.class, messageDao);
        registerDao(Conversation.class, conversationDao);
        registerDao(Contact.class, contactDao);
        registerDao(Attachment.class, attachmentDao);
        registerDao(Document.class, documentDao);
        registerDao(DocumentContact.class, documentContactDao);
        registerDao(DocumentAttachments.class, documentAttachmentsDao);
        registerDao(MessageContact.class, messageContactDao);
        registerDao(ChatConversation.class, chatConversationDao);
        registerDao(ChatMessage.class, chatMessageDao);
        registerDao(ChatDraft.class, chatDraftDao);
    }
    
    /**
     * Empties the cached entities in all eleven identity scopes so later loads go back to the
     * database instead of returning objects kept in memory; the DAOs and configs themselves stay
     * in place.
     */
    public void clearIdentityScopes() {
        messageDaoConfig.getIdentityScope().clear();
        conversationDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        attachmentDaoConfig.getIdentityScope().clear();
        documentDaoConfig.getIdentityScope().clear();
        documentContactDaoConfig.getIdentityScope().clear();
        documentAttachmentsDaoConfig.getIdentityScope().clear();
        messageContactDaoConfig.getIdentityScope().clear();

        chatConversationDaoConfig.getIdentityScope().clear();
        chatMessageDaoConfig.getIdentityScope().clear();
        chatDraftDaoConfig.getIdentityScope().clear();
    }

    /**
     * The getters return the DAOs built in the constructor and create nothing.
     */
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
