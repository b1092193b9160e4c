/*
 * Contract for listing the domain object paths of one profile.
 */
package pl.dormezo.hyperon.rest.domain;

public interface DomainController {

  GetAllPathsResponse getAllPaths(String profileCode);

}
