package com.other;

/**
 * Thrown by a page to have its work done by a LongRunningThread; HttpHandler
 * starts the thread, waits for its response and runs the page again.
 */
public class LongRunningError extends RuntimeException {
  public LongRunningThread mThread;

  public LongRunningError(LongRunningThread thread) {
    super("Long running thread " + thread.mId);
    mThread = thread;
  }
}
