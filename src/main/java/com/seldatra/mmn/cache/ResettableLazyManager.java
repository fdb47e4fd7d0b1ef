package com.seldatra.mmn.cache;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedList;

@Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\b\u001a\u00020\t2\u0006\u0010\n\u001a\u00020\u0005J\u0006\u0010\u000b\u001a\u00020\tR\u0017\u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00050\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0006\u0010\u0007\u00a8\u0006\f", d2 = {"Lcom/seldatra/mmn/support/utils/ResettableLazyManager;", "", "()V", "managedDelegates", "Ljava/util/LinkedList;", "Lcom/seldatra/mmn/support/utils/Resettable;", "getManagedDelegates", "()Ljava/util/LinkedList;", "register", "", "managed", "reset", "app-compileProdEncryptedReleaseKotlin"})
public final class ResettableLazyManager {
    @NotNull
    private final LinkedList<Resettable> managedDelegates = new LinkedList<>();

    @NotNull
    public final LinkedList<Resettable> getManagedDelegates() {
        return managedDelegates;
    }

    public final void register(@NotNull Resettable managed) {
        Intrinsics.checkParameterIsNotNull(managed, "managed");
        synchronized (this.managedDelegates) {
            this.managedDelegates.add(managed);
        }
    }

    public final void reset() {
        synchronized (this.managedDelegates) {
            for (Resettable delegate : this.managedDelegates) {
                delegate.reset();
            }
            this.managedDelegates.clear();
            Unit unit = Unit.INSTANCE;
        }
    }
}
