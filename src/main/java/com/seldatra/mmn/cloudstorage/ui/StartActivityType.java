package com.seldatra.mmn.cloudstorage.ui;

import android.content.Intent;

import d.q;

import org.jetbrains.annotations.NotNull;

@q(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\bf\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&J\u0018\u0010\u0006\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0007\u001a\u00020\bH&\u00a8\u0006\t", e = {"Lcom/seldatra/mmn/cloudstorage/ui/StartActivityType;", "", "startActivity", "", "i", "Landroid/content/Intent;", "startActivityForResult", "requestCode", "", "app-compileProdEncryptedReleaseKotlin"})
public interface StartActivityType {
    void startActivity(@NotNull Intent intent);

    void startActivityForResult(@NotNull Intent intent, int requestCode);
}
