package me.belrora.yoc.support.versionmigration

/**
 * Runs the data migrations of every app version newer than the one the data was saved with,
 * oldest first, and reports the share done after each. The tree holds no such migration yet;
 * one is added to [migrations] with the version that needs it.
 */
object VersionMigrationManager {

    private val migrations: List<Pair<String, () -> Unit>> = listOf()

    fun migrate(oldVersion: String, listener: VersionMigrationsListener) {
        val pending = migrations.filter { compareVersions(it.first, oldVersion) > 0 }
        pending.forEachIndexed { index, migration ->
            migration.second()
            listener.onMigrate((index + 1).toFloat() / pending.size)
        }
        if (pending.isEmpty()) {
            listener.onMigrate(1f)
        }
    }

    /** Compares dotted versions part by part as numbers: "1.10.0" is newer than "1.9.2". */
    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
