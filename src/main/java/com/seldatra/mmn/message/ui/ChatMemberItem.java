package com.seldatra.mmn.message.ui;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import me.belrora.yoc.support.view.custom.ContactAvatarView;
import org.jetbrains.annotations.NotNull;

@Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = {"\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\t\b\u0086\b\u0018\u00002\u00020\u0001B\u0015\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\t\u0010\u000b\u001a\u00020\u0003H\u00c6\u0003J\t\u0010\f\u001a\u00020\u0005H\u00c6\u0003J\u001d\u0010\r\u001a\u00020\u00002\b\b\u0002\u0010\u0002\u001a\u00020\u00032\b\b\u0002\u0010\u0004\u001a\u00020\u0005H\u00c6\u0001R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u0007\u0010\bR\u0011\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\b\n\0\u001a\u0004\b\t\u0010\n\u00a8\u0006\u000e"},
        d2 = {"Lcom/seldatra/mmn/message/ui/ChatMemberItem;", "", "avatarModel", "Lme/belrora/yoc/support/view/custom/ContactAvatarView$AvatarModel;", "name", "", "(Lme/belrora/yoc/support/view/custom/ContactAvatarView$AvatarModel;Ljava/lang/String;)V", "getAvatarModel", "()Lme/belrora/yoc/support/view/custom/ContactAvatarView$AvatarModel;", "getName", "()Ljava/lang/String;", "component1", "component2", "copy", "app-compileProdEncryptedReleaseKotlin"})
public final class ChatMemberItem {
    @NotNull
    private final ContactAvatarView.AvatarModel avatarModel;
    @NotNull
    private final String name;

    @NotNull
    public final ContactAvatarView.AvatarModel getAvatarModel() {
        return this.avatarModel;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    public ChatMemberItem(@NotNull ContactAvatarView.AvatarModel avatarModel, @NotNull String name) {
        Intrinsics.checkParameterIsNotNull(avatarModel, "avatarModel");
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.avatarModel = avatarModel;
        this.name = name;
    }

    @NotNull
    public final ContactAvatarView.AvatarModel component1() {
        return this.avatarModel;
    }

    @NotNull
    public final String component2() {
        return this.name;
    }

    // Each set bit of mask makes the matching argument fall back to this item's value
    @NotNull
    public static ChatMemberItem copy$default(ChatMemberItem item, ContactAvatarView.AvatarModel avatarModel, String name, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: copy");
        }
        return item.copy((mask & 1) != 0 ? item.avatarModel : avatarModel, (mask & 2) != 0 ? item.name : name);
    }

    @NotNull
    public final ChatMemberItem copy(@NotNull ContactAvatarView.AvatarModel avatarModel, @NotNull String name) {
        Intrinsics.checkParameterIsNotNull(avatarModel, "avatarModel");
        Intrinsics.checkParameterIsNotNull(name, "name");
        return new ChatMemberItem(avatarModel, name);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ChatMemberItem) {
                ChatMemberItem item = (ChatMemberItem) other;
                if (Intrinsics.areEqual(this.avatarModel, item.avatarModel) && Intrinsics.areEqual((Object) this.name, (Object) item.name))
                    return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        ContactAvatarView.AvatarModel model = avatarModel;
        int result = (model != null ? model.hashCode() : 0) * 31;
        String itemName = name;
        return result + (itemName != null ? itemName.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ChatMemberItem(avatarModel=" + avatarModel + ", name=" + name + ")";
    }
}
