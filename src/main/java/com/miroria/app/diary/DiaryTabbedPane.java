package com.miroria.app.diary;

import com.miroria.api.controls.ATabbedPane;

/** The diary view with one tab per clinic. */
class DiaryTabbedPane extends ATabbedPane {
    final DiaryFrame frame;

    DiaryTabbedPane(DiaryFrame frame) {
        this.frame = frame;
    }
}
