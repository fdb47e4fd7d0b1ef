package me.belrora.yoc.app.ui.rx;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import rx.functions.Action0;

final class OnCompleteAdapter extends Lambda implements Function0 {
    final Action0 action;

    @Override
    public Object invoke() {
        this.dispatchComplete();
        return Unit.INSTANCE;
    }

    public final void dispatchComplete() {
        this.action.call();
    }

    OnCompleteAdapter(Action0 action) {
        super(0);
        this.action = action;
    }
}
