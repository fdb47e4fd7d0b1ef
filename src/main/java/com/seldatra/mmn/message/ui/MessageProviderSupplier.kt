/*
 * Each call returns the message module's messageService, typed here as a MessageProvider that may
 * be null.
 */
package com.seldatra.mmn.message.ui

import me.belrora.yoc.app.model.ModuleRegistry
import me.belrora.yoc.message.attachment.MessageProvider

object MessageProviderSupplier : () -> MessageProvider? {
    override fun invoke(): MessageProvider? {
        return ModuleRegistry.getMessageModule().messageService
    }
}
