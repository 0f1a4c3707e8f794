/*
 * Creates JDK executors whose threads are named from a caller-given prefix plus a number. Each
 * public method hands one thread factory to a matching Executors method. The counter is static and
 * shared by all names and executors, so numbering keeps rising across them, for example "a-1",
 * then "b-2".
 */
package com.brivovex.tools.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility for creating {@link ExecutorService} instances with named threads.
 */
public final class ExecutorFactory {

  private static final AtomicInteger threadNumber = new AtomicInteger(1);

  private ExecutorFactory() {
  }

  static ThreadFactory factory(final String name) {
    return r -> {
      // getAndIncrement returns the value before adding one, so the first thread ever made gets
      // number 1.
      return new Thread(r, name + "-" + threadNumber.getAndIncrement());
    };
  }

  public static ExecutorService newSingle(final String name) {
    return Executors.newSingleThreadExecutor(factory(name));
  }

  public static ExecutorService newCached(final String name) {
    return Executors.newCachedThreadPool(factory(name));
  }

  public static ScheduledExecutorService newScheduled(final String name,
      final int corePoolSize) {
    // The pool keeps corePoolSize threads even when they are idle.
    return Executors.newScheduledThreadPool(corePoolSize, factory(name));
  }

  public static ScheduledExecutorService newScheduledSingleThread(
      final String name) {
    return Executors.newSingleThreadScheduledExecutor(factory(name));
  }
}
