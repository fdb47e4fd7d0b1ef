/*
 * Derives a conversation's name, its member list without the current user, whether a message is
 * the user's own, and its preview snippet. isMainUser tests whether any contact's email equals the
 * auth name of the current account's source. otherMembers and isSentBySelf use that result to pick
 * how "self" is recognised: by that exact auth name through isMainEmail, or else by
 * Account.isMyself. getConversationName builds on otherMembers, and getSnippet prefers a pending
 * draft over the last message. Every call reads the current account from the AccountService
 * singleton again, so results follow whichever account is active at call time.
 */
package com.seldatra.mmn.message.model;

import com.seldatra.mmn.R;
import com.seldatra.mmn.account.AccountUtils;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.contact.ui.invitation.ContactDisplayNames;
import me.belrora.yoc.support.db.models.ChatConversation;
import me.belrora.yoc.support.db.models.ChatMessage;
import me.belrora.yoc.support.db.models.Contact;
import org.jetbrains.annotations.NotNull;

public final class ChatConversationUtilsKt {
    @NotNull
    public static final String getConversationName(@NotNull ChatConversation conversation) {
        Intrinsics.checkParameterIsNotNull(conversation, "$receiver");
        List<Contact> otherMembers = otherMembers(conversation);
        // A one-to-one chat with at least one other member is named after the first of them;
        // groups, and chats with no other member, fall through to the subject.
        if (!conversation.isGroup() && !otherMembers.isEmpty()) {
            return ChatConversationUtilsKt.displayNameInChat$default(CollectionsKt.first(otherMembers), false, 1, null);
        }
        CharSequence name = conversation.getSubject();
        // Groups without a usable name are shown by their other members' names.
        if (name == null || StringsKt.isBlank(name)) {
            // The capacity hint is the member count, or 10 when the input is not a Collection.
            Collection<String> names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(otherMembers, 10));
            for (Contact contact : otherMembers) {
                names.add(ChatConversationUtilsKt.displayNameInChat$default(contact, false, 1, null));
            }
            // The separator is ", " with no prefix or suffix, and the limit is -1, so "..." is
            // never added; members X and Y give "X, Y".
            return CollectionsKt.joinToString(names, ", ", "", "", -1, "...", null);
        }
        String result = conversation.getSubject();
        Intrinsics.checkExpressionValueIsNotNull(result, "this.name");
        return result;
    }

    @NotNull
    public static /* synthetic */ String displayNameInChat$default(Contact contact, boolean z, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: displayNameInChat");
        } else if ((i & 1) != 0) {
            z = true;
        }
        return ChatConversationUtilsKt.displayNameInChat(contact, z);
    }

    @NotNull
    public static final String displayNameInChat(@NotNull Contact contact, boolean processMe) {
        Intrinsics.checkParameterIsNotNull(contact, "$receiver");
        // The second and fourth flags are always true; only processMe varies.
        String resolveDisplayName = ContactDisplayNames.resolveDisplayName(contact, true, processMe, true);
        Intrinsics.checkExpressionValueIsNotNull(resolveDisplayName, "ContactViewModelUtils.ge\u2026s, true, processMe, true)");
        return resolveDisplayName;
    }

    public static final boolean isMainUser(@NotNull ChatConversation conversation) {
        Intrinsics.checkParameterIsNotNull(conversation, "$receiver");
        Object obj = null;
        // Linear scan that stops at the first contact whose email equals the account's auth name;
        // the account is read again for each contact.
        Iterator it = ((Iterable) conversation.getContacts()).iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            String email = ((Contact) next).getEmail();
            Account account = AccountService.getInstance().getAccount();
            Source source;
            Source.Auth auth;
            String name;
            if (account != null && (source = AccountUtils.getSource(account)) != null
                    && (auth = source.auth) != null) {
                name = auth.name;
            } else {
                // Without an account, source or auth, the comparison value is null, so only a
                // contact with a null email would match.
                name = null;
            }
            if (Intrinsics.areEqual((Object) email, (Object) name)) {
                obj = next;
                break;
            }
        }
        // True only if some contact matched; an empty contact list gives false.
        return obj != null;
    }

    @NotNull
    public static final List<Contact> otherMembers(@NotNull ChatConversation conversation) {
        Intrinsics.checkParameterIsNotNull(conversation, "$receiver");
        Account account = AccountService.getInstance().getAccount();
        if (account != null) {
            List<Contact> list;
            // When the main user is in the conversation, contacts are removed by exact match on
            // the auth name; otherwise Account.isMyself decides.
            if (isMainUser(conversation)) {
                Iterable<Contact> iterable = (Iterable) conversation.getContacts();
                Collection<Contact> result = new ArrayList<>();
                for (Contact contact : iterable) {
                    String email = contact.getEmail();
                    // In this branch a contact with a null email throws here.
                    Intrinsics.checkExpressionValueIsNotNull(email, "it.email");
                    if (!isMainEmail(account, email)) {
                        result.add(contact);
                    }
                }
                list = (List<Contact>) result;
            } else {
                Iterable<Contact> iterable2 = (Iterable) conversation.getContacts();
                Collection<Contact> result2 = new ArrayList<>();
                for (Contact contact : iterable2) {
                    if (!account.isMyself(contact.getEmail())) {
                        result2.add(contact);
                    }
                }
                list = (List<Contact>) result2;
            }
            // If filtering removed everyone, such as a chat whose only contact is the user, the
            // first contact is returned so callers still have a name; an empty contact list stays
            // empty.
            if (list.isEmpty()) {
                return CollectionsKt.take(conversation.getContacts(), 1);
            }
            return list;
        }
        // With no signed-in account there are no members to return.
        return CollectionsKt.emptyList();
    }

    public static final boolean isSentBySelf(@NotNull ChatMessage message) {
        boolean z = false;
        Intrinsics.checkParameterIsNotNull(message, "$receiver");
        try {
            Account account = AccountService.getInstance().getAccount();
            if (account != null) {
                ChatConversation conversation = message.getConversation();
                if (conversation != null) {
                    // Uses the same self test as otherMembers, so a message's author and a
                    // conversation's members are judged by one rule.
                    if (isMainUser(conversation)) {
                        String senderId = message.getSenderEmail();
                        Intrinsics.checkExpressionValueIsNotNull(senderId, "senderId");
                        z = isMainEmail(account, senderId);
                    } else {
                        z = account.isMyself(message.getSenderEmail());
                    }
                }
            }
        } catch (Throwable th) {
        }
        return z;
    }

    public static final boolean isMainEmail(@NotNull Account account, @NotNull String email) {
        Intrinsics.checkParameterIsNotNull(account, "$receiver");
        Intrinsics.checkParameterIsNotNull(email, "email");
        Source.Auth auth = AccountUtils.getSource(account).auth;
        // True only when an auth entry exists and its name equals email; with no auth the null
        // never equals the non-null email.
        return Intrinsics.areEqual(auth != null ? (Object) auth.name : (Object) null, (Object) email);
    }

    @NotNull
    public static final String getSnippet(@NotNull ChatConversation conversation) {
        Intrinsics.checkParameterIsNotNull(conversation, "$receiver");
        return ChatConversationUtilsKt.buildSnippet(conversation.getLastMessage(), conversation);
    }

    // A pending draft takes precedence over the last message.
    private static String buildSnippet(ChatMessage lastMessage, ChatConversation conversation) {
        if (conversation.hasText()) {
            // A draft's preview is the draft prefix string followed by the draft text.
            return Application.getInstance().getString(R.string.draft_prefix) + conversation.text;
        }
        if (lastMessage == null) {
            // No draft and no last message gives an empty preview.
            return "";
        }
        // Messages that hasNoSenderPrefix accepts show only their content; all others get the
        // sender prefix placed in front.
        return MessageFilters.hasNoSenderPrefix(lastMessage) ? MessageFilters.getContentSnippet(lastMessage) : MessageFilters.getSenderPrefix(lastMessage) + MessageFilters.getContentSnippet(lastMessage);
    }
}
