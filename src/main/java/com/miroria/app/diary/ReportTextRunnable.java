/*
 * Creates a report on the exporter's frame with a text supplied by the caller. The preview and
 * mail flags are read from the owning PopupSelectListener when run() executes.
 */
package com.miroria.app.diary;

class ReportTextRunnable implements Runnable {

    final String text;
    final PopupSelectListener owner;

    ReportTextRunnable(PopupSelectListener _owner, String _text) {
        owner = _owner;
        text = _text;
    }

    @Override
    public void run() {
        owner.exporter.frame.createReport(owner.exporter.frame.reportSource, text, owner.preview, owner.mail);
    }
}
