/*
 * Shows or hides a view: true sets VISIBLE (0), while false sets GONE (8), which frees its layout
 * space.
 */
package com.seldatra.mmn.message.ui;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public final class ViewExtensionsKt {
    public static final void setViewVisible(@NotNull View view, boolean isVisible) {
        view.setVisibility(isVisible ? 0 : 8);
    }
}
