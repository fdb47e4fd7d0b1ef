package me.belrora.yoc.app.model.update;

import android.os.Environment;

/**
 * Download settings of the updater. The APK goes to the same public Downloads folder that
 * FileUtils.getPublicDownloadFile reads from: the DownloadManager takes a standard public
 * directory (getDownloadPath) and a path below it, which starts with getDownloadFolder.
 */
public final class DownloadConstants {

    public static String getPreferenceDownloadTaskId() {
        return "download_task_id";
    }

    public static String getDownloadPath() {
        return Environment.DIRECTORY_DOWNLOADS;
    }

    public static String getDownloadFolder() {
        return "exampleapp";
    }
}
