/*
 * The kinds of stored token; only one kind is defined.
 */
package pl.dormezo.hyperon.common.security.domain;

public enum TokenType {
  RUNTIME_REST_TOKEN
}
