package com.miroria.app.configuration;
import org.junit.Test;
public class ScratchConfigSmokeTest {
  @Test public void smoke() {
    System.setProperty("java.awt.headless", "true");
    ConfigScreen s = new ConfigScreen(null);
    s.configPanel.addField("tab.col", 0);
    ValidatedField f = s.configPanel.itemLookup.getItem("tab.col");
    s.select(f, 0);
    System.out.println("ok " + f.name);
  }
}
