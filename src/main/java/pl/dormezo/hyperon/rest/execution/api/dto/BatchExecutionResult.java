/*
 * Accumulates per-context results for a batch run, starting from an empty list that grows only
 * through addResult.
 */
package pl.dormezo.hyperon.rest.execution.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
public class BatchExecutionResult {

	@Getter
	@AllArgsConstructor
	public static class Result {
		private String id;

		@Size(min = 1)
		private ExecutionElementIdentifier element;

		@Schema(example = "response example")
		private Object resultValue;
	}

	private final List<Result> results = new ArrayList<>();

	/**
	 * Synchronized so that concurrent callers can append to the plain ArrayList. The Lombok getter
	 * returns the same list without taking this lock.
	 */
	public synchronized void addResult(Result result) {
		results.add(result);
	}


}
