/*
 * Runs rule-engine elements (functions, parameters and domain attributes) against a context built
 * from request data, and turns each result into lists of row and field DTOs. It has two parallel
 * paths. The execute path dispatches to the call and get methods and produces MppResultRow lists
 * whose scalar values are read as strings. The invoke path dispatches to the invoke methods and
 * produces InvocationResultRow lists whose scalar values come from the holder's raw value.
 * batchInvoke runs the invoke path once per supplied context on a fixed thread pool, and every
 * entry point sets the effective version through EffectiveVersionManager before it builds a
 * context or runs an element, then clears it afterwards.
 */
package pl.dormezo.hyperon.rest.execution;

import io.higson.runtime.core.HigsonContext;
import io.higson.runtime.core.HigsonEngine;
import io.higson.runtime.engine.core.output.MultiValue;
import io.higson.runtime.engine.core.output.ParamValue;
import io.higson.runtime.engine.core.type.ValueHolder;
import io.higson.runtime.engine.util.MultiValueUtil;
import io.higson.runtime.model.DomainAttribute;
import io.higson.runtime.model.DomainObject;
import io.higson.runtime.model.ElementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import pl.dormezo.hyperon.rest.configuration.HyperonThreadPoolProperties;
import pl.dormezo.hyperon.rest.execution.api.dto.BatchExecutionContext;
import pl.dormezo.hyperon.rest.execution.api.dto.BatchExecutionData;
import pl.dormezo.hyperon.rest.execution.api.dto.BatchExecutionResult;
import pl.dormezo.hyperon.rest.execution.api.dto.EffectiveVersionConfigurationDto;
import pl.dormezo.hyperon.rest.execution.api.dto.ExecutionData;
import pl.dormezo.hyperon.rest.execution.api.dto.ExecutionElementIdentifier;
import pl.dormezo.hyperon.rest.execution.api.dto.ExecutionResult;
import pl.dormezo.hyperon.rest.execution.api.dto.InvocationResultField;
import pl.dormezo.hyperon.rest.execution.api.dto.InvocationResultRow;
import pl.dormezo.hyperon.rest.execution.api.dto.MppResultField;
import pl.dormezo.hyperon.rest.execution.api.dto.MppResultRow;

/**
 * Lombok generates a constructor over the five final fields, and Spring uses that constructor to
 * inject them.
 */
@Service
@Slf4j
@AllArgsConstructor
public class ExecutionServiceImpl implements ExecutionService {

  private final HigsonEngine higsonEngine;
  private final EffectiveVersionManager effectiveVersionManager;
  private final ContextBuilder contextBuilder;
  private final ArgumentsBuilder argumentsBuilder;
  /**
   * Its count sets the size of the thread pool that each batchInvoke call creates for itself.
   */
  private final HyperonThreadPoolProperties threadPoolProperties;

  @Override
  public List<ExecutionResult> execute(ExecutionData executionData) {
    // The version is set before the context is built, so that context creation and every element
    // call see the requested version; it is cleared only after the whole loop.
    effectiveVersionManager.set(executionData.getEffectiveVersionConfiguration());
    List<ExecutionResult> result = new ArrayList<>();
    // One context and one argument array are built per request, and all elements in the loop share
    // them.
    HigsonContext ctx = contextBuilder.create(executionData);
    Object[] arguments = argumentsBuilder.create(executionData.getArguments());

    // Elements run in request order and the results keep that order. Each element is validated
    // just before it runs, so a bad domain element throws after earlier elements have already run,
    // and no list is returned.
    for (ExecutionElementIdentifier element : executionData.getElements()) {
      validateElementData(element);
      Object elementExecResult = doExecuteOne(element, ctx, arguments);
      result.add(new ExecutionResult(element, elementExecResult));
    }

    effectiveVersionManager.clear();
    return result;
  }

  /**
   * Function elements here always receive the request-wide arguments, because this path ignores
   * per-element function arguments. A type not listed in the switch yields null instead of an
   * error.
   */
  Object doExecuteOne(ExecutionElementIdentifier element, HigsonContext ctx, Object... args) {
    log.debug("Executing element: {}", element);
    switch (element.getType()) {
      case FUNCTION:
        return callFunction(element.getCode(), ctx, args);
      case PARAMETER:
        return getParameter(element.getCode(), ctx);
      case DOMAIN_OBJECT:
        return callDomain(element.getProfileCode(), element.getCode(), element.getAttributeCode(), ctx);
      default:
        return null;
    }
  }

