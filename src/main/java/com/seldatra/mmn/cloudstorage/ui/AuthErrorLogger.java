package com.seldatra.mmn.cloudstorage.ui;

import d.aj;
import d.g.b.ag;
import d.g.b.ah;
import d.q;

import me.belrora.yoc.support.util.LoggerKt;

@q(a = 3, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u0003\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", e = {"<anonymous>", "", "it", "", "invoke"})
final class AuthErrorLogger extends ah implements d.g.a.b_2 {
    public static final AuthErrorLogger INSTANCE;

    @Override
    public Object invoke(Object obj) {
        logError((Throwable) obj);
        return aj.a;
    }

    public final void logError(@org.a.a.b_2 Throwable it) {
        ag.f(it, "it");
        LoggerKt.logger$default("CloudStorageAuthDialog", "", it, null, 8, null);
    }

    AuthErrorLogger() {
        super(1);
    }

    static {
        AuthErrorLogger authErrorLogger = new AuthErrorLogger();
        INSTANCE = authErrorLogger;
    }
}
