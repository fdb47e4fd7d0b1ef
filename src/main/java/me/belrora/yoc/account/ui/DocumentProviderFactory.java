/*
 * Supplies the document provider on demand: the single shared instance serves as a no-argument
 * function, and each call fetches the document module's document service from the module registry.
 */
package me.belrora.yoc.account.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.document.store.DocumentProvider;

final class DocumentProviderFactory extends Lambda implements Function0 {
    public static final DocumentProviderFactory INSTANCE = new DocumentProviderFactory();

    @Override
    public Object invoke() {
        return this.createDocumentProvider();
    }

    public final DocumentProvider createDocumentProvider() {
        return ModuleRegistry.getDocumentModule().getDocumentService();
    }

    DocumentProviderFactory() {
        super(0);
    }
}
