/*
 * Adds a subscription to a Binder after checking that neither argument is null, enabling Kotlin's
 * binder += subscription.
 */
package me.belrora.yoc.support.util;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import rx.Subscription;

public final class BinderKt {
   public static final void plusAssign(@NotNull Binder $receiver, @NotNull Subscription subscription) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      Intrinsics.checkParameterIsNotNull(subscription, "subscription");
      $receiver.add(subscription);
   }
}
