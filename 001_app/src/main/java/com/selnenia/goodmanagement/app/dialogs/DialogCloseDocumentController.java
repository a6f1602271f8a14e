/*
 * Exposes a boolean dialog result that starts out false and has no setter.
 */
package com.selnenia.goodmanagement.app.dialogs;

public class DialogCloseDocumentController {

    private boolean dialogResult = false;

    public boolean isDialogResult() {
        return dialogResult;
    }
}
