// Stand-in for the rules engine's API (its maker's closed product): context values by dotted path.
package io.higson.runtime.core;

import java.util.HashMap;
import java.util.Map;

public class HigsonContext {

  private final Map<String, Object> values = new HashMap<>();

  public HigsonContext set(String path, Object value) {
    values.put(path, value);
    return this;
  }

  /**
   * A path not set as a whole is looked up in the nested context set under one of its prefixes.
   */
  public Object get(String path) {
    if (values.containsKey(path)) {
      return values.get(path);
    }
    for (int dot = path.indexOf('.'); dot > 0; dot = path.indexOf('.', dot + 1)) {
      if (values.get(path.substring(0, dot)) instanceof HigsonContext nested) {
        return nested.get(path.substring(dot + 1));
      }
    }
    return null;
  }
}
