/*
 * Runnable that has the owning DiaryExportMenu's frame create a report from its reportSource,
 * using the text from text() and the preview and mail flags fixed at construction.
 */
package com.miroria.app.diary;

class ReportSendRunnable implements Runnable {

    final boolean preview, mail;
    final DiaryExportMenu owner;

    private static final String text() {
        return "".intern();
    }

    ReportSendRunnable(DiaryExportMenu _owner, boolean _preview, boolean _mail) {
        owner = _owner;
        preview = _preview;
        mail = _mail;
    }

    @Override
    public void run() {
        owner.frame.createReport(owner.frame.reportSource, text(), preview, mail);
    }
}
