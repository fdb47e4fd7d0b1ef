package me.belrora.yoc.app.model.update;

/**
 * Where the updater keeps its own settings.
 */
public final class VersionConstants {

    /** Name of the SharedPreferences file that holds the download task id. */
    public static final String versionPreferences = "app_version";
}
