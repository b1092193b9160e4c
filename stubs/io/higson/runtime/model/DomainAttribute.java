// Stand-in for the rules engine's API (its maker's closed product): a domain attribute, either a
// literal value or the code of a parameter evaluated on the context.
package io.higson.runtime.model;

import com.fasterxml.jackson.databind.JsonNode;

import io.higson.runtime.core.HigsonContext;
import io.higson.runtime.core.HigsonEngine;
import io.higson.runtime.engine.core.output.MultiValue;
import io.higson.runtime.engine.core.output.ParamValue;

import java.util.List;

public class DomainAttribute {

  private final HigsonEngine engine;
  private final JsonNode definition;

  public DomainAttribute(HigsonEngine engine, JsonNode definition) {
    this.engine = engine;
    this.definition = definition;
  }

  public ParamValue getValue(HigsonContext ctx) {
    if (definition.has("parameter")) {
      return engine.get(definition.get("parameter").asText(), ctx);
    }
    return new ParamValue(List.of(new MultiValue(List.of(), definition.asText())));
  }
}
