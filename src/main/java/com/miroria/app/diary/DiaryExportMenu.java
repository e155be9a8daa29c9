package com.miroria.app.diary;

import com.miroria.api.controls.APopupMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Offers the diary export files of a folder: choosing one closes the calling dialog through its OK
 * listener and creates the report of that file; with no file the report is created at once.
 */
class DiaryExportMenu {
    /** The owner that creates a report from a report source and a file name. */
    abstract static class ReportFrame {
        Object reportSource;

        abstract void createReport(Object reportSource, String name, boolean preview, boolean mail);
    }

    final ReportFrame frame;
    final ActionListener okListener;

    DiaryExportMenu(ReportFrame frame, ActionListener okListener) {
        this.frame = frame;
        this.okListener = okListener;
    }

    /** Shows the files of the folder under the invoker, or creates the report when there is none. */
    void show(File folder, Component invoker, ActionEvent event, boolean preview, boolean mail) {
        File[] files = folder.listFiles(new PrefixFilenameFilter(this));
        if (files == null || files.length == 0) {
            okListener.actionPerformed(event);
            SwingUtilities.invokeLater(new ReportSendRunnable(this, preview, mail));
            return;
        }
        ArrayList<DiaryFileInfo> list = new ArrayList<>();
        APopupMenu menu = new APopupMenu(new PopupSelectListener(this, list, event, preview, mail));
        for (File file : files) {
            list.add(new DiaryFileInfo(file));
            menu.addItem(file.getName(), list.size(), false, false);
        }
        menu.show(invoker, 1);
    }
}
