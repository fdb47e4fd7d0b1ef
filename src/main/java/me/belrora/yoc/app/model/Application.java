/*
 * Application-wide lifecycle owner. onCreate stores the singleton, runs the initializers and
 * module setup, and installs itself as the default uncaught exception handler and as the activity
 * lifecycle callback, then starts crash reporting and app events. Counts of activity starts and
 * stops decide when the whole app enters the foreground or background, and those changes are
 * reported to registered listeners. Login, upgrade and cold start events are forwarded to
 * AppLifecycleHandlers.
 */
package me.belrora.yoc.app.model;

import android.app.Activity;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import io.fabric.sdk.android.Fabric;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.ui.LaunchScreenActivity;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.util.FileUtils;
import me.belrora.yoc.support.util.StreamUtils;

/**
 * Master class to handle the lifecycle of common application-wide
 * services and components.
 */
public class Application extends MultiDexApplication
            implements android.app.Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler, AppLifecycleListener {

    /**
     * Returns null until onCreate has run.
     */
    public static Application getInstance() {
        return instance;
    }

    private static Application instance;

    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * Number of onActivityResumed() calls
     */
    private int resumedCount;

    /**
     * Number of onActivityPaused() calls
     */
    private int pausedCount;

    /**
     * Number of onActivityStarted() calls
     */
    private int startedCount;

    /**
     * Number of onActivityStopped() calls
     */
    private int stoppedCount;

    /**
     * Tracks if the app is in resumed state
     */
    private boolean resumed;

    private RefWatcher analytics;

    private List<AppForegroundStateChangeListener> listeners;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The previous handler is saved before this object replaces it below, so uncaughtException
        // can still pass errors on to it.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        (new Initializer()).startInit(this);
        analytics = LeakCanary.install(this);
        Thread.setDefaultUncaughtExceptionHandler(this);
        ModuleRegistry.initAll();
        registerActivityLifecycleCallbacks(this);
        AnalyticsEvents.INSTANCE.init(getApplicationContext());

        // Crashlytics is set up before updateAnalyticsUser sets the user on it.
        Fabric.with(this, new Crashlytics());
        updateAnalyticsUser();

        AppEventsLogger.activateApp(this);

    }

    /**
     * Does something only when an account is stored. The auth name of the account's main message
     * source is used as both the Crashlytics user name and the identifier.
     */
    private void updateAnalyticsUser() {
        Account acc = AccountService.getInstance().getAccount();
        if (acc != null) {
            String name = acc.getSourceById(acc.getMainMsgSrcId()).getAuth().getName();
            Crashlytics.setUserName(name);
            Crashlytics.setUserIdentifier(name);
        }
    }

    /**
     * Hands the object to the LeakCanary RefWatcher returned by install, and does nothing if
     * install has not run.
     */
    public void logEvent(Object object) {
        if (analytics != null) {
            analytics.watch(object);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        File logFile = FileUtils.INSTANCE.getLogFile("app.log");
        if (logFile != null) {
            StreamUtils.INSTANCE.appendExceptionToFile(throwable, logFile);
        }
        defaultExceptionHandler.uncaughtException(thread, throwable);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // resumed reflects only the latest resume or pause call across all activities.
        resumedCount++;
        resumed = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
        resumed = false;
    }

    public boolean isResumed() {
        return resumed;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Foreground is reported when started minus stopped becomes 1. Starting A gives 1-0=1 and
        // reports foreground. Starting B gives 2-0. Stopping A gives 2-1. Stopping B makes the
        // counts equal at 2 and 2, which reports background.
        if (startedCount - stoppedCount == 1) {
            notifyEnterForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
        if (startedCount == stoppedCount) {
            notifyEnterBackground();
        }
    }

    private void notifyEnterBackground() {
        if (CollectionUtils.isNotEmpty(listeners)) {
            for (AppForegroundStateChangeListener listener : listeners) {
                listener.appBecomeBackground();
            }
        }
    }

    private void notifyEnterForeground() {
        if (CollectionUtils.isNotEmpty(listeners)) {
            for (AppForegroundStateChangeListener listener : listeners) {
                listener.appBecomeForeground();
            }
        }
    }

    /**
     * The list is created on the first add. The same listener can be added twice, and it is then
     * notified twice.
     */
    public void addListener(AppForegroundStateChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Removes one occurrence of the listener, and does nothing while the list is null or empty.
     */
    public void removeListener(AppForegroundStateChangeListener listener) {
        if (!CollectionUtils.isEmpty(listeners)) {
            listeners.remove(listener);
        }
    }

    public static interface AppForegroundStateChangeListener {

        public void appBecomeForeground();

        public void appBecomeBackground();
    }

    @Override
    public void onColdStart() {
        AppLifecycleHandlers.INSTANCE.onColdStart();
    }

    @Override
    public void onUpgrade(@NotNull String shortName, @NotNull String version, @NotNull Account account, @NotNull LaunchScreenActivity activity) {
        AppLifecycleHandlers.INSTANCE.onUpgrade(shortName, version, account, activity);
    }

    @Override
    public void onAccountLogin() {
        AppLifecycleHandlers.INSTANCE.onAccountLogin();
        // After login, the Crashlytics user is updated to the new account.
        updateAnalyticsUser();
    }



}
