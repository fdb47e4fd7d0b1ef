package me.belrora.yoc.app.ui;

import com.seldatra.mmn.cache.StorageCrypto;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

/**
 * {@link ContextKit} allows any object to easily access the UI context and resources.
 */
@Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, k = 1, d1 = {"\u0000\u001e\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000e\n\u0000\n\u0002\u0010\b\n\u0000\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0006\u0010\u0003\u001a\u00020\u0004J\u000e\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\b\u00a8\u0006\t"}, d2 = {"Lme/belrora/yoc/app/ui/ContextKit;", "", "()V", "getApplication", "Lme/belrora/yoc/app/model/Application;", "getString", "", "resId", "", "app-compileProdEncryptedReleaseKotlin"})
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
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(app, "Application.getInstance()");
        return app;
    }

    @NotNull
    public final String getString(int resId) {
        String stringFromXml = this.getApplication().getString(resId);
        return StorageCrypto.INSTANCE.decrypt(stringFromXml, this.getApplication());
    }
}
