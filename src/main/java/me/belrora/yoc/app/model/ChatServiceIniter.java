/*
 * Starts the chat service during app init by connecting, giving it the database session and then
 * logging in the current account.
 */
package me.belrora.yoc.app.model;

import kotlin.jvm.internal.Intrinsics;

import com.seldatra.mmn.message.model.ChatService;

import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.support.db.DatabaseManager;

import org.jetbrains.annotations.NotNull;

public final class ChatServiceIniter implements Init {
    @Override
    public void init(@NotNull Application context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Connecting comes before the session and login calls.
        ChatService.connect();
        ChatService.setDaoSession(DatabaseManager.INSTANCE.getDaoSession());
        ChatService.login(AccountService.getInstance().getAccount());
    }
}
