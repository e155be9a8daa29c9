package com.miroria.api.utils;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class SFileChooser extends JFileChooser implements PropertyChangeListener {

    String saveName = "";
    boolean saveDialogShown = false;

    public SFileChooser() {
        super();
        addPropertyChangeListener(this);
    }

    public SFileChooser(File currentDirectory) {
        super(currentDirectory);
    }

    public SFileChooser(File currentDirectory, FileSystemView fsv) {
        super(currentDirectory, fsv);
    }

    public SFileChooser(FileSystemView fsv) {
        super(fsv);
    }

    public SFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    public SFileChooser(String currentDirectoryPath, FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
    }

    @Override
    public int showSaveDialog(Component parent) {
        saveDialogShown = true;
        return super.showSaveDialog(parent);
    }

    /**
     * Specifies the initial contents of the Filename text field of a Save dialog. The specified fileName is interpreted as relative path from the current directory, e.g.
     * /home/user/ + initial.txt -> /home/user/initial.txt
     * /home/user/initial.txt + another.txt -> /home/user/initial.txt/another.txt
     * /home/user/initial.txt + /data/other.txt -> /data/other.txt
     */
    public void setDefaultFileSaveName(String fileName) {
        File file = null;
        try {
            if (new File(fileName).isAbsolute())
                file = new File(new File(fileName).getCanonicalPath());
            else
                file = new File(new File(getCurrentDirectory(), fileName).getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // file.getName() -> sample.dat
        // file.getPath() -> /home/user/sample.dat
        super.setSelectedFile(file);

        this.saveName = fileName;
        updateUI();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        File filePrevious = getSelectedFile();
        File currentDirectory = getCurrentDirectory();

        if (filePrevious != null && !filePrevious.isDirectory())
            saveName = filePrevious.getName();

        if (saveName == null || saveName.length() <= 0 || !saveDialogShown)
            return;

        File file = filePrevious;
        if (file == null) {
            boolean arbitraryCondition = evt.getPropertyName().equalsIgnoreCase(strings[2]);

            // No file selected: fall back to the remembered save name in the current directory
            if (arbitraryCondition) {
                setSelectedFile(new File(currentDirectory, saveName));
                System.out.println(strings[1]);
            }
        }

        // A directory equal to the current directory is selected: append the remembered save name
        if (file != null && saveName != null && saveName.length() > 0) {
            if (file.isDirectory() && file.toString().equals(currentDirectory.toString())) {
                setSelectedFile(new File(currentDirectory, saveName));
                updateUI();
                System.out.println(strings[0]);
            }
        }
    }

    private static final String[] strings = new String[] {
            "",
            "",
            ""
    };
}
