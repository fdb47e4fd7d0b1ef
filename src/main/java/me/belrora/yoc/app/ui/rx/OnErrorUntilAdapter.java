package me.belrora.yoc.app.ui.rx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import rx.functions.Action1;

final class OnErrorUntilAdapter extends Lambda implements Function1 {
    final Action1 action;

    @Override
    public Object invoke(Object it) {
        this.dispatchError((Throwable) it);
        return Unit.INSTANCE;
    }

    public final void dispatchError(@NotNull Throwable it) {
        Intrinsics.checkParameterIsNotNull((Object) it, "it");
        this.action.call(it);
    }

    OnErrorUntilAdapter(Action1 action) {
        super(1);
        this.action = action;
    }
}
