/*
 * Bean-validated request DTO that pairs a batch context identifier with its list of context
 * properties; @Valid also validates each nested property.
 */
package pl.dormezo.hyperon.rest.execution.api.dto;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BatchExecutionContext {

	@NotNull
	@NotBlank
	private String id;

	@NotNull
	@Valid
	private List<ContextProperty> properties;

}
