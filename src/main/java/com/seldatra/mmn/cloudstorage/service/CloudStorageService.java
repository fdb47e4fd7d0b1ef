/*
 * Central factory for cloud providers. It lists the supported types and builds a
 * CloudStorageClient from a Source's data type and token. It also builds a
 * CloudStorageAuthenticator per type and checks source tokens in the background. For each source,
 * startCheckSources has that source's client check its token, with up to three retries. The nested
 * observers then either fire a MessageSourceValidStateChangedEvent for that source with the
 * boolean result, or log the error message. INSTANCE and availableTypes are set by the private
 * constructor, which the static initializer runs once when the class loads.
 */
package com.seldatra.mmn.cloudstorage.service;

import com.seldatra.mmn.cloudstorage.service.dropbox.DropboxAuthenticator;
import com.seldatra.mmn.cloudstorage.service.dropbox.DropboxClient;
import com.seldatra.mmn.cloudstorage.service.googledrive.GoogleDriveAuthenticator;
import com.seldatra.mmn.cloudstorage.service.googledrive.GoogleDriveClient;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.rx.ObserveOf;
import me.belrora.yoc.support.util.rx.RxObserveKt;

import org.jetbrains.annotations.NotNull;

public final class CloudStorageService {
  public static CloudStorageService INSTANCE;
  
  @NotNull
  private static List<CloudStorageType> availableTypes;
  
  @NotNull
  public final List<CloudStorageType> getAvailableTypes() {
    return availableTypes;
  }
  
  public final void startCheckSources(@NotNull List<? extends Source> sources) {
    for (Source source : sources)
      RxObserveKt.bindTo(INSTANCE.newClient(source).checkToken_().retry(3L), new ValidityObserver(source)); 
  }
  
  @NotNull
  public final CloudStorageClient newClient(@NotNull Source source) {
    CloudStorageType what = CloudStorageType.Companion.fromValue(source.dataType);
    // A data type with no matching enum value fails here with UnsupportedOperationException. A
    // known type that has no client below fails with RuntimeException instead.
    if (what == null)
      throw new UnsupportedOperationException(); 
    switch (what) {
      case Dropbox:
        return new DropboxClient(source.auth.atoken);
      case GoogleDrive:
        // The Google Drive client also needs the source id, while Dropbox uses the token alone.
        return new GoogleDriveClient(source.id, source.auth.atoken);
      default:
        throw new RuntimeException("not supported yet");
    } 
  }
  
  @NotNull
  public final CloudStorageAuthenticator newAuthenticator(@NotNull CloudStorageType type) {
    switch (type) {
      case Dropbox:
        return new DropboxAuthenticator();
      case GoogleDrive:
        return new GoogleDriveAuthenticator();
      default:
        throw new RuntimeException("not supported yet");
    } 
  }
  
  private CloudStorageService() {
    INSTANCE = this;
    // Fixes the offered types to exactly these two, in this order, which getAvaliableClouds walks
    // through.
    availableTypes = CollectionsKt.listOf(new CloudStorageType[] { CloudStorageType.Dropbox, CloudStorageType.GoogleDrive });
  }
  
  static {
    new CloudStorageService();
  }
  
  // publishes the token check result of a source as a valid-state event
  static final class ValidityObserver extends Lambda implements Function1 {
    final Source source;
    
    @Override
    public Object invoke(Object o) {
      observeValidity((ObserveOf<Boolean>) o);
      return Unit.INSTANCE;
    }
    
    public final void observeValidity(@NotNull ObserveOf<Boolean> observer) {
      // Successful results go to a fresh listener bound to this source. Errors go to the one
      // shared, stateless ErrorLogger.
      observer.defineNext(new ValidatyListener());
      observer.defineError(CloudStorageService.ValidityObserver.ErrorLogger.INSTANCE);
    }
    
    ValidityObserver(Source source) {
      super(1);
      this.source = source;
    }
    
    final class ValidatyListener extends Lambda implements Function1 {
      @Override
      public Object invoke(Object o) {
        onValidity((Boolean) o);
        return Unit.INSTANCE;
      }
      
      public final void onValidity(Boolean valid) {
        Events.MessageSourceValidStateChangedEvent event = new Events.MessageSourceValidStateChangedEvent(source, valid);
        Events.instance.fireEvent(event);
      }
      
      ValidatyListener() {
        super(1);
      }
      
    }
    
    static final class ErrorLogger extends Lambda implements Function1 {
      @Override
      public Object invoke(Object o) {
        logError((Throwable) o);
        return Unit.INSTANCE;
      }
      
      public final void logError(@NotNull Throwable it) {
        // Only the throwable's message is logged, not its stack trace.
        AppLog.error("CloudStorageService", it.getMessage());
      }
      
      public static final ErrorLogger INSTANCE = new ErrorLogger();
      
      ErrorLogger() {
        super(1);
      }
    }
  }
}
