package pl.dormezo.hyperon.rest.cache;

import lombok.AllArgsConstructor;

/**
 * Wraps one value, possibly null, so that a missing result can be cached too.
 */
@AllArgsConstructor
public class CacheValue {

  /**
   * A null here is still a cached result, unlike an absent entry.
   */
  private final Object value;

  public Object get() {
    return value;
  }
}
