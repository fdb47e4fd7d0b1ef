/*
 * Each call returns the DatabaseManager singleton's DaoSession; the !! throws NullPointerException
 * if none is set.
 */
package com.seldatra.mmn.message.ui

import me.belrora.yoc.support.db.DatabaseManager
import me.belrora.yoc.support.db.models.DaoSession

object DaoSessionSupplier : () -> DaoSession {
    override fun invoke(): DaoSession {
        return DatabaseManager.INSTANCE.daoSession!!
    }
}
