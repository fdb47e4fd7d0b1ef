/*
 * Callback receiving byte-transfer progress updates, with a flag marking completion.
 */
package com.seldatra.mmn.message.model;

public interface ProgressListener {

    void onProgress(long totalBytes, long remainingBytes, boolean done);
}
