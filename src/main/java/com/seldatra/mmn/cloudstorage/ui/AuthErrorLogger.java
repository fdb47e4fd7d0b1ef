package com.seldatra.mmn.cloudstorage.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import me.belrora.yoc.support.util.LogLevel;
import me.belrora.yoc.support.util.LoggerKt;

import org.jetbrains.annotations.NotNull;

final class AuthErrorLogger extends Lambda implements Function1 {
    public static final AuthErrorLogger INSTANCE;

    @Override
    public Object invoke(Object obj) {
        logError((Throwable) obj);
        return Unit.INSTANCE;
    }

    public final void logError(@NotNull Throwable it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        LoggerKt.logger("CloudStorageAuthDialog", "", it, LogLevel.INFO);
    }

    AuthErrorLogger() {
        super(1);
    }

    static {
        AuthErrorLogger authErrorLogger = new AuthErrorLogger();
        INSTANCE = authErrorLogger;
    }
}
