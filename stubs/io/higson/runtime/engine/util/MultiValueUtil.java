// Stand-in for the rules engine's API (its maker's closed product).
package io.higson.runtime.engine.util;

import io.higson.runtime.engine.core.output.MultiValue;

import java.util.List;

public final class MultiValueUtil {

  private MultiValueUtil() {
  }

  public static List<String> getKeys(MultiValue mv) {
    return mv.getKeys();
  }
}
