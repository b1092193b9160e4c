/*
 * Pairs one requested element with its computed value for a single execution. The no-args
 * constructor and generated setters let a JSON mapper build instances field by field.
 */
package pl.dormezo.hyperon.rest.execution.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ExecutionResult {
	@Size(min = 1)
	private ExecutionElementIdentifier element;

	@Schema(example = "response example")
	private Object resultValue;
}
