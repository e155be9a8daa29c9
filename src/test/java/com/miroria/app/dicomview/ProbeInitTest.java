package com.miroria.app.dicomview;
public class ProbeInitTest {
  @org.junit.Test public void probe() throws Exception {
    for (String n : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/tmp/dvclasses.txt"))) {
      try { Class.forName(n, true, getClass().getClassLoader()); }
      catch (ClassNotFoundException e) { System.out.println("NOTCOMPILED " + n); }
      catch (Throwable t) { Throwable c = t.getCause()==null? t : t.getCause(); System.out.println("INITFAIL " + n + " " + c); }
    }
  }
}
