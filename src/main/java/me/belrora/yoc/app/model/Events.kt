/*
 * Defines plain event holder classes and two helpers that post any object on the default EventBus.
 * A plain post reaches only the subscribers registered at that moment. A sticky post is also
 * stored by the bus, keyed by the event's class. Subscribers pick events by the parameter type of
 * their handler method, so every class here acts as its own key, even those without fields.
 */
package me.belrora.yoc.app.model

import de.greenrobot.event.EventBus
import me.belrora.yoc.account.model.Account
import me.belrora.yoc.account.model.Source
import me.belrora.yoc.support.db.models.Attachment
import me.belrora.yoc.support.db.models.Contact
import me.belrora.yoc.support.db.models.Document
import me.belrora.yoc.support.db.models.Message

/**
 * App-wide events, posted on the default EventBus. Subscribers use the EventBus 2 naming
 * (onEvent, onEventMainThread) and register themselves.
 */
object Events {

    /**
     * Gives Java callers a static field named instance, as in Events.instance.fireEvent(event),
     * alongside the INSTANCE field Kotlin generates for the object.
     */
    @JvmField
    val instance = this

    fun fireEvent(event: Any) {
        EventBus.getDefault().post(event)
    }

    /** Kept by the bus, so a subscriber registering later (registerSticky) still receives it. */
    fun fireStickyEvent(event: Any) {
        // Only the latest sticky event of each class is stored, so posting a second one replaces
        // the first.
        EventBus.getDefault().postSticky(event)
    }

    /**
     * Classes with no fields signal by their type alone.
     */
    class NotificationMessageArrivedEvent

    class MessageSourceEndpointChangedEvent(val emails: List<String>)

    class MessageSourceAddedEvent(val messageSource: Source)

    class MessageSourceRemovedEvent(val messageSource: Source)

    /**
     * isProtocolChanged tells subscribers whether the source's protocol changed along with its
     * other settings.
     */
    class MessageSourceChangedEvent(val messageSource: Source, val isProtocolChanged: Boolean)

    class MessageSourceValidStateChangedEvent(val source: Source, val isValid: Boolean)

    class MessageSourceUnauthorizedEvent(val email: String)

    class MessageUnreadEvent(val unread: Int)

    /** code is the backend's answer: 401, 418 or 419. */
    class ServerSdkUnauthorizedEvent(val code: Int)

    class OnFeedbackEvent

    class RefreshTokenEvent(val email: String)

    class AccountLoggedOutEvent(val account: Account?)

    class ContactsSyncedEvent

    class ContactsFromEmailEvent(val contacts: List<Contact>)

    class ContactsFromChatEvent(val contacts: List<Contact>)

    class EmailAttachmentsReceivedEvent(val attachments: List<Attachment>)

    class ChatFileReceivedEvent(val document: Document, val senderEmail: String, val memberEmails: List<String>)

    class AttachmentDeletedEvent(val attachments: List<Attachment>)

    class MessagesDeletedEvent(val messages: List<Message>)

    class MessageSentEvent(val message: Message)

    class PreviewImageDeleteEvent

    class MessageLoadCompletedEvent

    class ChatNameChangedEvent(val conversationId: String, val name: String)

    class AddChatMembersEvent

    class SingleChatToGroupChatEvent(val conversationKey: String)
}
