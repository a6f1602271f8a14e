package com.selnenia.goodmanagement.api.attachments;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a download into a local file and forwards its progress to an IProgressListener. The
 * caller sets the start position, total length and content type it learned from the response,
 * then writes through getOutputStream and reports each step through updateProgress.
 */
public class FileDownloadListener {

    private final File saveTo;
    /**
     * May be null. Progress reports are then dropped and hasCancelled returns false.
     */
    private final IProgressListener progressListener;
    /**
     * These stay 0 or null until the caller sets them, and nothing here checks them against
     * getLocalLength.
     */
    private long startPosition;
    private long contentLength;
    private String contentType;

    public FileDownloadListener(File saveTo, IProgressListener progressListener) {
        this.saveTo = saveTo;
        this.progressListener = progressListener;
    }

    /**
     * Length of the file already on disk, 0 when there is none; a resumed download continues
     * from it.
     */
    public long getLocalLength() {
        // Reads the file system on each call, so the answer follows whatever has been written so
        // far.
        return saveTo.exists() ? saveTo.length() : 0;
    }

    /**
     * With append the bytes go after what the file already holds (a resumed download), otherwise
     * the file is written from the start.
     */
    public OutputStream getOutputStream(boolean append) throws IOException {
        // Each call opens a new stream that the caller owns and must close.
        return new FileOutputStream(saveTo, append);
    }

    public void updateProgress(long loaded, long total) {
        if (progressListener != null) {
            progressListener.updateProgress(loaded, total);
        }
    }

    public boolean hasCancelled() {
        return progressListener != null && progressListener.hasCancelled();
    }

    public File getSaveTo() {
        return saveTo;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
