/*
 * Unchecked exception raised when a native kernel instance cannot be created.
 */
package io.weldaria.spin;

public class SpinEMVInitializationException extends RuntimeException {
  public SpinEMVInitializationException(String message, Throwable throwable) {
    super(message, throwable);
  }
}
