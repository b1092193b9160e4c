/*
 * Converts the context properties of a request into engine contexts, building nested contexts
 * recursively for complex values.
 */
package pl.dormezo.hyperon.rest.execution;

import io.higson.runtime.core.HigsonContext;

import java.util.List;

import org.springframework.stereotype.Component;

import pl.dormezo.hyperon.rest.execution.api.dto.ContextProperty;
import pl.dormezo.hyperon.rest.execution.api.dto.ExecutionData;

@Component
public class ContextBuilder {

  public HigsonContext create(ExecutionData executionData) {
    // A request without ctx gets an empty context rather than null.
    return executionData.getCtx() == null ? new HigsonContext() : create(executionData.getCtx().getProperties());
  }

  /**
   * Each property's key is a context path; complex values become nested contexts.
   */
  public HigsonContext create(List<ContextProperty> properties) {
    HigsonContext ctx = new HigsonContext();
    properties.forEach(property -> ctx.set(property.getKey(), valueOf(property)));
    return ctx;
  }

  private Object valueOf(ContextProperty property) {
    // The first non-null field among value, values, complexValue and complexValues wins. For
    // example, a property with both value and complexValue set uses value.
    if (property.getValue() != null) {
      return property.getValue();
    }
    if (property.getValues() != null) {
      return property.getValues();
    }
    if (property.getComplexValue() != null) {
      return create(property.getComplexValue());
    }
    // Each entry of complexValues becomes its own context, which gives an unmodifiable list of
    // contexts. When all four fields are null, the key is set to null.
    return property.getComplexValues() == null ? null : property.getComplexValues().stream().map(this::create).toList();
  }

}
