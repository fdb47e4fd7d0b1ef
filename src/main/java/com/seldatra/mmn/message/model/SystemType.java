/*
 * Lists the system message kinds, each carrying a lowercase string value, and gives a
 * case-insensitive lookup by constant name through the static companion. contains scans every
 * constant, comparing name() while ignoring case. from calls contains first, then scans again and
 * returns the matching constant, or null when nothing matches.
 */
package com.seldatra.mmn.message.model;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum SystemType {

    INVITE("invite"),
    //json:{"data":{"name":"test","operator":"..."}}
    RENAME("rename"),
    CCTIPS("cctips");

    SystemType(@NotNull String value) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(value, "value");
        this.value = value;
    }

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The comparison is on name(), not on getValue(), so "rename", "Rename" and "RENAME" all
         * match RENAME, while any string that is not a constant name gives false.
         */
        public final boolean contains(@NotNull final String systemType) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(systemType, "systemType");
            List<SystemType> result = new ArrayList<SystemType>();
            for (SystemType systemType1 : SystemType.values()) {
                if (StringsKt.equals(systemType1.name(), systemType, true)) {
                    result.add(systemType1);
                }
            }
            if (result.size() > 0) {
                return true;
            } else {
                return false;
            }
        }

        @Nullable
        public final SystemType from(@NotNull final String systemType) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(systemType, "systemType");
            if (this.contains(systemType)) {
                for (SystemType systemType1 : SystemType.values()) {
                    if (StringsKt.equals(systemType1.name(), systemType, true)) {
                        return systemType1;
                    }
                }
                throw new NoSuchElementException("Array contains no element matching the predicate.");

            } else {
                return null;
            }

        }
    }

    /**
     * Single shared instance; callers reach the lookups as SystemType.companion.from(...) or
     * SystemType.companion.contains(...).
     */
    public static final SystemType.Companion companion = new SystemType.Companion();
}
