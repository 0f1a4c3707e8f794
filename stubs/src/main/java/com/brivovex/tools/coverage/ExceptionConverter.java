// Stand-in for the outside tools library: turns checked exceptions into unchecked ones.
package com.brivovex.tools.coverage;

import java.util.concurrent.Callable;

/** Calls code that declares checked exceptions. */
public final class ExceptionConverter {

  private ExceptionConverter() {}

  /**
   * Runs the callable, wrapping a checked exception in a RuntimeException.
   *
   * @param callable the code to run
   * @param <T> the result type
   * @return the result
   */
  public static <T> T call(Callable<T> callable) {
    try {
      return callable.call();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
