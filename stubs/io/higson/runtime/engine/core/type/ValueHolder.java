// Stand-in for the rules engine's API (its maker's closed product): one output cell.
package io.higson.runtime.engine.core.type;

public class ValueHolder {

  private final Object value;

  public ValueHolder(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public String getString() {
    return value == null ? null : value.toString();
  }
}
