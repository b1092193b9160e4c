/*
 * Outbound form of a batch result. from copies each internal entry into a nested Result with the
 * context id, the element and the value. The JSON response then exposes a single results array
 * that is built once.
 */
package pl.dormezo.hyperon.rest.execution.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class BatchExecutionResponseDto {

	public static final String RESULT_VALUE_EXAMPLE = """
		{
		"results": [
		{
		"id": "ctx-1",
		"element": {
		"code": "CODE",
		"type": "PARAMETER"
		},
		"resultValue": [
		{
		"fields": [
		{
		"key": "key",
		"value": "some value"
		}
		]
		}
		]
		}
		]
		}
		""";

	@Getter
	@AllArgsConstructor
	public static class Result {
		private String id;
		@Size(min = 1)
		private ExecutionElementIdentifier element;
		@Schema(example = RESULT_VALUE_EXAMPLE)
		private Object resultValue;
	}

	/**
	 * Entries keep their stored order. Stream.toList returns an unmodifiable list, so the response
	 * cannot be extended after it is created.
	 */
	public static BatchExecutionResponseDto from(BatchExecutionResult executionResult) {
		return new BatchExecutionResponseDto(executionResult.getResults().stream()
			.map(result -> new Result(result.getId(), result.getElement(), result.getResultValue()))
			.toList());
	}

	private List<Result> results;

}
