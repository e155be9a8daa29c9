/*
 * Sends AProperties through a full cycle in a temporary user directory: load, set values of
 * several types, save, change in batch mode, and load again. It then checks typed reads and
 * defaults, the derived database type, the refusal of a driverless connection, and removal.
 */
package com.miroria.api.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miroria.api.utils.AGlobal;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;

import org.junit.Test;

public class APropertiesTest {

    @Test
    public void settingsAreSavedReadBackAndTyped() throws Exception {
        String oldDir = AGlobal.getUserDir();
        File dir = Files.createTempDirectory("settings").toFile();
        // The settings file is written under the user directory, so a temporary one keeps the real
        // settings untouched.
        AGlobal.setUserDir(dir.getPath());
        try {
            AProperties.load();
            AProperties.setBatchMode(true);
            AProperties.set("report.copies", 3);
            AProperties.setBool("report.preview", true);
            AProperties.set("database.url", "jdbc:oracle:thin:@db:1521:x");
            // A machine property is set as an int and later read back as the string "40".
            AProperties.setMachineProperty("window.x", 40);
            AProperties.save();

            // a change in batch mode is kept only until the next save; loading drops it
            AProperties.setBatchMode(true);
            // Sets a string over a key that was saved as an int; the load below must drop it.
            AProperties.set("report.copies", "changed");
            AProperties.load();
            AProperties.setBatchMode(false);
            // Had the change been kept, reading "changed" as an int would fail; the reload gives
            // back the saved 3.
            assertEquals(3, AProperties.getInt("report.copies", 0));
            assertTrue(AProperties.getBool("report.preview"));
            // A key that was never set returns the default that is passed in.
            assertEquals(7, AProperties.getInt("report.missing", 7));
            assertEquals("40", AProperties.getMachineProperty("window.x"));
            // The type number derived for mode 0 from the loaded settings, which include the saved
            // database url.
            assertEquals(2, AProperties.DBType(0));

            // mode 0 has no driver, so no connection can be set up for it
            try {
                AProperties.getConnectionSettings(0);
                throw new AssertionError("a connection without a driver");
            } catch (SQLException expected) {
            }
            AProperties.remove("report.copies");
            assertNull(AProperties.get("report.copies"));
            // Once the key is removed, getBool falls back to the default that is passed in.
            assertFalse(AProperties.getBool("report.copies", false));
        } finally {
            AGlobal.setUserDir(oldDir);
        }
    }
}
