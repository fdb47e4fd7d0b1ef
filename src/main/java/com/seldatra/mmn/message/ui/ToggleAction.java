package com.seldatra.mmn.message.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

final class ToggleAction<T> implements Action1 {
    final Function1<? super Boolean, Unit> onToggle;

    @Override
    public void call(Object obj) {
        onToggle((Boolean)obj);
    }

    public final void onToggle(Boolean it) {
        Function1<? super Boolean, Unit> onToggle = this.onToggle;

        if (onToggle != null) {
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            Unit unit = (Unit)onToggle.invoke(it);
        }
    }

    ToggleAction(Function1<? super Boolean, Unit> onToggle) {
        this.onToggle = onToggle;
    }
}
