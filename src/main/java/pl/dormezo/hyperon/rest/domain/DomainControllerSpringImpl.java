/*
 * Exposes a read-only endpoint that lists the domain paths of a profile. It delegates the lookup
 * to DomainService and wraps the collection in GetAllPathsResponse, serialized as JSON or protobuf
 * depending on what the client accepts.
 */
package pl.dormezo.hyperon.rest.domain;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Collection;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/domain", produces = {MediaType.APPLICATION_JSON_VALUE, "application/x-protobuf"})
@Tag(name = "Domain", description = "Endpoint related to domain")
@AllArgsConstructor
public class DomainControllerSpringImpl implements DomainController {

  private static final Logger log = LoggerFactory.getLogger(DomainControllerSpringImpl.class);

  private final DomainService domainService;

  // Handles GET /domain/{profileCode}/paths. The profile code comes from the path segment and is
  // passed unchanged to the service.
  @Operation(summary = "Get all domain paths", description = "Get all available domain paths from given profile")
  @GetMapping(value = "/{profileCode}/paths")
  @Override
  public GetAllPathsResponse getAllPaths(
      @PathVariable @Schema(description = "profile code from which domain will be taken", requiredMode = Schema.RequiredMode.REQUIRED) String profileCode) {
    // Debug entries record the profile before the service call and the path count after it, so a
    // failing call can be placed between the two entries.
    log.debug("getting all domain paths in profile:{}", profileCode);
    Collection<String> paths = domainService.getAll(profileCode);
    log.debug("got {} paths", paths.size());
    return new GetAllPathsResponse(paths);
  }

}
