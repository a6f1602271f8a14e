/*
 * Wraps an InputStream so that a known content length travels with it, delegating single-byte
 * reads to the wrapped stream.
 */
package com.selnenia.goodmanagement.api.streams;

import java.io.IOException;
import java.io.InputStream;

public class ExtendedInputStream extends InputStream {
    final InputStream source;
    final long contentLength;

    public ExtendedInputStream(InputStream source, long contentLength) {
        this.source = source;
        this.contentLength = contentLength;
    }


    /**
     * Bulk reads use InputStream's default, which calls this method once per byte.
     */
    @Override
    public int read() throws IOException {
        return source.read();
    }


    public long getContentLength() {
        return contentLength;
    }
}
