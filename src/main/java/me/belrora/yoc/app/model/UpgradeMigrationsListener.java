/*
 * Receives database-migration events during an upgrade and reports them on the second half of the
 * 0–100 scale. On completion it saves the new version, initialises the database again and
 * reconnects the chat service for the current account.
 */
package me.belrora.yoc.app.model;

import kotlin.jvm.internal.Intrinsics;

import com.seldatra.mmn.message.model.ChatService;

import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.migrations.MigrationsListener;
import me.belrora.yoc.support.util.ProgressListener;

public final class UpgradeMigrationsListener implements MigrationsListener {
    final ProgressListener progressListener;

    final String newVersion;

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {
        // Stores the new version under the key that AppLifecycleHandlers exposes.
        Services.getInstance().getPreferences().putString2(AppLifecycleHandlers.getSavedAppVersionKey(AppLifecycleHandlers.INSTANCE), this.newVersion);
        DatabaseManager databaseManager = DatabaseManager.INSTANCE;
        Application application = Application.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(application, "Application.getInstance()");
        // The database is initialised after migrating, then chat gets the new DAO session before
        // login, so chat works on the migrated database.
        databaseManager.init(application, AccountService.getInstance().getAccount());
        ChatService.setDaoSession(DatabaseManager.INSTANCE.getDaoSession());
        ChatService.login(AccountService.getInstance().getAccount());
        // The caller learns of completion only after all of the steps above.
        this.progressListener.onComplete();
    }

    @Override
    public void onProgress(float percent) {
        // The cast truncates before 50 is added, so 0.5 gives 75 and 1.0 gives 100.
        this.progressListener.onProgress(50 + (int) (50 * percent));
    }

    UpgradeMigrationsListener(String newVersion, ProgressListener p) {
        this.newVersion = newVersion;
        this.progressListener = p;
    }
}
