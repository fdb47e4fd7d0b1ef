package me.belrora.yoc.support.versionmigration;

/**
 * Progress of the app-version data migrations, as a fraction from 0 to 1.
 */
public interface VersionMigrationsListener {

    void onMigrate(float percent);
}
