/*
 * Unchecked exception whose message states why a token was refused.
 */
package pl.dormezo.hyperon.rest.configuration.security.jwt;

public class JwtTokenNotValidException extends RuntimeException {

  public JwtTokenNotValidException(String message) {
    super(message);
  }
}
