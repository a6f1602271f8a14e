/*
 * Marked @Deprecated, so the compiler warns wherever these four constants are used.
 */
package com.selnenia.goodmanagement.controls.enums;

@Deprecated
public enum AttachmentStatus {
    Downloading,
    Uploading,
    Ready,
    Error;
}
