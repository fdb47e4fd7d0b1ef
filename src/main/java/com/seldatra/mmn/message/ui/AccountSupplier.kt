/*
 * Each call returns AccountService's current account, which may be null.
 */
package com.seldatra.mmn.message.ui

import me.belrora.yoc.account.model.Account
import me.belrora.yoc.account.model.AccountService

object AccountSupplier : () -> Account? {
    override fun invoke(): Account? {
        return AccountService.getInstance().account
    }
}
