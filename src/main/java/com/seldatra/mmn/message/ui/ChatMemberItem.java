package com.seldatra.mmn.message.ui;

import kotlin.jvm.internal.Intrinsics;
import me.belrora.yoc.support.view.custom.ContactAvatarView;
import org.jetbrains.annotations.NotNull;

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
