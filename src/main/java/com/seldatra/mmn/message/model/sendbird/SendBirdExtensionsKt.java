package com.seldatra.mmn.message.model.sendbird;

import com.seldatra.mmn.R;
import com.seldatra.mmn.message.model.mapper.ChatConversationType;
import com.seldatra.mmn.message.model.mapper.ChatMessageType;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;

import kotlin.Metadata;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import me.belrora.yoc.app.ui.ContextKit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(k = 2, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0(\n\0\n\u0002\u0010\u000e\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\u001a-\u0010\u0004\u001a\u0004\u0018\u0001H\u0005\"\u0004\b\0\u0010\u0005*\u0004\u0018\u00010\u00012\u0012\u0010\u0006\u001a\u000e\u0012\u0004\u0012\u00020\u0001\u0012\u0004\u0012\u0002H\u00050\u0007\u00a2\u0006\u0002\u0010\b\u001a\u0012\u0010\t\u001a\u00020\n*\u00020\u000b2\u0006\u0010\f\u001a\u00020\u0001\u001a\f\u0010\r\u001a\u0004\u0018\u00010\u000e*\u00020\u000f\"\u0011\u0010\0\u001a\u00020\u0001\u00a2\u0006\b\n\0\u001a\u0004\b\u0002\u0010\u0003\u00a8\u0006\u0010", d2 = {"SB_ENCRYPT_KEY", "", "getSB_ENCRYPT_KEY", "()Ljava/lang/String;", "letNotEmpty", "R", "block", "Lkotlin/Function1;", "(Ljava/lang/String;Lkotlin/jvm/functions/Function1;)Ljava/lang/Object;", "toChatConversationType", "Lcom/seldatra/mmn/message/model/type/ChatConversationType;", "Lcom/sendbird/android/GroupChannel;", "userId", "toChatMessageType", "Lcom/seldatra/mmn/message/model/type/ChatMessageType;", "Lcom/sendbird/android/BaseMessage;", "app-compileProdEncryptedReleaseKotlin"})
public final class SendBirdExtensionsKt {
    @NotNull
    private static final String SB_ENCRYPT_KEY;

    @NotNull
    public static final String getSB_ENCRYPT_KEY() {
        return SB_ENCRYPT_KEY;
    }

    @NotNull
    public static final ChatConversationType toChatConversationType(@NotNull GroupChannel $receiver, @NotNull String userId) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        return (ChatConversationType) (new SendBirdChatConversation($receiver, userId));
    }

    @Nullable
    public static final ChatMessageType toChatMessageType(@NotNull BaseMessage $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        return (ChatMessageType) (new SendBirdChatMessage($receiver));
    }

    @Nullable
    public static final <R> R letNotEmpty(@Nullable String $receiver, @NotNull Function1<? super String, ? extends R> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        return (($receiver == null || $receiver.length() == 0)) ^ true ? (R) block.invoke((String) $receiver) : null;
    }

    static {
        String key = ContextKit.INSTANCE.getString2(R.string.hc_sb_encrypt_key);
        SB_ENCRYPT_KEY = key;
    }
}
