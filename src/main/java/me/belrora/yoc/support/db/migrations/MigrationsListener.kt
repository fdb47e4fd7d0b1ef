package me.belrora.yoc.support.db.migrations

/**
 * Told when an upgrade starts, after each migration (progress from 0 to 1), and when the
 * database is ready.
 */
interface MigrationsListener {
    fun onStart()
    fun onProgress(progress: Float)
    fun onComplete()
}
