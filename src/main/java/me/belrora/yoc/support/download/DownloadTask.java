/*
 * Holds a snapshot of one DownloadManager row. The constructor reads each column of the cursor's
 * current row into final fields, and the value getters return those fields without touching the
 * cursor again.
 */
package me.belrora.yoc.support.download;

import android.database.Cursor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DownloadTask {

  @NotNull private final Cursor cursor;
  private final long id;
  private final long downloadedBytes;
  @Nullable private final String description;
  @Nullable private final String localFilename;
  @Nullable private final String localUri;
  @Nullable private final String mediaType;
  @Nullable private final Integer reason;
  private final int status;
  @Nullable private final String title;
  private final long totalBytes;
  @Nullable private final String uri;

  /**
   * The cursor must already be positioned on a row, as moveToFirst does in subscribeDownloadTasks.
   * The column names are the DownloadManager column constants, such as bytes_so_far for bytes
   * received and total_size for the expected size.
   */
  public DownloadTask(@NotNull Cursor cursor) {
    this.cursor = cursor;
    this.id = this.cursor.getLong(this.cursor.getColumnIndex("_id"));
    this.downloadedBytes =
        this.cursor.getLong(this.cursor.getColumnIndex("bytes_so_far"));
    this.description =
        this.cursor.getString(this.cursor.getColumnIndex("description"));
    this.localFilename =
        this.cursor.getString(this.cursor.getColumnIndex("local_filename"));
    this.localUri =
        this.cursor.getString(this.cursor.getColumnIndex("local_uri"));
    this.mediaType =
        this.cursor.getString(this.cursor.getColumnIndex("media_type"));
    // The meaning of the reason code depends on status: it is an error code when the download
    // failed and a pause cause when it is paused.
    this.reason =
        this.cursor.getInt(this.cursor.getColumnIndex("reason"));
    this.status =
        this.cursor.getInt(this.cursor.getColumnIndex("status"));
    this.title =
        this.cursor.getString(this.cursor.getColumnIndex("title"));
    this.totalBytes =
        this.cursor.getLong(this.cursor.getColumnIndex("total_size"));
    this.uri =
        this.cursor.getString(this.cursor.getColumnIndex("uri"));
  }

  /**
   * Returns the cursor that was passed in, not a copy. subscribeDownloadTasks closes it once the
   * task is built, so values should be read through the getters below.
   */
  @NotNull public final Cursor getCursor() {
    return this.cursor;
  }

  public final long getId() {
    return this.id;
  }

  public final long getDownloadedBytes() {
    return this.downloadedBytes;
  }

  @Nullable public final String getDescription() {
    return this.description;
  }

  @Nullable public final String getLocalFilename() {
    return this.localFilename;
  }

  @Nullable public final String getLocalUri() {
    return this.localUri;
  }

  @Nullable public final String getMediaType() {
    return this.mediaType;
  }

  @Nullable public final Integer getReason() {
    return this.reason;
  }

  public final int getStatus() {
    return this.status;
  }

  @Nullable public final String getTitle() {
    return this.title;
  }

  public final long getTotalBytes() {
    return this.totalBytes;
  }

  @Nullable public final String getUri() {
    return this.uri;
  }
}
