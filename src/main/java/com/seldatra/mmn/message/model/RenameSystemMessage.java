/*
 * Turns a rename system message into display text: getText parses the message body as JSON and
 * hands the tree to renderText, which reads data.name and data.operator and fills in the localized
 * rename string. The operator is shown as the "you" string when the contact provider reports an
 * email source for that address, and otherwise by its contact display name. A parse failure or a
 * missing field gives an empty string instead of an exception.
 */
package com.seldatra.mmn.message.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldatra.mmn.R;
import com.seldatra.mmn.message.model.mapper.ChatMessageType;

import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.contact.core.ContactProvider;

import org.jetbrains.annotations.NotNull;

/**
 * <code>{"data":{"name":"test","operator":"..."}}<code/>
 *
 */
public final class RenameSystemMessage implements SystemMessage{
    @NotNull
    @Override
    public String getText(@NotNull ChatMessageType chatMessageType) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(chatMessageType, "chatMessage");
        String json = chatMessageType.getBody();
        JsonNode jsonNode = null;

        ObjectMapper mapper = new ObjectMapper();
        String text = "";
        try {
            // Any parse error is swallowed, so jsonNode stays null and the caller gets "" rather
            // than an exception.
            jsonNode = mapper.readTree(json);
        } catch (Exception e) {
            jsonNode = null;
        }

        if (null != jsonNode) {
            text = renderText(jsonNode);
            if (null == text) {
                text = "";
            }
        } else {
            return text;
        }
        return text;
    }

    private String renderText(JsonNode jsonNode) {
        Application application = Application.getInstance();
        ContactProvider contactProvider = ModuleRegistry.getContactModule().getContactProvider();

        String name;
        String operator;
        // path("data") gives a missing node instead of null when "data" is absent, and get("name")
        // on it returns null, so both cases end in the early return of "".
        JsonNode s1 = jsonNode.path("data").get("name");
        if (null != s1) {
            name = s1.asText();
            if (null == name) {
                return "";
            }
        } else {
            return "";
        }

        JsonNode s2 = jsonNode.path("data").get("operator");
        if (null != s2) {
            operator = s2.asText();
            if (null == operator) {
                return "";
            }
        } else {
            return "";
        }

        boolean has = contactProvider.hasEmailSource(operator);
        String operatorDisplay;
        if (has) {
            operatorDisplay = application.getString(R.string.you);
        } else {
            operatorDisplay = contactProvider.getDisplayName(operator);
        }

        // The operator's display text fills the first placeholder and the new name the second.
        String rename = application.getString(R.string.system_message_rename, operatorDisplay, name);
        return rename;
    }
}
