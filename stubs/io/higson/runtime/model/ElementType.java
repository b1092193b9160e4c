// Stand-in for the rules engine's API (its maker's closed product): the kinds of element it evaluates.
package io.higson.runtime.model;

public enum ElementType {
  PARAMETER, FUNCTION, DOMAIN_OBJECT
}