  @Override
  public List<ExecutionResult> invoke(ExecutionData executionData) {
    effectiveVersionManager.set(executionData.getEffectiveVersionConfiguration());
    HigsonContext ctx = contextBuilder.create(executionData);
    Object[] arguments = argumentsBuilder.create(executionData.getArguments());
    // The stream keeps the order of the elements, so result i always belongs to element i.
    List<ExecutionResult> result = executionData.getElements().stream()
      .map(element -> {
        validateElementData(element);
        Object elementExecResult = doInvokeOne(element, ctx, arguments);
        return new ExecutionResult(element, elementExecResult);
      }).collect(Collectors.toList());

    effectiveVersionManager.clear();
    return result;
  }

  @Override
  public BatchExecutionResult batchInvoke(BatchExecutionData batchExecutionData) {
    // A single argument array is built and handed to every context task, so all threads read the
    // same array.
    Object[] arguments = argumentsBuilder.create(batchExecutionData.getArguments());
    List<ExecutionElementIdentifier> elements = batchExecutionData.getElements();
    List<BatchExecutionContext> ctxList = batchExecutionData.getCtxList();
    BatchExecutionResult batchExecutionResult = new BatchExecutionResult();
    EffectiveVersionConfigurationDto effectiveVersionConfiguration = batchExecutionData.getEffectiveVersionConfiguration();
    // A new pool is created on each call. Executors.newFixedThreadPool throws
    // IllegalArgumentException when the configured count is zero or negative.
    ExecutorService executor = Executors.newFixedThreadPool(threadPoolProperties.getCount());
    log.info("batch-invoke executor: {}", executor);

    // Every context is submitted before any is joined, so the call returns only after all tasks
    // end; the first task that fails makes join throw, and the remaining tasks keep running
    // unobserved. All tasks write into the one shared batchExecutionResult.
    try {
      // One task is submitted per context. With an empty ctxList nothing runs, and an empty
      // BatchExecutionResult is returned.
      ctxList.stream()
        .map(ctx -> (Runnable) () -> doInvokeBatch(ctx, arguments, elements, batchExecutionResult, effectiveVersionConfiguration))
        .map(task -> CompletableFuture.runAsync(task, executor))
        .collect(Collectors.toList())
        .forEach(CompletableFuture::join);
    } finally {
      // Shutdown lets queued tasks finish, and runs also when a join throws.
      executor.shutdown();
    }

    return batchExecutionResult;
  }

  /**
   * Runs on a pool thread, so the version is set inside the task rather than by the caller. The
   * finally block clears it even when validation or an element throws. Each result is tagged with
   * the context id, because results from all contexts land in one shared object in whatever order
   * the threads finish.
   */
  void doInvokeBatch(BatchExecutionContext executionContext, Object[] arguments, List<ExecutionElementIdentifier> elements, BatchExecutionResult batchExecutionResult, EffectiveVersionConfigurationDto effectiveVersionConfiguration) {
    try {
      effectiveVersionManager.set(effectiveVersionConfiguration);
      // Only the context's own properties feed the context; the batch request supplies the
      // elements, arguments and version.
      HigsonContext context = contextBuilder.create(executionContext.getProperties());
      elements.forEach(element -> {
        validateElementData(element);
        Object resultValue = doInvokeOne(element, context, arguments);
        BatchExecutionResult.Result result = new BatchExecutionResult.Result(executionContext.getId(), element, resultValue);
        batchExecutionResult.addResult(result);
      });
    } finally {
      effectiveVersionManager.clear();
    }
  }

  /**
   * Mirrors doExecuteOne, but function elements may carry their own arguments, and results go
   * through the invocation converter.
   */
  Object doInvokeOne(ExecutionElementIdentifier element, HigsonContext ctx, Object... args) {
    log.debug("Invoking element: {}", element);

    return switch (element.getType()) {
      case FUNCTION -> invokeFunction(element.getCode(), ctx, getFunctionArgs(element, args));
      case PARAMETER -> invokeParameter(element.getCode(), ctx);
      case DOMAIN_OBJECT -> invokeDomain(element.getProfileCode(), element.getCode(), element.getAttributeCode(), ctx);
    };
  }

  /**
   * For example, functionArguments [5, "x"] become Object[]{5, "x"}. A null or empty list falls
   * back to the request-wide array.
   */
  private static Object[] getFunctionArgs(ExecutionElementIdentifier element, Object[] globalArgs) {
    return CollectionUtils.isNotEmpty(element.getFunctionArguments())
      ? element.getFunctionArguments().toArray()
      : globalArgs;
  }

