package me.belrora.yoc.app.model;

import me.belrora.yoc.support.preferences.AppPreferences;
import me.belrora.yoc.support.preferences.PreferencesManager;
import me.belrora.yoc.support.serversdk.ServerSdk;

/**
 * Utility functions for managing services
 */
public class Services extends ApplicationContextualRegistry {

    private static final Services instance = new Services();

    /**
     * Both getters delegate to getOrCreate, keyed by the service class.
     */
    public static ServerSdk getServerSdk() { return getOrCreate(ServerSdk.class); }

    /**
     * The same ServerSdk under the names other callers use.
     */
    public static ServerSdk getApi() { return getServerSdk(); }

    public static ServerSdk getRxServerSdk() { return getServerSdk(); }

    public static ServerSdk serverSdk() { return getServerSdk(); }

    public static PreferencesManager getPreferencesManager() {return getOrCreate(PreferencesManager.class); }

    /**
     * The same services as an object, for callers that reach them through one.
     */
    public static Services getInstance() { return instance; }

    public static Services get() { return instance; }

    public static Services local() { return instance; }

    /**
     * The app-wide preferences, which also keep the stored objects.
     */
    public AppPreferences getPreferences() { return getPreferencesManager().getAppPreferences(); }

    public AppPreferences preferences() { return getPreferences(); }

    public AppPreferences getStorage() { return getPreferences(); }

    public String getAvatarUrl(String avatarId, int size) { return getServerSdk().getAvatarUrl(avatarId, size); }
}
