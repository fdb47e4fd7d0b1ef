package me.belrora.yoc.app.model;

import me.belrora.yoc.support.preferences.PreferencesManager;
import me.belrora.yoc.support.serversdk.ServerSdk;

/**
 * Utility functions for managing services
 */
public class Services extends ApplicationContextualRegistry {

    /**
     * Both getters delegate to getOrCreate, keyed by the service class.
     */
    public static ServerSdk getServerSdk() { return getOrCreate(ServerSdk.class); }

    /**
     * The same ServerSdk under the names other callers use.
     */
    public static ServerSdk getApi() { return getServerSdk(); }

    public static ServerSdk getRxServerSdk() { return getServerSdk(); }

    public static PreferencesManager getPreferencesManager() {return getOrCreate(PreferencesManager.class); }
}
