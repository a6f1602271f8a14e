/*
 * Carries a DocumentViewModel report through JavaFX dispatch. Unlike the other ProgramViewer
 * events, it holds no sender, only the document, which handlers for the static type read with
 * getReport.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class ProgramViewerShowReportEvent extends Event {
    private final DocumentViewModel report;

    public static final EventType<ProgramViewerShowReportEvent> PROGRAM_VIEWER_SHOW_REPORT_EVENT_TYPE =
            new EventType<>(Event.ANY, "PROGRAM_VIEWER_SHOW_REPORT");

    public ProgramViewerShowReportEvent(DocumentViewModel report) {
        super(PROGRAM_VIEWER_SHOW_REPORT_EVENT_TYPE);
        this.report = report;
    }

    public DocumentViewModel getReport() {
        return report;
    }
}
