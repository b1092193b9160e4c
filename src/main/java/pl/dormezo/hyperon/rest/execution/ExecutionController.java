/*
 * Contract for the three evaluation endpoints. execute and invoke evaluate the elements against
 * one context. batchInvoke evaluates them against several contexts and returns a batch response.
 */
package pl.dormezo.hyperon.rest.execution;

import java.util.List;

import pl.dormezo.hyperon.rest.execution.api.dto.BatchExecutionData;
import pl.dormezo.hyperon.rest.execution.api.dto.BatchExecutionResponseDto;
import pl.dormezo.hyperon.rest.execution.api.dto.ExecutionData;
import pl.dormezo.hyperon.rest.execution.api.dto.ExecutionResult;

public interface ExecutionController {

  List<ExecutionResult> execute(ExecutionData executionData);

  List<ExecutionResult> invoke(ExecutionData executionData);

  BatchExecutionResponseDto batchInvoke(BatchExecutionData batchExecutionData);

}
