package me.belrora.yoc.app.ui;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;

import rx.functions.Action0;

/**
 * Lets a Kotlin Function0 be used as an RxJava Action0. Its result is discarded.
 */
@Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, k = 3)
final class NoArgActionBridge implements Action0 {
    NoArgActionBridge(Function0 action) {
        this.action = action;
    }

    private final Function0 action;

    @Override
    public final void call() {
        action.invoke();
    }
}
