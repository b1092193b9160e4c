// Stand-in for the rules engine's API (its maker's closed product): the matching rows of a parameter.
package io.higson.runtime.engine.core.output;

import java.util.List;
import java.util.stream.Stream;

public class ParamValue {

  private final List<MultiValue> rows;

  public ParamValue(List<MultiValue> rows) {
    this.rows = rows;
  }

  public Stream<MultiValue> stream() {
    return rows.stream();
  }

  @Override
  public String toString() {
    return rows.size() + " row(s)";
  }
}
