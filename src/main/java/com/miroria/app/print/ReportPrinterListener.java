package com.miroria.app.print;

/** Told of what happens to a record report, such as the close of its preview. */
public interface ReportPrinterListener {
    /** What happened. */
    enum EventType {
        PRINT_PREVIEW_CLOSE
    }

    void event(ReportPrinter printer, EventType type);
}