  /**
   * A declared attribute of the domain object is tried first, and a dynamic attribute is used only
   * when that lookup returns null.
   */
  private List<InvocationResultRow> invokeDomain(String profileCode, String domainPath, String attributeCode, HigsonContext ctx) {
    DomainObject domainObject = higsonEngine.getDomain(profileCode, domainPath);
    DomainAttribute attr = domainObject.getAttr(attributeCode);

    // If neither a declared nor a dynamic attribute exists, invokeDynamicAttribute throws
    // MissingAttributeException.
    if (Objects.isNull(attr))
      return invokeDynamicAttribute(attributeCode, ctx, domainObject);

    ParamValue value = attr.getValue(ctx);
    return convertResultRows(value);
  }

  /**
   * Same lookup order as invokeDomain, but the value goes through the MPP converter, which
   * produces string-valued fields.
   */
  private List<MppResultRow> callDomain(String profileCode, String domainPath, String attributeCode, HigsonContext ctx) {
    DomainObject domainObject = higsonEngine.getDomain(profileCode, domainPath);
    DomainAttribute attr = domainObject.getAttr(attributeCode);
    if (Objects.isNull(attr))
      return callDynamicAttribute(attributeCode, ctx, domainObject);

    ParamValue value = attr.getValue(ctx);
    return getResultRows(value);
  }

  private List<InvocationResultRow> invokeDynamicAttribute(String attributeCode, HigsonContext ctx, DomainObject domainObject) {
    DomainAttribute attr = domainObject.getDynamicAttribute(attributeCode);
    if (Objects.isNull(attr))
      throw new MissingAttributeException("missing domain attribute:" + attributeCode);

    ParamValue value = attr.getValue(ctx);
    return convertResultRows(value);
  }

  /**
   * Reached only after the declared-attribute lookup has returned null.
   */
  private List<MppResultRow> callDynamicAttribute(String attributeCode, HigsonContext ctx, DomainObject domainObject) {
    DomainAttribute attr = domainObject.getDynamicAttribute(attributeCode);
    if (Objects.isNull(attr))
      throw new MissingAttributeException("missing domain attribute:" + attributeCode);

    ParamValue value = attr.getValue(ctx);
    return getResultRows(value);
  }

  private List<MppResultRow> getParameter(String parameterCode, HigsonContext ctx) {
    log.debug("Executing parameter:{}", parameterCode);
    ParamValue elementExecResult = higsonEngine.get(parameterCode, ctx);
    // When the engine returns null, callers get an empty list, not null, so they can iterate the
    // result without a check.
    if (elementExecResult != null) {
      log.debug("Parameter result class = {}", elementExecResult.getClass().getName());
      return getResultRows(elementExecResult);
    } else {
      log.debug("Parameter result is empty, returning empty list");
      return Collections.emptyList();
    }
  }

  private List<InvocationResultRow> invokeParameter(String parameterCode, HigsonContext ctx) {
    log.debug("Executing parameter:{}", parameterCode);
    ParamValue elementExecResult = higsonEngine.get(parameterCode, ctx);
    if (elementExecResult != null) {
      log.debug("Parameter result class = {}", elementExecResult.getClass().getName());
      return convertResultRows(elementExecResult);
    } else {
      log.debug("Parameter result is empty, returning empty list");
      return Collections.emptyList();
    }
  }

  private Object invokeFunction(String functionCode, HigsonContext ctx, Object... args) {
    log.debug("Invoking function:{}", functionCode);
    Object elementExecResult = higsonEngine.call(functionCode, ctx, args);
    // Only ParamValue results are turned into rows; any other value, for example a plain number or
    // string, is returned as the engine produced it.
    if (elementExecResult instanceof ParamValue) {
      elementExecResult = convertResultRows((ParamValue) elementExecResult);
    }
    return elementExecResult;
  }

  //--------------------------- INVOCATION CONVERTER --------------------------//

  private List<InvocationResultRow> convertResultRows(ParamValue value) {
    // Each MultiValue in the ParamValue becomes one row, in stream order.
    log.debug("Extracting result rows from param value:{}", value);
    return value.stream()
      .map(this::convertToResultRow)
      .collect(Collectors.toList());
  }

  private InvocationResultRow convertToResultRow(MultiValue mv) {
    List<InvocationResultField> fields = convertFields(mv);
    InvocationResultRow row = new InvocationResultRow();
    row.setFields(fields);
    return row;
  }

  private List<InvocationResultField> convertFields(MultiValue mv) {
    // Having no keys means the value has no named fields. Its unwrapped raw values then become
    // unnamed fields, so unwrap giving [1, null] yields two fields with values "1" and null and no
    // field name.
    List<String> fieldKeys = MultiValueUtil.getKeys(mv);
    if (fieldKeys.isEmpty())
      return getInvocationResultsFromLiteralMultiValue(mv);
    else
      return createInvocationResultFields(mv, fieldKeys);
  }

