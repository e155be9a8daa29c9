package com.miroria.api.utils.threads;


import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A threads manager whose tasks run in an executor service, which it shuts down when destroyed.
 */
public class ThreadsManagerExecutable extends ThreadsManager {

  /** Thrown when the executor's tasks do not stop in time. */
  public static class UnableToStopException extends Exception {
    public UnableToStopException(String message) {
      super(message);
    }
  }

  protected final ExecutorService executorService;

  protected ThreadsManagerExecutable(String name, ExecutorService executorService) {
    super(name);
    this.executorService = executorService;
  }

  protected <T> AFuture<T> constructFuture(Future<T> future, Monitor monitor) {
    return new AFuture<T>(future, monitor);
  }

  public void destroy() throws UnableToStopException {
    super.destroy();
    executorService.shutdownNow();
    try {
      if (!executorService.awaitTermination(5, TimeUnit.SECONDS)) {
        throw new UnableToStopException(getName());
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new UnableToStopException(getName());
    }
  }
}
