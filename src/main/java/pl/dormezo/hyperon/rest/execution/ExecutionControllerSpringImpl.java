/*
 * REST adapter for the execution endpoints. It validates each JSON body, logs it at debug level
 * and passes it to ExecutionService. For the batch endpoint it also converts the service result
 * into the response DTO. Exceptions the service throws are not handled here, so they propagate out
 * of the handler.
 */
package pl.dormezo.hyperon.rest.execution;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import pl.dormezo.hyperon.rest.execution.api.dto.BatchExecutionData;
import pl.dormezo.hyperon.rest.execution.api.dto.BatchExecutionResponseDto;
import pl.dormezo.hyperon.rest.execution.api.dto.ExecutionData;
import pl.dormezo.hyperon.rest.execution.api.dto.ExecutionResult;

/**
 * The class-level consumes and produces limit every endpoint to JSON. A body of another type gets
 * 415, and an Accept header naming only protobuf gets 406, even though a protobuf converter is
 * registered.
 */
@RestController
@RequestMapping(value = "/execution", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "Execution", description = "Endpoints evaluating parameters, functions and domain attributes")
@AllArgsConstructor
public class ExecutionControllerSpringImpl implements ExecutionController {

  /**
   * SLF4J formats the placeholders only when debug is enabled, so the toString of the request
   * costs nothing otherwise.
   */
  private static final Logger log = LoggerFactory.getLogger(ExecutionControllerSpringImpl.class);

  private final ExecutionService executionService;

  @Operation(summary = "Execute elements", description = "Evaluate elements in one context, every scalar given as text")
  @PostMapping("/execute")
  @Override
  public List<ExecutionResult> execute(@Valid @RequestBody ExecutionData executionData) {
    log.debug("executing: {}", executionData);
    return executionService.execute(executionData);
  }

  /**
   * Unlike execute, results keep the engine's types: the tests get the number 1.5 instead of the
   * text "2.25". An element's own functionArguments replace the request-wide arguments.
   */
  @Operation(summary = "Invoke elements", description = "Evaluate elements in one context, with per-element function arguments")
  @PostMapping("/invoke")
  @Override
  public List<ExecutionResult> invoke(@Valid @RequestBody ExecutionData executionData) {
    log.debug("invoking: {}", executionData);
    return executionService.invoke(executionData);
  }

  /**
   * Every element runs in every context, so two contexts and two elements give four results, each
   * tagged with its context id and its element.
   */
  @Operation(summary = "Invoke elements in a batch", description = "Invoke every element in every context on the thread pool")
  @PostMapping("/batch-invoke")
  @Override
  public BatchExecutionResponseDto batchInvoke(@Valid @RequestBody BatchExecutionData batchExecutionData) {
    log.debug("batch invoking: {}", batchExecutionData);
    // An exception from any one context propagates out of this call, as the failing-batch test
    // shows.
    return BatchExecutionResponseDto.from(executionService.batchInvoke(batchExecutionData));
  }

}
