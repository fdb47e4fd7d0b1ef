package me.belrora.yoc.support.util;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import rx.Subscription;

@Metadata(
   k = 2,
   mv = {1, 1, 1},
   bv = {1, 0, 0},
   d1 = "\0\u0012\n\0\n\u0002\u0010\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\u001a\u0015\u0010\0\u001a\u00020\u0001*\u00020\u00022\u0006\u0010\u0003\u001a\u00020\u0004H\u0086\u0002\u00a8\u0006\u0005",
   d2 = {"plusAssign", "", "Lme/belrora/yoc/support/util/Binder;", "subscription", "Lrx/Subscription;", "app-compileProdEncryptedReleaseKotlin"}
)
public final class BinderKt {
   public static final void plusAssign(@NotNull Binder $receiver, @NotNull Subscription subscription) {
      Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
      Intrinsics.checkParameterIsNotNull(subscription, "subscription");
      $receiver.add(subscription);
   }
}
