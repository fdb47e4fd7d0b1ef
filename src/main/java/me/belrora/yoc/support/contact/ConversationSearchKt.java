/*
 * Turns a ChatConversation into UI models for search results and avatars. Both functions take the
 * title, email and avatar URL from the first of the conversation's other members. For a self chat
 * they use fixed resource avatars with an empty title and email instead. toSearchItem also packs
 * the item type and the conversation key into a JSON string that travels with the SearchItem.
 */
package me.belrora.yoc.support.contact;

import com.seldatra.mmn.message.model.ChatConversationUtilsKt;
import com.seldatra.mmn.message.ui.SearchItem;
import com.seldatra.mmn.message.ui.SearchItemAdapter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.support.db.models.ChatConversation;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.view.custom.ContactAvatarView;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConversationSearchKt {
    @NotNull
    public static final SearchItem toSearchItem(
            @NotNull ChatConversation $receiver) {
        String snippet;
        String email;
        String avatarId;
        String title;
        String conversationName = ChatConversationUtilsKt.getConversationName($receiver);
        snippet = ChatConversationUtilsKt.getSnippet($receiver);
        if ($receiver.isSelfChat()) {
            title = "";
            avatarId = "res://yoc/2130837932";
            email = "";
        } else {
            // first throws NoSuchElementException when otherMembers is empty, so a conversation
            // that is not a self chat must have another member here; getAvatarmodel checks for
            // that case instead.
            Contact member = CollectionsKt.first(ChatConversationUtilsKt.otherMembers($receiver));
            title = ChatConversationUtilsKt.displayNameInChat(member, false);
            email = member.getEmail();
            Intrinsics.checkExpressionValueIsNotNull(email, "member.email");
            avatarId = Services.getInstance().getAvatarUrl(
                    member.getAvatarId(), 100);
            Intrinsics.checkExpressionValueIsNotNull(avatarId, "Supports.getRxServerSdk(…Url(member.avatarId, 100)");
        }
        SearchItem.Avatar avatar = new SearchItem.Avatar(email, title, avatarId);
        JSONObject extra;
        try {
            // The extra payload holds two entries, the conversation item type under the type key
            // and the conversation key under the id key, and SearchItem receives it as its
            // toString text.
            extra = new JSONObject().put(SearchItem.Companion.getTypeKey(),
                    SearchItem.ItemType.CONVERSAITON.getValue())
                    .put(SearchItem.Companion.getIdKey(), $receiver.getConversationKey());
        } catch (JSONException e) {
            // Written as a throw so the compiler treats this branch as ending; sneakyThrow itself
            // throws before it can return.
            throw sneakyThrow(e);
        }
        return new SearchItem(conversationName, snippet, SearchItemAdapter.ViewType.SearchItem,
                avatar, extra.toString());


    }

    @NotNull
    public static final ContactAvatarView.AvatarModel getAvatarmodel(
            @NotNull ChatConversation receiver) {
        ContactAvatarView.AvatarModel avatarModel = new ContactAvatarView.AvatarModel();
        List<Contact> members = ChatConversationUtilsKt.otherMembers(receiver);
        // An empty member list also takes this branch, so no member lookup runs. A pinned
        // conversation gets the first resource avatar, and an unpinned or null flag gets the
        // second.
        if (receiver.isSelfChat() || (members.isEmpty())) {
            avatarModel.title = "";
            avatarModel.email = "";
            Boolean starred = receiver.isPinned();
            avatarModel.avatarUrl = (starred != null ? starred : false)
                    ? "res://yoc/2130837915" : "res://yoc/2130837932";
        } else {
            // After the isEmpty check above, firstOrNull always finds a member here.
            Contact memberFirst = CollectionsKt.firstOrNull(members);
            if (memberFirst != null) {
                Contact member = (memberFirst);
                avatarModel.title = ChatConversationUtilsKt.displayNameInChat(member, false);
                avatarModel.email = member.getEmail();
                avatarModel.avatarUrl = Services.getInstance().getAvatarUrl(member.getAvatarId(),
                        100);

            }
        }
        return avatarModel;
    }

    // rethrows a checked exception unchanged, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
