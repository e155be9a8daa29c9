package com.miroria.api.utils.threads;

import com.miroria.api.utils.threads.types.ARunnable;
import com.miroria.api.utils.threads.types.Manageable;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps count of the tasks (Manageable) that run under a name, from the start and end events
 * they send, and gives a monitor for each task to wait on.
 */
public class ThreadsManager implements AtListener {

  /** Follows one task: whether it has started and ended. */
  public static class Monitor {
    private final Manageable<?> target;
    private boolean started;
    private boolean finished;

    Monitor(Manageable<?> target) {
      this.target = target;
    }

    public Manageable<?> getTarget() {
      return target;
    }

    public synchronized boolean isStarted() {
      return started;
    }

    public synchronized boolean isFinished() {
      return finished;
    }

    synchronized void setStarted() {
      started = true;
    }

    synchronized void setFinished() {
      finished = true;
      notifyAll();
    }

    /** Waits up to timeout milliseconds (0: without limit) for the task to end; true when it has. */
    public synchronized boolean waitFor(int timeout) throws InterruptedException {
      long end = System.currentTimeMillis() + timeout;
      while (!finished) {
        long left = end - System.currentTimeMillis();
        if (timeout > 0 && left <= 0) break;
        wait(timeout > 0 ? left : 0);
      }
      return finished;
    }
  }

  private final String name;
  private final Map<Manageable<?>, Monitor> monitors = new IdentityHashMap<Manageable<?>, Monitor>();
  private int running = 0;

  public ThreadsManager(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** A monitor for a task, made before the task starts. */
  public synchronized Monitor createMonitor(Manageable<?> task) {
    Monitor m = monitors.get(task);
    if (m == null) {
      m = new Monitor(task);
      monitors.put(task, m);
    }
    return m;
  }

  /** A task of this manager that runs the given Runnable. */
  public ARunnable getNewARunnable(final Runnable runnable) {
    return new ARunnable(this) {
      public Void managedRun() {
        runnable.run();
        return null;
      }
    };
  }

  public void eventPerformed(AtEvent ev) {
    Monitor m = createMonitor(ev.getSource());
    synchronized (this) {
      if (ev.getType() == 0) {
        running++;
        m.setStarted();
      } else {
        running--;
        monitors.remove(ev.getSource());
      }
    }
    if (ev.getType() != 0) m.setFinished();
  }

  public synchronized int getNumberThreadsRunning() {
    return running;
  }

  /** Stops following the tasks; the tasks themselves run on. */
  public synchronized void destroy() throws ThreadsManagerExecutable.UnableToStopException {
    monitors.clear();
  }
}
