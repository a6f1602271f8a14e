package com.selnenia.goodmanagement.api.helpers;

import com.selnenia.goodmanagement.api.attachments.IProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import org.jetbrains.annotations.NotNull;

/**
 * Upload body that sends a file from a given offset and reports the bytes sent so far (counted
 * from the start of the file) against the file length to an IProgressListener. The upload stops
 * with an IOException once the listener reports it cancelled.
 */
public class RequestBodyProgress extends RequestBody {

    private static final int BUFFER_SIZE = 8192;

    private final MediaType contentType;
    private final File file;
    private final long startOffset;
    private final IProgressListener listener;

    private RequestBodyProgress(MediaType contentType, File file, long startOffset, IProgressListener listener) {
        this.contentType = contentType;
        this.file = file;
        this.startOffset = startOffset;
        this.listener = listener;
    }

    public static RequestBody create(final MediaType contentType, final File file, final long startOffset,
                                     final IProgressListener listener) {
        return new RequestBodyProgress(contentType, file, startOffset, listener);
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        // Declares only the bytes after startOffset. A 10000-byte file resumed at 4000 declares
        // 6000.
        return file.length() - startOffset;
    }

    @Override
    public void writeTo(@NotNull BufferedSink sink) throws IOException {
        long total = file.length();
        try (RandomAccessFile source = new RandomAccessFile(file, "r")) {
            source.seek(startOffset);
            byte[] buffer = new byte[BUFFER_SIZE];
            // Counting starts at startOffset, so progress covers the whole file. Resuming at 4000
            // with 6000 bytes left, the single read reports 10000 of 10000.
            long sent = startOffset;
            int read;
            while ((read = source.read(buffer)) != -1) {
                // Checked before each chunk, so after cancellation no further bytes are written.
                if (listener != null && listener.hasCancelled()) {
                    throw new IOException("Upload cancelled");
                }
                sink.write(buffer, 0, read);
                sent += read;
                if (listener != null) {
                    listener.updateProgress(sent, total);
                }
            }
        }
    }
}
