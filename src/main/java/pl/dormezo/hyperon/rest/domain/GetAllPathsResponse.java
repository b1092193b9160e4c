/*
 * Response body that carries the collected paths and is serialised as a paths array.
 */
package pl.dormezo.hyperon.rest.domain;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class GetAllPathsResponse {

  private Collection<String> paths;

}
