package me.belrora.yoc.app.ui.rx;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import rx.functions.Action0;

@Metadata(k = 3, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\n\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\u0010\0\u001a\u00020\u0001\"\u0004\b\0\u0010\u0002H\n\u00a2\u0006\u0002\b\u0003", d2 = {"<anonymous>", "", "T", "invoke"})
final class OnCompleteAdapterB extends Lambda implements Function0 {
    final Action0 action;

    @Override
    public Object invoke() {
        this.dispatchComplete();
        return Unit.INSTANCE;
    }

    public final void dispatchComplete() {
        this.action.call();
    }

    OnCompleteAdapterB(Action0 action) {
        super(0);
        this.action = action;
    }
}
