/*
 * Handles three app lifecycle events: an upgrade between app versions, an account login and a cold
 * start. An upgrade starts version migrations first and then database setup. The setup listener
 * stores the new version under the saved-version key once database migrations complete. Login and
 * cold start both upload the device token and start a settings sync.
 */
package me.belrora.yoc.app.model;

import kotlin.jvm.internal.Intrinsics;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.migrations.MigrationsListener;
import me.belrora.yoc.support.util.ProgressListener;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.util.rx.EmptySubscriber;
import me.belrora.yoc.support.versionmigration.VersionMigrationManager;
import me.belrora.yoc.support.versionmigration.VersionMigrationsListener;

import org.jetbrains.annotations.NotNull;

import rx.Subscriber;

public final class AppLifecycleHandlers {
    /**
     * Set by the private constructor, which the static initializer runs once, so it is ready as
     * soon as the class loads.
     */
    public static AppLifecycleHandlers INSTANCE;

    private static String KEY_PREF_SAVED_APP_VERSION = "App.SavedAppVersion";

    private AppLifecycleHandlers() {
        INSTANCE = this;
        KEY_PREF_SAVED_APP_VERSION = "App.SavedAppVersion";
    }

    /**
     * Both listeners share one 0–100 scale, so a version migration at 0.5 reports 25 and a
     * database migration at 0.5 reports 75.
     */
    public final void onUpgrade(@NotNull String oldVersion, @NotNull String newVersion, @NotNull Account account, @NotNull ProgressListener progressListener) {
        // Each check throws on a null argument before any migration starts.
        Intrinsics.checkParameterIsNotNull(oldVersion, "oldVersion");
        Intrinsics.checkParameterIsNotNull(newVersion, "newVersion");
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(progressListener, "progressListener");
        // Version migrations report the first half of the progress, database migrations the second half
        VersionMigrationManager.INSTANCE.migrate(oldVersion, (VersionMigrationsListener) new MigrationProgressListener(progressListener));
        DatabaseManager.INSTANCE.setup(account, (MigrationsListener) new UpgradeMigrationsListener(newVersion, progressListener));
    }

    public final void onAccountLogin() {
        syncInfo();
        // The login success event is tracked only when the account profile name is not blank.
        if (StringUtils.isNotBlank(AccountService.getInstance().getAccount().profile.name)) {
            AnalyticsEvents.loginSuccess.track();
        }
    }

    public final void onColdStart() {
        syncInfo();
    }

    private final void syncInfo() {
        AccountService instance = AccountService.getInstance();
        instance.uploadDeviceToken();
        // The subscription only starts the sync, and its results are not used here.
        instance.syncSignaturePromotionSettingsO().subscribe((Subscriber) new EmptySubscriber());
    }

    @NotNull
    public static final String getSavedAppVersionKey(AppLifecycleHandlers appLifecycleHandlers) {
        // UpgradeMigrationsListener reads this key when it saves the new version after migrations.
        return KEY_PREF_SAVED_APP_VERSION;
    }

    static {
        // Running the constructor here sets INSTANCE before any other static member is used.
        new AppLifecycleHandlers();
    }
}
