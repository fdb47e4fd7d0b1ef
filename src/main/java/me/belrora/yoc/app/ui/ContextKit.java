/*
 * Keeps one instance, created when the class initialises and published through INSTANCE by the
 * private constructor. The instance fetches the running Application and returns string resources
 * after passing them through StorageCrypto.decrypt.
 */
package me.belrora.yoc.app.ui;

import com.seldatra.mmn.cache.StorageCrypto;

import org.jetbrains.annotations.NotNull;

/**
 * {@link ContextKit} allows any object to easily access the UI context and resources.
 */
public final class ContextKit {
    public static ContextKit INSTANCE = null;

    static {
        new ContextKit();
    }

    private ContextKit() {
        me.belrora.yoc.app.ui.ContextKit.INSTANCE = this;
    }

    @NotNull
    public final me.belrora.yoc.app.model.Application getApplication() {
        me.belrora.yoc.app.model.Application app = me.belrora.yoc.app.model.Application.getInstance();
        // Throws if Application.getInstance() returns null, so callers never receive null.
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(app, "Application.getInstance()");
        return app;
    }

    @NotNull
    public final String getString(int resId) {
        String stringFromXml = this.getApplication().getString(resId);
        return StorageCrypto.INSTANCE.decrypt(stringFromXml, this.getApplication());
    }
}
