/*
 * Base for per-provider authorization: a subclass must name its CloudStorageType, and the other
 * operations throw a "not supported" RuntimeException unless overridden.
 */
package com.seldatra.mmn.cloudstorage.service;

import android.content.Context;

import com.seldatra.mmn.cloudstorage.ui.StartActivityType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;

public abstract class CloudStorageAuthenticator {
  @NotNull
  public abstract CloudStorageType getType();
  
  public void startAuthorize(@NotNull Context context, @NotNull StartActivityType starter) {
    throw new RuntimeException("not supported");
  }
  
  @Nullable
  public String getToken() {
    throw new RuntimeException("not supported");
  }
  
  /**
   * The user id arrives through an Observable rather than being returned directly.
   */
  @NotNull
  public Observable<String> fetchUserId_(@NotNull String token) {
    throw new RuntimeException("not supported");
  }
}
