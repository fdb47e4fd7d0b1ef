package me.belrora.yoc.app.model;

import org.jetbrains.annotations.NotNull;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.ui.LaunchScreenActivity;

/**
 * Application-wide moments the start-up and login flows report: a cold start, an upgrade from an
 * older saved version, and a completed login.
 */
public interface AppLifecycleListener {

    void onColdStart();

    void onUpgrade(@NotNull String oldVersion, @NotNull String newVersion, @NotNull Account account, @NotNull LaunchScreenActivity activity);

    void onAccountLogin();
}
