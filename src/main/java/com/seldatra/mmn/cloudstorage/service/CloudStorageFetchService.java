/*
 * Downloads the remote file named by a Metadata task into the app's cache folder, using a client
 * built once from the source at construction. fetch blocks until the download Observable finishes
 * and forwards each progress value to the optional callback as a whole percentage. It reports
 * success or failure as a boolean instead of throwing. hasFetched never reports a task as already
 * downloaded.
 */
package com.seldatra.mmn.cloudstorage.service;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;

import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.model.FetchService;
import me.belrora.yoc.support.util.FileUtils;
import me.belrora.yoc.support.util.StringExtensionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.functions.Action1;

public final class CloudStorageFetchService extends FetchService<Metadata> {
  private final CloudStorageClient client;
  
  @Override
  protected boolean fetch(@NotNull Metadata task, @Nullable Function1<? super Integer, Unit> progressCallback) {
    // The cache file name is the md5 of the remote path, so one remote path always maps to the
    // same local file.
    String path = FileUtils.INSTANCE.getCacheFolderPath() + "/" + StringExtensionsKt.md5(task.getPath());
    try {
      Observable<Double> downloadObservable = client.download_(task.getPath(), path);
      Action1<Double> action1 = new ProgressAction<Double>(progressCallback);
      // toBlocking().last() waits on the calling thread for the final emission. A download error,
      // or completing with no emission, is thrown here and handled by the catch.
      downloadObservable.doOnNext(action1).toBlocking().last();
      return true;
    } catch (Throwable t) {
      // a failed download leaves no partial file in the cache folder
      new File(path).delete();
      return false;
    } 
  }
  
  @Override
  protected boolean hasFetched(@NotNull Metadata task) {
    return false;
  }
  
  public CloudStorageFetchService(@NotNull Source source) {
    super();
    this.client = CloudStorageService.INSTANCE.newClient(source);
  }
  
  // reports download progress (0..1) to the callback as a percentage
  static final class ProgressAction<T> implements Action1<Double> {
    final Function1<? super Integer, Unit> progressCallback;
    
    public final void reportProgress(Double progress) {
        Function1<? super Integer, Unit> callback = this.progressCallback;
        if (callback != null)
                callback.invoke((int) (progress.doubleValue() * 100));
    }

    @Override
    public void call(Double progress) {
        reportProgress(progress);
    }
    
    ProgressAction(Function1<? super Integer, Unit> progressCallback) {
      this.progressCallback = progressCallback;
    }
  }
}
