/*
 * Each call returns the document module's document provider from the module registry, possibly
 * null.
 */
package com.seldatra.mmn.message.ui

import me.belrora.yoc.app.model.ModuleRegistry
import me.belrora.yoc.document.store.DocumentProvider

object DocumentProviderSupplier : () -> DocumentProvider? {
    override fun invoke(): DocumentProvider? {
        return ModuleRegistry.getDocumentModule().documentProvider
    }
}
