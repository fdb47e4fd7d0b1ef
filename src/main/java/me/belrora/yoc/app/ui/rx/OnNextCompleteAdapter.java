package me.belrora.yoc.app.ui.rx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rx.functions.Action1;

final class OnNextCompleteAdapter extends Lambda implements Function1 {
    final Action1 action;

    @Override
    public Object invoke(Object it) {
        this.dispatch(it);
        return Unit.INSTANCE;
    }

    public final void dispatch(Object it) {
        this.action.call(it);
    }

    OnNextCompleteAdapter(Action1 action) {
        super(1);
        this.action = action;
    }
}
