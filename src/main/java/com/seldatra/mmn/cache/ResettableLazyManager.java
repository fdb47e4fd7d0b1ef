package com.seldatra.mmn.cache;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedList;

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
