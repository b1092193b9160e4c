// Stand-in for the rules engine's API (its maker's closed product): one object of a profile's
// domain tree, its path the codes from the root joined by '/'.
package io.higson.runtime.model;

import com.fasterxml.jackson.databind.JsonNode;

import io.higson.runtime.core.HigsonEngine;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DomainObject {

  private final String path;
  private final Map<String, DomainAttribute> attributes = new LinkedHashMap<>();
  private final Map<String, DomainAttribute> dynamicAttributes = new LinkedHashMap<>();
  private final Map<String, DomainObject> children = new LinkedHashMap<>();

  public DomainObject(HigsonEngine engine, String path, JsonNode definition) {
    this.path = path;
    definition.path("attributes").fields()
      .forEachRemaining(a -> attributes.put(a.getKey(), new DomainAttribute(engine, a.getValue())));
    definition.path("dynamicAttributes").fields()
      .forEachRemaining(a -> dynamicAttributes.put(a.getKey(), new DomainAttribute(engine, a.getValue())));
    definition.path("children").fields().forEachRemaining(c -> children.put(c.getKey(),
      new DomainObject(engine, path.isEmpty() ? c.getKey() : path + "/" + c.getKey(), c.getValue())));
  }

  public String getPath() {
    return path;
  }

  public Collection<DomainObject> getChildren() {
    return children.values();
  }

  public DomainObject getChild(String code) {
    return children.get(code);
  }

  public DomainAttribute getAttr(String code) {
    return attributes.get(code);
  }

  public DomainAttribute getDynamicAttribute(String code) {
    return dynamicAttributes.get(code);
  }
}
