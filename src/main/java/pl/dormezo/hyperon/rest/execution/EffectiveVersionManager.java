/*
 * Passes the effective date and the region version choices of a request to the engine, or clears
 * them. The execution flow calls set before evaluating, so each request sees only its own
 * configuration.
 */
package pl.dormezo.hyperon.rest.execution;

import io.higson.runtime.core.HigsonEngine;

import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

import pl.dormezo.hyperon.rest.execution.api.dto.EffectiveVersionConfigurationDto;
import pl.dormezo.hyperon.rest.execution.api.dto.RegionVersionIdentifierDto;

/**
 * Hands the effective date and region versions to the engine for the calling thread.
 */
@Component
@AllArgsConstructor
public class EffectiveVersionManager {

  private final HigsonEngine higsonEngine;

  public void set(EffectiveVersionConfigurationDto configuration) {
    // A null configuration clears the engine setting instead of leaving a previous one in place.
    if (configuration == null) {
      clear();
      return;
    }
    // Maps region codes to version numbers; for example, [{tax, 1}] gives {tax=1}. A region code
    // that appears twice makes toMap throw IllegalStateException.
    Map<String, String> regionVersions = configuration.getRegionVersionIdentifier() == null ? Map.of()
      : configuration.getRegionVersionIdentifier().stream()
        .collect(Collectors.toMap(RegionVersionIdentifierDto::getRegionCode, RegionVersionIdentifierDto::getVersionNumber));
    // effectiveDate may be null, for instance when only region versions are given, as in the
    // test's invoke call.
    higsonEngine.setEffectiveVersion(configuration.getEffectiveDate(), regionVersions);
  }

  public void clear() {
    higsonEngine.clearEffectiveVersion();
  }

}
