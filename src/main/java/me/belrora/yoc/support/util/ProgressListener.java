package me.belrora.yoc.support.util;

/**
 * Progress of a long task (download, migration): percent steps, then one of complete or
 * interrupted.
 */
public interface ProgressListener {
    void onProgress(int progress);

    void onComplete();

    void onInterrupted();
}
