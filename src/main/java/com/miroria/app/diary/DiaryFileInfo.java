package com.miroria.app.diary;

import java.io.File;

/** A diary export file offered in the export menu. */
class DiaryFileInfo {
    final File file;

    DiaryFileInfo(File file) {
        this.file = file;
    }

    @Override
    public String toString() {
        return file.getName();
    }
}
