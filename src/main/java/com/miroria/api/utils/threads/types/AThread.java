/*
 * Runs a task on its own thread, telling the listener (its threads manager) type 0 before
 * managedRun and type 1 after, so the manager counts it.
 */
package com.miroria.api.utils.threads.types;

import com.miroria.api.utils.threads.AtEvent;
import com.miroria.api.utils.threads.AtListener;
import com.miroria.api.utils.threads.ThreadsManager;

/**
 * A thread that its threads manager counts while it runs.
 */
public abstract class AThread extends Thread implements Manageable<Void> {

  AtListener listener;

  public AThread(ThreadsManager tm) {
    this.listener = tm;
  }

  public void run() {
    listener.eventPerformed(new AtEvent(this, 0));
    try {
      managedRun();
    } finally {
      // Sent in finally so that a throwing managedRun still ends the task and keeps the manager's
      // running count balanced.
      listener.eventPerformed(new AtEvent(this, 1));
    }
  }
}
