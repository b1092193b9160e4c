/*
 * Deserialized request body for a batch run. It holds a non-empty list of identified contexts, a
 * non-empty list of elements to evaluate, and optional version settings and function arguments.
 * Unknown JSON fields are ignored rather than rejected.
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
public class BatchExecutionData {

	/**
	 * These text constants feed only the OpenAPI schema examples below; in this class nothing
	 * parses them.
	 */
	private static final String ARGUMENT_EXAMPLE = "[true, 3.1, \"argument\"]\n";
	private static final String CONTEXT_LIST = """
		[
		{ "id": "ctx-1", "properties": [ {"key": "jobNumber", "value":"100"}, {"key": "employee.name", "value":"Joe"} ] },
		{ "id": "ctx-2", "properties": [ {"key": "jobNumber", "value":"101"}, {"key": "employee.name", "value":"Joe"} ] }
		]
		""";

	@Nullable
	@Valid
	private EffectiveVersionConfigurationDto effectiveVersionConfiguration;
	@NotNull
	@Valid
	@Size(min = 1)
	@Schema(description = "Collection of id and context properties", example = CONTEXT_LIST)
	private List<BatchExecutionContext> ctxList;
	@NotNull
	@Valid
	@Size(min = 1)
	private List<ExecutionElementIdentifier> elements;
	/**
	 * This may be null. Items are typed as Object, so JSON booleans, numbers and strings keep
	 * whatever types Jackson gives them by default.
	 */
	@Nullable
	@Schema(description = "Collection of arguments for function (if requires them). Only types supported by Higson.",
		example = ARGUMENT_EXAMPLE)
	private List<Object> arguments;

}
