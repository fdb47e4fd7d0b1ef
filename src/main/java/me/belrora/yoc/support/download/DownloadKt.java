/*
 * Bridges the system DownloadManager to RxJava: startDownload enqueues a request with default
 * settings that the caller may override, and returns its id. subscribeDownloadTasks turns
 * completion broadcasts into a stream of DownloadTask snapshots. The id returned by enqueue is the
 * value the completion broadcast carries in its extra, so a caller can pass a filter that matches
 * only the ids it started. Each subscription registers its own receiver and keeps it until it
 * unsubscribes.
 */
package me.belrora.yoc.support.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.belrora.yoc.support.util.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public final class DownloadKt {

  /**
   * Emits a {@link DownloadTask} for every completed download accepted by {@code filter}
   * (all of them when {@code filter} is null). The receiver is unregistered on unsubscribe.
   */
  @NotNull public static final Observable<DownloadTask> subscribeDownloadTasks(
      @NotNull final Context context,
      @Nullable final Function1<? super Long, Boolean> filter) {
    Observable<DownloadTask> observable = Observable.create(new Observable.OnSubscribe<DownloadTask>() {
      public void call(final Subscriber<? super DownloadTask> subscriber) {
        final BroadcastReceiver receiver = new BroadcastReceiver() {
          public void onReceive(@Nullable Context context, @Nullable android.content.Intent intent) {
            Context receivedContext = context;
            android.content.Intent it = intent;
            if (receivedContext != null && it != null) {
              long downloadId = it.getLongExtra("extra_download_id", -1);
              // -1 is the default when the broadcast carries no id extra, so such broadcasts are
              // ignored.
              if (downloadId == -1) {
                return;
              }
              if (filter != null &&
                  (Boolean) filter.invoke(Long.valueOf(downloadId)) != true) {
                return;
              }
              DownloadManager.Query query = new DownloadManager.Query().setFilterById(
                  downloadId);
              DownloadManager downloadManager = (DownloadManager) receivedContext.getSystemService(
                  DownloadManager.class);
              Cursor cursor = downloadManager.query(query);
              // The query filters by a single id, so only the first row is read; if no row exists
              // for that id, nothing is emitted.
              if (cursor.moveToFirst()) {
                subscriber.onNext(new DownloadTask(cursor));
              }
              // Closed after the DownloadTask constructor has copied every column into its fields.
              cursor.close();
            }
          }
        };
        context.registerReceiver(receiver,
            new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        // The flag keeps unsubscribe idempotent: Android throws when unregistering a receiver that
        // is not registered, so a second call must not reach unregisterReceiver.
        subscriber.add(new Subscription() {
          private volatile boolean unsubscribed;

          public void unsubscribe() {
            if (!unsubscribed) {
              unsubscribed = true;
              context.unregisterReceiver(receiver);
            }
          }

          public boolean isUnsubscribed() {
            return unsubscribed;
          }
        });
      }
    });
    return observable;
  }

  public static final long startDownload(@NotNull Context context,
      @NotNull String url,
      @NotNull Function1<? super DownloadManager.Request, Unit> requestInit) {
    DownloadManager downloadManager = (DownloadManager) context.getSystemService(
        DownloadManager.class);
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(AppUtils.encodePath(url)));
    // 3 = mobile | wifi, 0 = notification visible while running
    request.setAllowedNetworkTypes(3).setAllowedOverRoaming(false).setMimeType(
        MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)))
        .setNotificationVisibility(0).setVisibleInDownloadsUi(true);
    // Runs after the defaults above, so any settings the caller applies here replace them.
    requestInit.invoke(request);
    return downloadManager.enqueue(request);
  }
}
