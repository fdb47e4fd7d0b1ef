/*
 * Supplies the document provider from the module registry when a lazy value is first read.
 * ChatFileSelectFragment uses the shared INSTANCE in its documentProviderDelegate, so the registry
 * lookup waits until getDocumentProvider is first called instead of happening at construction.
 */
package com.seldatra.mmn.message.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.document.store.DocumentProvider;

final class DocumentProviderLoader extends Lambda implements Function0 {
    public static final DocumentProviderLoader INSTANCE = new DocumentProviderLoader();

    DocumentProviderLoader() {
        super(0);
    }

    @Override
    public final DocumentProvider invoke() {
        return ModuleRegistry.getDocumentModule().getDocumentProvider();
    }
}
