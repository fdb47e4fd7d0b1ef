package me.belrora.yoc.app.ui.rx;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import rx.functions.Action1;

@Metadata(k = 3, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\u0010\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0010\u0003\n\0\u0010\0\u001a\u00020\u0001\"\u0004\b\0\u0010\u00022\u0006\u0010\u0003\u001a\u00020\u0004H\n\u00a2\u0006\u0002\b\u0005", d2 = {"<anonymous>", "", "T", "it", "", "invoke"})
final class OnErrorCompleteAdapter extends Lambda implements Function1 {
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

    OnErrorCompleteAdapter(Action1 action) {
        super(1);
        this.action = action;
    }
}
