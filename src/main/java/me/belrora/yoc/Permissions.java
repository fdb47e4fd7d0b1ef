/*
 * Holds the C2D message permission string, built by prefixing the build's application id.
 */
package me.belrora.yoc;

public final class Permissions {

    public static final class Permission {

        public static final String C2D_MESSAGE_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.C2D_MESSAGE";

    }
}
