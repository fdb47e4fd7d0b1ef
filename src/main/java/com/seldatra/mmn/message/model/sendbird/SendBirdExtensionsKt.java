/*
 * Holds the SendBird encryption key and small helpers that turn SDK channel and message objects
 * into the app's model types. The key is read once from a string resource when the class is
 * initialised, and SendBirdChatMessage uses it to decrypt sender ids.
 */
package com.seldatra.mmn.message.model.sendbird;

import com.seldatra.mmn.R;
import com.seldatra.mmn.message.model.mapper.ChatConversationType;
import com.seldatra.mmn.message.model.mapper.ChatMessageType;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import me.belrora.yoc.app.ui.ContextKit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

    @NotNull
    public static final ChatMessageType toChatMessageType(@NotNull BaseMessage $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        return (ChatMessageType) (new SendBirdChatMessage($receiver));
    }

    @Nullable
    public static final <R> R letNotEmpty(@Nullable String $receiver, @NotNull Function1<? super String, ? extends R> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        // Runs block only for a non-null, non-empty string; the xor with true negates the
        // emptiness test. For example, null or "" returns null without calling block, and "a"
        // returns block("a").
        return (($receiver == null || $receiver.length() == 0)) ^ true ? (R) block.invoke((String) $receiver) : null;
    }

    static {
        // Read during static initialisation, so ContextKit must already be usable before any
        // member of this class is first touched.
        String key = ContextKit.INSTANCE.getString(R.string.hc_sb_encrypt_key);
        SB_ENCRYPT_KEY = key;
    }
}
