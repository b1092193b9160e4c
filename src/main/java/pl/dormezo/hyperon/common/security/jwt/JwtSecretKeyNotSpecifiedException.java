/*
 * Unchecked exception that carries only a message and no cause.
 */
package pl.dormezo.hyperon.common.security.jwt;

public class JwtSecretKeyNotSpecifiedException extends RuntimeException {

  public JwtSecretKeyNotSpecifiedException(String message) {
    super(message);
  }
}
