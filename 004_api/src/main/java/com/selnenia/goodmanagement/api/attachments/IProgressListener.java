package com.selnenia.goodmanagement.api.attachments;

/**
 Interface to provide listeners for progress operations
 */
public interface IProgressListener {
    /**
     Called when process events occurs
     * @param done bytes done.
     * @param total bytes total
     */
    void updateProgress(long done, long total);

    /**
     Called when need to check is operation is cancelled.
     @return is operation should be cancelled.
     */
    boolean hasCancelled();
}
