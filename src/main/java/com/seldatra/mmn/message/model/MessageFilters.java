package com.seldatra.mmn.message.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldatra.mmn.R;
import com.seldatra.mmn.message.model.mapper.ChatMessageType;

import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.support.db.models.ChatMessage;

/**
 * What a chat message is, read from its body: plain text, or JSON {"type": ..., "data": {...}}
 * where the type is "filelink" (a file, an image or a voice clip, by data.type), "email" (a shared
 * mail) or a SystemType value ("invite", "rename", "cctips").
 */
public final class MessageFilters {

    public static final String SYSTEM_SENDER = "systemreserved@reserved.reserved";

    public static final int TEXT = 0;
    public static final int IMAGE = 1;
    public static final int FILE = 2;
    public static final int VOICE = 3;
    public static final int EMAIL = 4;
    public static final int SYSTEM = 5;

    private MessageFilters() {
    }

    /** The body's JSON object, or null for a plain text body. */
    public static JsonNode json(ChatMessageType message) {
        String body = message.getBody();
        if (body == null || !body.trim().startsWith("{")) {
            return null;
        }
        try {
            JsonNode node = new ObjectMapper().readTree(body);
            return node != null && node.isObject() && node.hasNonNull("type") ? node : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static SystemType systemType(ChatMessageType message) {
        JsonNode node = json(message);
        return node == null ? null : SystemType.companion.from(node.get("type").asText());
    }

    /** One of TEXT, IMAGE, FILE, VOICE, EMAIL, SYSTEM. */
    public static int kind(ChatMessageType message) {
        JsonNode node = json(message);
        if (node == null) {
            return SYSTEM_SENDER.equals(message.getSenderEmail()) ? SYSTEM : TEXT;
        }
        String type = node.get("type").asText();
        if ("email".equals(type)) {
            return EMAIL;
        }
        if ("filelink".equals(type)) {
            JsonNode mime = node.path("data").path("type");
            String mimeType = mime.isMissingNode() ? "" : mime.asText().toLowerCase();
            return mimeType.startsWith("image/") ? IMAGE : "audio/amr".equals(mimeType) ? VOICE : FILE;
        }
        return SystemType.companion.from(type) != null || SYSTEM_SENDER.equals(message.getSenderEmail()) ? SYSTEM : TEXT;
    }

    /** A stored message keeps its star when it is converted again. */
    public static boolean starred(ChatMessage converted, ChatMessageType source) {
        return source instanceof ChatMessage ? ((ChatMessage) source).starred : converted.starred;
    }

    /** The new group name a rename system message carries, else null. */
    public static String getNewName(ChatMessageType message) {
        if (systemType(message) != SystemType.RENAME) {
            return null;
        }
        JsonNode name = json(message).path("data").get("name");
        return name == null ? null : name.asText();
    }

    public static boolean isAddMembers(ChatMessageType message) {
        return systemType(message) == SystemType.INVITE;
    }

    /** System messages are shown without "sender: " in front. */
    public static boolean hasNoSenderPrefix(ChatMessageType message) {
        return kind(message) == SYSTEM;
    }

    public static String getSenderPrefix(ChatMessage message) {
        String sender = ChatConversationUtilsKt.isSentBySelf(message)
                ? Application.getInstance().getString(R.string.you)
                : ModuleRegistry.getContactModule().getContactProvider().getDisplayName(message.getSenderEmail());
        return sender + ": ";
    }

    /** The text a conversation list shows for the message. */
    public static String getContentSnippet(ChatMessageType message) {
        Application app = Application.getInstance();
        JsonNode data = json(message) == null ? null : json(message).path("data");
        switch (kind(message)) {
            case IMAGE:
                return app.getString(R.string.chat_snippet_image);
            case VOICE:
                return app.getString(R.string.chat_snippet_voice);
            case FILE:
                return app.getString(R.string.chat_snippet_file, data.path("name").asText());
            case EMAIL:
                return app.getString(R.string.chat_snippet_email, data.path("name").asText());
            case SYSTEM:
                return systemText(message);
            default:
                return message.getBody();
        }
    }

    /** The text of a system message, or its body when the type is unknown. */
    public static String systemText(ChatMessageType message) {
        SystemType type = systemType(message);
        if (type == SystemType.INVITE) {
            return new InviteSystemMessage().getText(message);
        } else if (type == SystemType.RENAME) {
            return new RenameSystemMessage().getText(message);
        } else if (type == SystemType.CCTIPS) {
            return new CcTipsSystemMessage().getText(message);
        }
        return message.getBody();
    }
}
