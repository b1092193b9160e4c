/*
 * Request body for a single execution: an optional context, optional version settings, at least
 * one element and optional function arguments. Unknown JSON fields are ignored.
 */
package pl.dormezo.hyperon.rest.execution.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.annotation.Nullable;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExecutionData {

	private static final String ARGUMENT_EXAMPLE = "\t[true, 3.1, \"argument\"]\n";

	@Nullable
	@Valid
	private ExecutionContext ctx;
	@Nullable
	@Valid
	private EffectiveVersionConfigurationDto effectiveVersionConfiguration;
	@NotNull
	@Size(min = 1)
	@Valid
	private List<ExecutionElementIdentifier> elements;
	@Nullable
	@Schema(description = "Collection of arguments for function (if requires them). Only types supported by Higson.",
		example = ARGUMENT_EXAMPLE)
	private List<Object> arguments;

}
