/*
 * Downloads the URL of a task to its file path with OkHttp, as a FetchService implementation.
 * fetch sends a blocking GET and streams the body into path + ".temp" through StreamUtils, while a
 * SmoothProgressListener passes progress to the optional callback and logs it. It then renames the
 * temp file onto the target path. Whether a task already counts as downloaded is decided by the
 * injected FetchDelegate, not by checking the file. fetch returns true only after a successful
 * response has been written; an exception is logged and gives false.
 */
package com.seldatra.mmn.message.model;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import me.belrora.yoc.app.model.FetchService;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.SmoothProgressListener;
import me.belrora.yoc.support.util.StreamUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 网络地址文件加载任务
 */
public final class UrlFileFetchService extends FetchService<UrlFetchTask> {

    @NotNull
    private final FetchDelegate delegate;

    @NotNull
    public final FetchDelegate getDelegate() {
        return this.delegate;
    }

    public UrlFileFetchService(@NotNull FetchDelegate delegate) {
        super();
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(delegate, "delegate");
        this.delegate = delegate;
    }

    /**
     * Deletes any existing file at the path so the later write or rename starts from no file; the
     * result of the delete is not checked.
     */
    private File newFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    @Override
    protected boolean fetch(@NotNull final UrlFetchTask task, @Nullable final Function1<? super Integer, Unit> progressCallback) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(task, "task");
        boolean isFetched = false;
        try {
            Request request = new Request.Builder()
                    .url(task.getUrl())
                    .build();
            OkHttpClient builder = new OkHttpClient();
            // execute() blocks the calling thread until the response arrives, so fetch has to run
            // off the main thread.
            Response response = builder.newCall(request).execute();
            // A non-2xx status leaves isFetched false and creates no file.
            if (response.isSuccessful()) {
                // Writing to a ".temp" sibling keeps the target path free of a half-written file
                // until the stream has been fully copied.
                File file = newFile(task.getFilePath() + ".temp");
                InputStream stream = response.body().byteStream();
                List<SmoothProgressListener> progressListeners = CollectionsKt.<SmoothProgressListener>arrayListOf(
                        new SmoothProgressListener(false) {

                            @Override
                            public void onSmoothProgress(int progress) {
                                if (null != progressCallback) {
                                    progressCallback.invoke(progress);
                                }
                                AppLog.debug("ChatFileFetchService", "progress is " + progress);
                            }

                            @Override
                            public void onSmoothComplete() {
                                AppLog.debug("ChatFileFetchService", "fetch completed");
                            }

                            @Override
                            public void onSmoothInterrupted() {
                                AppLog.debug("ChatFileFetchService", "fetch interrupted");
                            }
                        }
                );

                StreamUtils streamUtils = StreamUtils.INSTANCE;
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(stream, "stream");
                // contentLength() is passed through as the server reports it, and can be -1 when
                // no length header was sent.
                streamUtils.writeToFile(stream, file, response.body().contentLength(), (List) progressListeners);
                // newFile on the target path deletes any old copy first, so the temp file can be
                // renamed into its place; the boolean from renameTo is ignored and isFetched is
                // still set.
                file.renameTo(newFile(task.getFilePath()));
                isFetched = true;
            }
        } catch (Exception e) {
            // Network and IO failures land here and are logged; fetch then returns false.
            AppLog.debug("ChatFileFetchService", "exception is " + e.getMessage());
        }
        return isFetched;
    }

    @Override
    protected boolean hasFetched(@NotNull final UrlFetchTask task) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(task, "task");
        return this.delegate.hasFetched(task);
    }


    /**
     * Lets the owner of the service decide whether a task's file already counts as fetched, for
     * example by its own bookkeeping.
     */
    public static interface FetchDelegate {
        public boolean hasFetched(@NotNull UrlFetchTask urlFetchTask);
    }
}
