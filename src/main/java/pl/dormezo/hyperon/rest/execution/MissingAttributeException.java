/*
 * Unchecked exception that carries only a message and no cause.
 */
package pl.dormezo.hyperon.rest.execution;

public class MissingAttributeException extends RuntimeException {

  public MissingAttributeException(String message) {
    super(message);
  }
}
