/*
 * Turns an optional argument list into the array passed to function calls; a null list gives an
 * empty array.
 */
package pl.dormezo.hyperon.rest.execution;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ArgumentsBuilder {

  public Object[] create(List<Object> arguments) {
    return arguments == null ? new Object[0] : arguments.toArray();
  }

}
