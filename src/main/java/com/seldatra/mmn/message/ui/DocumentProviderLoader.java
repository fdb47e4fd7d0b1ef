package com.seldatra.mmn.message.ui;

import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.document.store.DocumentProvider;

@d.Metadata(a = 3, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\n\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\n \u0002*\u0004\u0018\u00010\u00010\u0001H\n\u00a2\u0006\u0002\b\u0003", e = {"<anonymous>", "Lme/belrora/yoc/document/model/DocumentProvider;", "kotlin.jvm.PlatformType", "invoke"})
final class DocumentProviderLoader extends d.g.b.Lambda implements d.g.a.Function0 {
    public static final DocumentProviderLoader INSTANCE = new DocumentProviderLoader();

    DocumentProviderLoader() {
        super(0);
    }

    @Override
    public final DocumentProvider invoke() {
        return ModuleRegistry.getDocumentModule().getDocumentProvider();
    }
}
