// Stand-in for the rules engine's API (its maker's closed product): one result row, keyed by the
// parameter's output names, or a literal row when it has none.
package io.higson.runtime.engine.core.output;

import io.higson.runtime.engine.core.type.ValueHolder;

import java.util.List;

public class MultiValue {

  private final List<String> keys;
  private final Object[] values;

  public MultiValue(List<String> keys, Object... values) {
    this.keys = keys;
    this.values = values;
  }

  public List<String> getKeys() {
    return keys;
  }

  public boolean isArray(String key) {
    return values[keys.indexOf(key)] instanceof String[];
  }

  public String[] getStringArray(String key) {
    return (String[]) values[keys.indexOf(key)];
  }

  public ValueHolder getHolder(String key) {
    return new ValueHolder(values[keys.indexOf(key)]);
  }

  public Object[] unwrap() {
    return values;
  }
}
