/*
 * Converts a SendBird SDK message into the app's ChatMessageType model. The constructor copies the
 * message id, the channel URL as the conversation id and the creation time, then branches on the
 * runtime type. For a UserMessage the sender is read from the "actualSender" field of the
 * message's JSON data, falling back to the SDK sender's user id, and the result is decrypted with
 * the key held by SendBirdExtensionsKt. Admin messages and all other types get a fixed reserved
 * sender address. Recipient and thread tag start empty and are only changed through their setters.
 */
package com.seldatra.mmn.message.model.sendbird;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldatra.mmn.cache.CryptoUtilsKt;
import com.seldatra.mmn.message.model.mapper.ChatMessageType;
import com.sendbird.android.AdminMessage;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.UserMessage;

import java.io.IOException;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SendBirdChatMessage implements ChatMessageType {
    @NotNull
    private String messageId;
    @NotNull
    private String senderEmail;
    @NotNull
    private String conversationId;
    @NotNull
    private Date sentDate;
    @NotNull
    private String body;
    @NotNull
    private String data;
    @NotNull
    private String extra;
    /**
     * Never assigned by the constructor, so this stays empty unless a caller sets it afterwards.
     */
    @NotNull
    private String recipientEmail = "";
    @NotNull
    private String threadTag = "";

    @Override
    @NotNull
    public String getMessageId() {
        return this.messageId;
    }

    @Override
    public void setMessageId(@NotNull String messageId) {
        // The setters with this check throw at run time when handed null, so a partially converted
        // message fails fast.
        Intrinsics.checkParameterIsNotNull(messageId, "<set-?>");
        this.messageId = messageId;
    }

    @Override
    @NotNull
    public String getSenderEmail() {
        return this.senderEmail;
    }

    @Override
    public void setSenderEmail(@NotNull String senderEmail) {
        Intrinsics.checkParameterIsNotNull(senderEmail, "<set-?>");
        this.senderEmail = senderEmail;
    }

    @Override
    @NotNull
    public String getConversationId() {
        return this.conversationId;
    }

    @Override
    public void setConversationId(@NotNull String conversationId) {
        Intrinsics.checkParameterIsNotNull(conversationId, "<set-?>");
        this.conversationId = conversationId;
    }

    @Override
    @NotNull
    public Date getSentDate() {
        return this.sentDate;
    }

    @Override
    public void setSentDate(@NotNull Date sentDate) {
        Intrinsics.checkParameterIsNotNull(sentDate, "<set-?>");
        this.sentDate = sentDate;
    }

    @Override
    @NotNull
    public String getBody() {
        return this.body;
    }

    @Override
    public void setBody(@NotNull String body) {
        Intrinsics.checkParameterIsNotNull(body, "<set-?>");
        this.body = body;
    }

    @NotNull
    public String getData() {
        return this.data;
    }

    public void setData(@NotNull String data) {
        Intrinsics.checkParameterIsNotNull(data, "<set-?>");
        this.data = data;
    }

    @NotNull
    public String getExtra() {
        return this.extra;
    }

    public void setExtra(@NotNull String extra) {
        Intrinsics.checkParameterIsNotNull(extra, "<set-?>");
        this.extra = extra;
    }

    @Override
    @NotNull
    public String getRecipientEmail() {
        return this.recipientEmail;
    }

    @Override
    public void setRecipientEmail(@NotNull String recipientEmail) {
        this.recipientEmail = recipientEmail;
    }

    @Override
    @NotNull
    public String getThreadTag() {
        return this.threadTag;
    }

    @Override
    public void setThreadTag(@NotNull String threadTag) {
        this.threadTag = threadTag;
    }

    // Reads "actualSender" from the message's JSON data, falling back to defaultId
    private final String parseSenderIdFromJson(String jsonString, String defaultId) {
        try {
            // An empty data string skips JSON parsing and keeps the fallback. For example, ""
            // gives the sender's userId, and {"actualSender":"abc"} gives "abc".
            if (jsonString.length() != 0) {
                // Malformed JSON makes readTree throw an IOException, which is rethrown unchecked
                // below, so the whole constructor fails. A document without the field gives a null
                // node and keeps the fallback.
                JsonNode node = new ObjectMapper().readTree(jsonString).get("actualSender");
                if (node != null) {
                    String actualSender = node.asText();
                    if (actualSender != null) {
                        defaultId = actualSender;
                    }
                }
            }
            return defaultId;
        } catch (IOException e) {
            // sneakyThrow never returns; wrapping the call in throw only satisfies the compiler's
            // need for a return or throw on this path.
            throw sneakyThrow(e);
        }
    }

    public SendBirdChatMessage(@NotNull BaseMessage message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        // The SDK's numeric id is stored as its decimal string form.
        this.setMessageId(String.valueOf(message.getMessageId()));
        String channelUrl = message.getChannelUrl();
        Intrinsics.checkExpressionValueIsNotNull(channelUrl, "message.channelUrl");
        this.setConversationId(channelUrl);
        // createdAt is passed straight to Date as epoch milliseconds.
        this.setSentDate(new Date(message.getCreatedAt()));
        String value;
        if (message instanceof UserMessage) {
            value = ((UserMessage) message).getData();
            Intrinsics.checkExpressionValueIsNotNull(value, "message.data");
            String defaultId = ((UserMessage) message).getSender().getUserId();
            Intrinsics.checkExpressionValueIsNotNull(defaultId, "message.sender.userId");
            // Sender ids are decrypted with the SendBird key
            value = CryptoUtilsKt.simpleAESDecrypt(this.parseSenderIdFromJson(value, defaultId), SendBirdExtensionsKt.getSB_ENCRYPT_KEY());
            this.setSenderEmail(value);
            value = ((UserMessage) message).getMessage();
            Intrinsics.checkExpressionValueIsNotNull(value, "message.message");
            this.setBody(value);
            value = ((UserMessage) message).getData();
            Intrinsics.checkExpressionValueIsNotNull(value, "message.data");
            this.setData(value);
        } else if (message instanceof AdminMessage) {
            // Admin messages carry no user sender, so a fixed reserved address marks them as
            // system messages.
            this.setSenderEmail("systemreserved@reserved.reserved");
            value = ((AdminMessage) message).getMessage();
            Intrinsics.checkExpressionValueIsNotNull(value, "message.message");
            this.setBody(value);
            value = ((AdminMessage) message).getData();
            Intrinsics.checkExpressionValueIsNotNull(value, "message.data");
            this.setData(value);
        } else {
            // Any other message subclass keeps no text or data, only the id, conversation and date
            // set above.
            this.setSenderEmail("systemreserved@reserved.reserved");
            this.setBody("");
            this.setData("");
        }

        // Extra is always empty after construction; only setExtra changes it.
        this.setExtra("");
    }

    // Propagates a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
