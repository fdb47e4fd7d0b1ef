package com.seldatra.mmn.common.config;

/**
 * App-wide settings shared by both code bases.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /**
     * Authority of the app's FileProvider (manifest), which serves files under files/share/.
     */
    public static String getFileProviderAuthority() {
        return "me.belrora.yoc.fileprovider";
    }
}
