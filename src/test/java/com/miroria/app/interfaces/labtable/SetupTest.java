/*
 * Checks that the date offsets saved by Setup are the ones a new LabTable starts with. Each test
 * gets a fresh temporary home whose config folder holds the settings file, and the global user
 * folder points there until the test ends, so no real settings are read or overwritten.
 */
package com.miroria.app.interfaces.labtable;

import static org.junit.Assert.assertEquals;

import com.miroria.api.utils.AGlobal;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SetupTest {

    private String previous;
    private File settings;

    @Before
    public void settingsFolder() throws Exception {
        File home = Files.createTempDirectory("labtable").toFile();
        new File(home, "config").mkdirs();
        settings = new File(home, "config/" + LabTable.SETTINGS);
        previous = AGlobal.getUserDir();
        AGlobal.setUserDir(home.getPath());
    }

    @After
    public void restore() {
        // Put back the user folder taken before the test, so later tests see the real one again.
        AGlobal.setUserDir(previous);
    }

    @Test
    public void savingKeepsASecondOffsetWhenTheFirstIsZero() throws Exception {
        Files.write(settings.toPath(), "dateOffset=0\nsecondDateOffset=5\n".getBytes("ISO-8859-1"));
        new Setup().save();
        assertEquals(5, new LabTable().secondDateOffset);
    }

    @Test
    public void anEmptyOffsetSavedWithTheBoxTickedStillLetsTheInterfaceStart() throws Exception {
        Setup setup = new Setup();
        setup.optionsBox.setSelected(true);
        setup.firstOptionField.setText("");
        setup.secondOptionField.setText("3");
        setup.save();
        LabTable labTable = new LabTable();
        assertEquals(0, labTable.dateOffset);
        assertEquals(3, labTable.secondDateOffset);
    }
}
