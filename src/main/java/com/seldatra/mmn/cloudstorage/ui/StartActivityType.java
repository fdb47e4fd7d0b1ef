/*
 * Abstraction for starting an activity, either plainly or with a request code for a result.
 */
package com.seldatra.mmn.cloudstorage.ui;

import android.content.Intent;

import org.jetbrains.annotations.NotNull;

public interface StartActivityType {
    void startActivity(@NotNull Intent intent);

    void startActivityForResult(@NotNull Intent intent, int requestCode);
}