  private List<InvocationResultField> getInvocationResultsFromLiteralMultiValue(MultiValue mv) {
    return Arrays.stream(mv.unwrap())
      .map(this::createInvocationResultField)
      .collect(Collectors.toList());
  }

  private InvocationResultField createInvocationResultField(Object o) {
    InvocationResultField field = new InvocationResultField();
    // A null element stays null instead of becoming the text "null".
    field.setValue(Objects.isNull(o) ? null : o.toString());
    return field;
  }

  private List<InvocationResultField> createInvocationResultFields(MultiValue mv, List<String> fieldKeys) {
    return fieldKeys.stream()
      .map(key -> convertToInvocationField(mv, key))
      .collect(Collectors.toList());
  }

  private InvocationResultField convertToInvocationField(MultiValue mv, String key) {
    InvocationResultField field = new InvocationResultField();
    field.setField(key);
    // Array-valued keys fill values with a string array; scalar keys take the holder's raw
    // getValue(), unlike convertToField, which uses getString().
    if (mv.isArray(key)) {
      field.setValues(mv.getStringArray(key));
    } else {
      ValueHolder holder = mv.getHolder(key);
      field.setValue(holder.getValue());
    }
    return field;
  }

  //--------------------------- CALLER --------------------------//

  private Object callFunction(String functionCode, HigsonContext ctx, Object... args) {
    log.debug("Executing function:{}", functionCode);

    // Same as invokeFunction, but the arguments are passed exactly as given and ParamValue results
    // become MPP rows.
    Object elementExecResult = higsonEngine.call(functionCode, ctx, args);
    if (elementExecResult instanceof ParamValue)
      elementExecResult = getResultRows((ParamValue) elementExecResult);

    return elementExecResult;
  }


  //--------------------------- CONVERTER --------------------------//

  private List<MppResultRow> getResultRows(ParamValue value) {
    // Each MultiValue becomes one MppResultRow, in stream order.
    log.debug("Extracting result rows from param value:{}", value);
    return value.stream()
      .map(this::convertToRow)
      .collect(Collectors.toList());
  }

  private MppResultRow convertToRow(MultiValue mv) {
    List<MppResultField> fields = processFields(mv);
    MppResultRow row = new MppResultRow();
    row.setFields(fields);
    return row;
  }

  private List<MppResultField> processFields(MultiValue mv) {
    // An empty key list sends the value down the literal branch, where its unwrapped values become
    // unnamed fields.
    List<String> fieldKeys = MultiValueUtil.getKeys(mv);
    if (fieldKeys.isEmpty())
      return getResultsFromLiteralMultiValue(mv);
    else
      return processFields(mv, fieldKeys);
  }

  private List<MppResultField> getResultsFromLiteralMultiValue(MultiValue mv) {
    return Arrays.stream(mv.unwrap())
      .map(this::createResultField)
      .collect(Collectors.toList());
  }

  private MppResultField createResultField(Object o) {
    MppResultField field = new MppResultField();
    // A null element stays null, matching createInvocationResultField.
    field.setValue(Objects.isNull(o) ? null : o.toString());
    return field;
  }

  private List<MppResultField> processFields(MultiValue mv, List<String> fieldKeys) {
    return fieldKeys.stream()
      .map(key -> convertToField(mv, key))
      .collect(Collectors.toList());
  }

  private MppResultField convertToField(MultiValue mv, String key) {
    MppResultField field = new MppResultField();
    field.setField(key);
    if (mv.isArray(key)) {
      field.setValues(mv.getStringArray(key));
    } else {
      ValueHolder holder = mv.getHolder(key);
      // getString() is used, so every scalar field in an MPP row carries a string.
      field.setValue(holder.getString());
    }
    return field;
  }

  /**
   * Only domain elements are checked. Function and parameter elements go through unvalidated, and
   * their codes reach the engine as given.
   */
  private void validateElementData(ExecutionElementIdentifier element) {
    if (ElementType.DOMAIN_OBJECT == element.getType()) {
      validateDomainData(element);
    }
  }

  private void validateDomainData(ExecutionElementIdentifier domainElement) {
    // StringUtils.isEmpty treats both null and "" as missing, but a whitespace-only code such as "
    // " passes. The domain path (the element code) is not checked here.
    if (StringUtils.isEmpty(domainElement.getProfileCode())
        || StringUtils.isEmpty(domainElement.getAttributeCode())
    ) throw new IllegalArgumentException("profile code and attribute code are necessary for domain execution");
  }
}
