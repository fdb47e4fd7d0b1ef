/*
 * Turns a chat message body holding JSON into the localized text of an invite notice. getText
 * parses the body, and buildInviteText reads data.inviter and data.invitees. It then asks
 * InviterNameGenerator for the inviter's name and InviteeNameGenerator for the joined invitee
 * names, and fills both into the invite string resource. InviteeNameGenerator picks one of three
 * InviteeHint strategies by counting how many invitees the contact provider reports as the current
 * user. A parse failure or any missing field yields an empty string rather than null.
 */
package com.seldatra.mmn.message.model;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldatra.mmn.R;
import com.seldatra.mmn.message.model.mapper.ChatMessageType;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InviteSystemMessage implements SystemMessage {

    @NotNull
    @Override
    public String getText(@NotNull ChatMessageType chatMessage) {
        // Stays null when the body is not valid JSON; the exception is swallowed, so the caller
        // gets an empty string instead of an error.
        JsonNode root = null;
        try {
            // A new ObjectMapper is built on each call; no parser state is shared between
            // messages.
            root = new ObjectMapper().readTree(chatMessage.getBody());
        } catch (Exception e) {
            /* no-op */
        }
        String text = root == null ? null : buildInviteText(root);
        // Maps a null text to an empty string, so the NotNull return contract holds on every path.
        return text == null ? "" : text;
    }

    /**
     * Returns an empty string as soon as the contact provider, data, data.inviter or data.invitees
     * is absent, so a partial payload never produces half-filled text.
     */
    private final String buildInviteText(JsonNode root) {
        JsonNode data;
        JsonNode inviteeNodes;
        Application application = Application.getInstance();
        // Both generators need this provider to resolve emails to names and to tell which address
        // is the current user.
        ContactProvider contactProvider = ModuleRegistry.getContactModule().getContactProvider();
        if (contactProvider == null) {
            return "";
        }
        if ((data = root.get("data")) == null) {
            return "";
        }
        JsonNode inviterNode = data.get("inviter");
        if (inviterNode == null) {
            return "";
        }
        String inviter = inviterNode.asText();
        if (inviter == null) {
            return "";
        }
        if ((inviteeNodes = data.get("invitees")) == null) {
            return "";
        }
        List<String> invitees = new ArrayList<>();
        // Each element is read as text in iteration order; an empty array gives an empty invitee
        // list.
        for (JsonNode node : inviteeNodes) {
            invitees.add(node.asText());
        }
        InviterNameGenerator inviterNameGenerator = new InviterNameGenerator(contactProvider, application);
        String inviterName = inviterNameGenerator.generate(inviter);
        InviteeNameGenerator inviteeNameGenerator = new InviteeNameGenerator(contactProvider, application);
        String inviteeName = inviteeNameGenerator.generate(invitees);
        // The resource takes the inviter name as its first argument and the joined invitee names
        // as its second.
        return application.getString(R.string.system_message_invite, inviterName, inviteeName);
    }

    public interface InviteeHint {

        @NotNull
        String email2Name(@NotNull String email, @NotNull ContactProvider contactProvider);

        @NotNull
        String hint(@NotNull List<String> invitees);

        /**
         * Holds the name lookup that all three strategies delegate to, each passing itself as
         * $this.
         */
        final class InviteeHintDefaults {
            @NotNull
            public static String email2Name(@NotNull InviteeHint $this, @NotNull String email, @NotNull ContactProvider contactProvider) {
                // Uses the contact's name only when it is non-empty; a missing contact or a null
                // or empty name falls back to StringUtils.getDisplayName on the email.
                Contact contact = contactProvider.getContact(email);
                return contact == null || contact.getName() == null || contact.getName().length() == 0
                        ? StringUtils.getDisplayName(email) : contact.getName();
            }
        }
    }

    /**
     * Strategy for when no invitee is the current user, so every email is resolved to a name.
     */
    public static final class InviteWithoutYou implements InviteeHint {

        @NotNull
        private final ContactProvider contactProvider;
        @NotNull
        private final Context context;

        public InviteWithoutYou(@NotNull ContactProvider contactProvider, @NotNull Context context) {
            this.contactProvider = contactProvider;
            this.context = context;
        }

        @NotNull
        public final ContactProvider getContactProvider() {
            return contactProvider;
        }

        @NotNull
        public final Context getContext() {
            return context;
        }

        @NotNull
        @Override
        public String email2Name(@NotNull String email, @NotNull ContactProvider contactProvider) {
            return InviteeHint.InviteeHintDefaults.email2Name(this, email, contactProvider);
        }

        @Override
        @NotNull
        public String hint(@NotNull List<String> invitees) {
            List<String> names = new ArrayList<>();
            for (String invitee : invitees) {
                names.add(email2Name(invitee, contactProvider));
            }
            // Names are joined with a comma and a space in the original order; an empty list
            // yields an empty string.
            return android.text.TextUtils.join(", ", names);
        }
    }

    /**
     * Strategy for when every invitee is the current user; the list itself is ignored and only the
     * you string resource is returned.
     */
    public static final class InviteYouOnly implements InviteeHint {

        @NotNull
        private final Context context;

        public InviteYouOnly(@NotNull Context context) {
            this.context = context;
        }

        @NotNull
        public final Context getContext() {
            return context;
        }

        @NotNull
        @Override
        public String email2Name(@NotNull String email, @NotNull ContactProvider contactProvider) {
            return InviteeHint.InviteeHintDefaults.email2Name(this, email, contactProvider);
        }

        @NotNull
        @Override
        public String hint(@NotNull List<String> invitees) {
            String you = context.getString(R.string.you);
            return you;
        }
    }

    /**
     * Strategy for a mix of the current user and others, which places the user's entry last.
     */
    public static final class InviteYouAndOthers implements InviteeHint {

        @NotNull
        private final ContactProvider contactProvider;
        @NotNull
        private final Context context;

        public InviteYouAndOthers(@NotNull ContactProvider contactProvider, @NotNull Context context) {
            this.contactProvider = contactProvider;
            this.context = context;
        }

        @NotNull
        public final ContactProvider getContactProvider() {
            return contactProvider;
        }

        @NotNull
        public final Context getContext() {
            return context;
        }

        @NotNull
        @Override
        public String email2Name(@NotNull String email, @NotNull ContactProvider contactProvider) {
            return InviteeHint.InviteeHintDefaults.email2Name(this, email, contactProvider);
        }

        @NotNull
        @Override
        public String hint(@NotNull List<String> invitees) {
            // Records only the first entry matching the current user; the loop stops there.
            int indexOfYou = -1;
            int index = 0;
            for (String invitee : invitees) {
                if (contactProvider.isMe(invitee)) {
                    indexOfYou = index;
                    break;
                }
                index++;
            }

            // Works on a copy, so the caller's list keeps its order.
            List<String> names = new ArrayList<>(invitees);
            if (indexOfYou >= 0) {
                // Moves that entry to the end, e.g. [me, a, b] becomes [a, b, me], so the joined
                // text lists A and B before the and_you string.
                names.add(names.remove(indexOfYou));
            }

            List<String> list = new ArrayList<>();
            for (String it : names) {
                // Every entry that is the current user, not only the moved one, is rendered with
                // the and_you string.
                list.add(contactProvider.isMe(it) ? context.getString(R.string.and_you) : email2Name(it, contactProvider));
            }
            return android.text.TextUtils.join(", ", list);
        }

    }

    /**
     * Chooses and runs an InviteeHint; a hint set through setInviteeHint replaces the automatic
     * choice.
     */
    public static final class InviteeNameGenerator {
        @NotNull
        private final ContactProvider contactProvider;
        @NotNull
        private final Context context;
        @Nullable
        private InviteeHint inviteeHint;

        public InviteeNameGenerator(@NotNull ContactProvider contactProvider, @NotNull Context context) {
            this.contactProvider = contactProvider;
            this.context = context;
        }

        @NotNull
        public final ContactProvider getContactProvider() {
            return contactProvider;
        }

        @NotNull
        public final Context getContext() {
            return context;
        }

        @Nullable
        public final InviteeHint getInviteeHint() {
            return inviteeHint;
        }

        public final void setInviteeHint(@Nullable InviteeHint inviteeHint) {
            this.inviteeHint = inviteeHint;
        }

        @NotNull
        public final String generate(@NotNull List<String> invitees) {
            // The phrasing depends on whether the user is among the invitees: not at all, alone,
            // or with others. A hint set on the generator is used as it is.
            InviteeHint hint = inviteeHint;
            // The strategy chosen here is not stored in the field, so each call counts the
            // invitees again.
            if (hint == null) {
                int mine = 0;
                for (String invitee : invitees) {
                    if (contactProvider.isMe(invitee)) {
                        mine++;
                    }
                }
                // Example: three invitees of whom one is the user give mine = 1, which is neither
                // 0 nor 3, so InviteYouAndOthers is used; an empty list gives mine = 0 and
                // InviteWithoutYou.
                hint = mine == 0 ? new InviteWithoutYou(contactProvider, context)
                        : mine == invitees.size() ? new InviteYouOnly(context)
                        : new InviteYouAndOthers(contactProvider, context);
            }
            return hint.hint(invitees);
        }

    }

    /**
     * Resolves the inviter's email to the name shown at the start of the notice.
     */
    public static final class InviterNameGenerator {
        @NotNull
        private final ContactProvider contactProvider;
        @NotNull
        private final Context context;

        public InviterNameGenerator(@NotNull ContactProvider contactProvider, @NotNull Context context) {
            this.contactProvider = contactProvider;
            this.context = context;
        }

        @NotNull
        public final ContactProvider getContactProvider() {
            return contactProvider;
        }

        @NotNull
        public final Context getContext() {
            return context;
        }

        @NotNull
        public final String generate(@NotNull String inviterEmail) {
            Contact contact = contactProvider.getContact(inviterEmail);
            String inviterName;
            // The current-user check runs first, so the user is shown with the you string even
            // when a contact entry exists.
            if (contactProvider.isMe(inviterEmail)) {
                inviterName = context.getString(R.string.you);
            } else if (contact != null) {
                inviterName = ChatConversationUtilsKt.displayNameInChat(contact, false);
                // Falls back to the email's display form when the contact yields no chat display
                // name.
                if (inviterName == null) {
                    inviterName = StringUtils.getDisplayName(inviterEmail);
                }
            } else {
                inviterName = StringUtils.getDisplayName(inviterEmail);
            }
            return inviterName;
        }

    }
}
