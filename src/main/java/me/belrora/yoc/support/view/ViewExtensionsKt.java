/*
 * Static helpers taking a View first: one turns its clicks into an RxJava Observable, and the rest
 * set its visibility. Each checks the view argument with Intrinsics first, which throws when it is
 * null.
 */
package me.belrora.yoc.support.view;

import android.view.View;

import com.jakewharton.rxbinding.view.RxView;

import kotlin.jvm.internal.Intrinsics;

import rx.Observable;

public final class ViewExtensionsKt {
    @org.jetbrains.annotations.NotNull
    public static final Observable<Void> clicks(@org.jetbrains.annotations.NotNull View receiver$0) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "$receiver");
        // RxView.clicks emits an item for each click on the view while subscribed.
        Observable<Void> observable = RxView.clicks(receiver$0);
        Intrinsics.checkExpressionValueIsNotNull(observable, "RxView.clicks(this)");
        return observable;
    }

    /**
     * gone, visible and invisible differ only in the constant passed to setVisibility.
     */
    public static final void gone(@org.jetbrains.annotations.NotNull View receiver$0) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "$receiver");
        receiver$0.setVisibility(8);
    }

    public static final void visible(@org.jetbrains.annotations.NotNull View receiver$0) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "$receiver");
        receiver$0.setVisibility(0);
    }

    public static final void invisible(@org.jetbrains.annotations.NotNull View receiver$0) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "$receiver");
        receiver$0.setVisibility(4);
    }

    /**
     * True delegates to visible; false delegates to gone, not invisible.
     */
    public static final void shouldShow(@org.jetbrains.annotations.NotNull View $receiver, boolean shouldShow) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        if (shouldShow) {
            visible($receiver);
        } else {
            gone($receiver);
        }
    }
}
