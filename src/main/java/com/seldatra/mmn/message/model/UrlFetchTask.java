/*
 * Immutable value that pairs a source URL with the local file path the download is saved to, and
 * serves as the task type of the URL file fetch service. Equality, hashing and toString all cover
 * both fields, so two tasks with the same URL and path are equal. component1, component2 and copy
 * give destructuring access and a new task built from the values passed in.
 */
package com.seldatra.mmn.message.model;

import org.jetbrains.annotations.NotNull;

/**
 * 任务实体
 */
public final class UrlFetchTask {
    @NotNull
    private final String url;
    @NotNull
    private final String filePath;

    public UrlFetchTask(@NotNull String url, @NotNull String filePath) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(url, "url");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        this.url = url;
        this.filePath = filePath;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    @NotNull
    public final String getFilePath() {
        return this.filePath;
    }

    @NotNull
    public final String component1() {
        return this.url;
    }

    @NotNull
    public final String component2() {
        return this.filePath;
    }

    @NotNull
    public final UrlFetchTask copy(@NotNull String url, @NotNull String filePath) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(url, "url");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        return new UrlFetchTask(url, filePath);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UrlFetchTask)) {
            return false;
        }
        UrlFetchTask task = (UrlFetchTask) other;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.url, task.url)
                && kotlin.jvm.internal.Intrinsics.areEqual(this.filePath, task.filePath);
    }

    @Override
    public int hashCode() {
        // Combines the fields as url.hashCode() * 31 + filePath.hashCode(); the null branches
        // giving 0 are not reached, because the constructor rejects nulls.
        int result = this.url != null ? this.url.hashCode() : 0;
        return result * 31 + (this.filePath != null ? this.filePath.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "UrlFetchTask(url=" + this.url + ", filePath=" + this.filePath + ")";
    }
}
