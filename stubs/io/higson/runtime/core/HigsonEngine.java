// Stand-in for the rules engine (its maker's closed product): it loads one JSON model file of
// parameters (decision tables), Groovy functions and domain trees, and evaluates them on the
// caller's context. The effective date and region versions are kept per thread.
package io.higson.runtime.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;

import io.higson.runtime.engine.core.output.MultiValue;
import io.higson.runtime.engine.core.output.ParamValue;
import io.higson.runtime.model.DomainObject;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import org.codehaus.groovy.runtime.InvokerHelper;

public class HigsonEngine {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final JsonNode parameters;
  private final Map<String, Class<?>> functions = new HashMap<>();
  private final Map<String, DomainObject> domains = new HashMap<>();
  private final ThreadLocal<Date> effectiveDate = new ThreadLocal<>();
  private final ThreadLocal<Map<String, String>> regionVersions = ThreadLocal.withInitial(Map::of);

  public HigsonEngine(Path modelFile) throws IOException {
    JsonNode model = MAPPER.readTree(modelFile.toFile());
    parameters = model.path("parameters");
    GroovyClassLoader loader = new GroovyClassLoader();
    model.path("functions").fields()
      .forEachRemaining(f -> functions.put(f.getKey(), loader.parseClass(f.getValue().asText())));
    model.path("domains").fields()
      .forEachRemaining(d -> domains.put(d.getKey(), new DomainObject(this, "", d.getValue())));
  }

  public void setEffectiveVersion(Date date, Map<String, String> versionsByRegion) {
    effectiveDate.set(date);
    regionVersions.set(versionsByRegion);
  }

  public void clearEffectiveVersion() {
    effectiveDate.remove();
    regionVersions.remove();
  }

  /**
   * Every row whose input cells equal the context's values at the parameter's levels ('*' matches
   * any); null for an unknown code or when no row matches.
   */
  public ParamValue get(String code, HigsonContext ctx) {
    JsonNode parameter = parameters.get(code);
    if (parameter == null) {
      return null;
    }
    List<String> levels = texts(parameter.path("levels"));
    List<String> outputs = texts(parameter.path("outputs"));
    JsonNode rows = parameter.has("versions") ? version(parameter).path("rows") : parameter.path("rows");
    List<MultiValue> matching = new ArrayList<>();
    for (JsonNode row : rows) {
      boolean matches = IntStream.range(0, levels.size()).allMatch(i -> row.get(i).asText().equals("*")
        || row.get(i).asText().equals(String.valueOf(ctx.get(levels.get(i)))));
      if (matches) {
        matching.add(new MultiValue(outputs, IntStream.range(levels.size(), row.size())
          .mapToObj(i -> cell(row.get(i))).toArray()));
      }
    }
    return matching.isEmpty() ? null : new ParamValue(matching);
  }

  /**
   * The version named for the parameter's region on this thread, else the latest one in force at
   * the thread's effective date (now when none is set).
   */
  private JsonNode version(JsonNode parameter) {
    String named = regionVersions.get().get(parameter.path("region").asText());
    Instant at = effectiveDate.get() == null ? Instant.now() : effectiveDate.get().toInstant();
    JsonNode chosen = MissingNode.getInstance();
    Instant chosenFrom = Instant.MIN;
    for (JsonNode version : parameter.path("versions")) {
      if (version.path("version").asText().equals(named)) {
        return version;
      }
      Instant from = OffsetDateTime.parse(version.path("from").asText()).toInstant();
      if (!from.isAfter(at) && from.isAfter(chosenFrom)) {
        chosen = version;
        chosenFrom = from;
      }
    }
    return chosen;
  }

  private static Object cell(JsonNode cell) {
    if (cell.isArray()) {
      return texts(cell).toArray(String[]::new);
    }
    return MAPPER.convertValue(cell, Object.class);
  }

  private static List<String> texts(JsonNode array) {
    return StreamSupport.stream(array.spliterator(), false).map(JsonNode::asText).toList();
  }

  public Object call(String code, HigsonContext ctx, Object... args) {
    Class<?> function = functions.get(code);
    if (function == null) {
      throw new IllegalArgumentException("unknown function: " + code);
    }
    Binding binding = new Binding();
    binding.setVariable("ctx", ctx);
    binding.setVariable("args", args);
    binding.setVariable("engine", this);
    return InvokerHelper.createScript(function, binding).run();
  }

  public DomainObject getDomain(String profileCode) {
    DomainObject root = domains.get(profileCode);
    if (root == null) {
      throw new IllegalArgumentException("unknown profile: " + profileCode);
    }
    return root;
  }

  public DomainObject getDomain(String profileCode, String path) {
    DomainObject object = getDomain(profileCode);
    for (String code : path.split("/")) {
      object = object.getChild(code);
      if (object == null) {
        throw new IllegalArgumentException("unknown domain path: " + path + " in profile: " + profileCode);
      }
    }
    return object;
  }
}
