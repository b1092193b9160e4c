/*
 * Walks the engine's domain tree for a profile depth-first and collects the path of every
 * descendant into one list.
 */
package pl.dormezo.hyperon.rest.domain;

import io.higson.runtime.core.HigsonEngine;
import io.higson.runtime.model.DomainObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class DomainService {

  private final HigsonEngine higsonEngine;

  /**
   * Every object path of the profile's domain tree, parents before their children.
   */
  public Collection<String> getAll(String profileCode) {
    List<String> paths = new ArrayList<>();
    // The root itself is never added, only its descendants; for the test's DEMO profile the result
    // is PLAN, PLAN/BASIC, PLAN/FULL.
    addPaths(higsonEngine.getDomain(profileCode), paths);
    return paths;
  }

  private void addPaths(DomainObject parent, List<String> paths) {
    for (DomainObject child : parent.getChildren()) {
      paths.add(child.getPath());
      // Recursing right after adding a child gives pre-order, so each parent comes before its
      // whole subtree.
      addPaths(child, paths);
    }
  }

}
