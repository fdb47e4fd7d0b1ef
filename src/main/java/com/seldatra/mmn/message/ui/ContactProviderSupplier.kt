/*
 * Each call asks the module registry's contact module for its contact provider, which may be null.
 */
package com.seldatra.mmn.message.ui

import me.belrora.yoc.app.model.ModuleRegistry
import me.belrora.yoc.contact.core.ContactProvider

object ContactProviderSupplier : () -> ContactProvider? {
    override fun invoke(): ContactProvider? {
        return ModuleRegistry.getContactModule().contactProvider
    }
}
