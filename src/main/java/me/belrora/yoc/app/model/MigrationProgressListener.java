/*
 * Maps version-migration progress from 0–1 onto the first half of a 0–100 scale.
 */
package me.belrora.yoc.app.model;

import me.belrora.yoc.support.util.ProgressListener;
import me.belrora.yoc.support.versionmigration.VersionMigrationsListener;

public final class MigrationProgressListener implements VersionMigrationsListener {
    final ProgressListener progressListener;

    @Override
    public void onMigrate(float percent) {
        // The cast truncates, so 0.33 gives 16.5, which is reported as 16.
        this.progressListener.onProgress((int) (50 * percent));
    }

    MigrationProgressListener(ProgressListener p) {
        this.progressListener = p;
    }
}
