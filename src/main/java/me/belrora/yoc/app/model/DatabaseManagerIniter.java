/*
 * Initialises the database manager for the current account during app init.
 */
package me.belrora.yoc.app.model;

import kotlin.jvm.internal.Intrinsics;

import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.support.db.DatabaseManager;

import org.jetbrains.annotations.NotNull;

public final class DatabaseManagerIniter implements Init {
    @Override
    public void init(@NotNull Application context) {
        // Throws if context is null, before the database manager is touched.
        Intrinsics.checkParameterIsNotNull(context, "context");
        DatabaseManager.INSTANCE.init(context, AccountService.getInstance().getAccount());
    }
}
