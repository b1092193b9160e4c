/*
 * Posts JSON requests to the three execution endpoints and checks results computed from the
 * model's demo parameters, its multiply function and the PLAN domain objects. ContextBuilder is a
 * spy, so a test can intercept context creation while the real code still runs. Requests that end
 * in an unhandled exception come back from MockMvc as thrown exceptions. Those are checked by
 * their root-cause message.
 */
package pl.dormezo.hyperon.rest.execution;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.Mockito.doAnswer;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:rest")
@AutoConfigureMockMvc
class ExecutionControllerSpringImplTest {

  /**
   * Request fragment that selects the demo.tax parameter, reused in the effective-version
   * comparisons.
   */
  private static final String TAX = "\"elements\": [{\"code\": \"demo.tax\", \"type\": \"PARAMETER\"}]";

  @Autowired
  private MockMvc mvc;

  /**
   * SpyBean puts a spy around the real bean in the application context, so a stub set here changes
   * create(List) for every caller during this test.
   */
  @SpyBean
  private ContextBuilder contextBuilder;

  private ResultActions call(String endpoint, String body) throws Exception {
    return mvc.perform(post("/execution/" + endpoint).contentType(MediaType.APPLICATION_JSON).content(body));
  }

  @Test
  void executeGivesTextRowsOfTheContextAndFunctionAndDomainResults() throws Exception {
    // execute gives scalars as text: the COLL rate comes back as "2.25", and array outputs come
    // back as strings. The function receives the request arguments 3 and 4 and returns 12. The
    // field name appears under "field".
    call("execute", """
      {"ctx": {"properties": [{"key": "coverage.code", "value": "COLL"}]}, "arguments": [3, 4], "elements": [
        {"code": "demo.coverage.rate", "type": "PARAMETER"}, {"code": "demo.multiply", "type": "FUNCTION"},
        {"code": "PLAN/BASIC", "type": "DOMAIN_OBJECT", "profileCode": "DEMO", "attributeCode": "NAME"}]}""")
      .andExpect(jsonPath("$[0].resultValue[0].fields[0].field").value("rate"))
      .andExpect(jsonPath("$[0].resultValue[0].fields[0].value").value("2.25"))
      .andExpect(jsonPath("$[0].resultValue[0].fields[1].values[0]").value("2000"))
      .andExpect(jsonPath("$[1].resultValue").value(12))
      .andExpect(jsonPath("$[2].resultValue[0].fields[0].value").value("Basic plan"));
  }

  @Test
  void invokeReadsNestedContextAndPrefersElementArguments() throws Exception {
    // The nested context coverage{code=BI} plays the same role as the key coverage.code, and the
    // BI rate 1.5 stays a number under the name "key". The element's arguments 2.5 and 2 replace 3
    // and 4, which gives 5.0 instead of 12.
    call("invoke", """
      {"ctx": {"properties": [{"key": "coverage", "complexValue": [{"key": "code", "value": "BI"}]}]},
       "arguments": [3, 4], "elements": [
        {"code": "demo.coverage.rate", "type": "PARAMETER"}, {"code": "demo.multiply", "type": "FUNCTION", "functionArguments": [2.5, 2]},
        {"code": "PLAN/BASIC", "type": "DOMAIN_OBJECT", "profileCode": "DEMO", "attributeCode": "RATE"}]}""")
      .andExpect(jsonPath("$[0].resultValue[0].fields[0].key").value("rate"))
      .andExpect(jsonPath("$[0].resultValue[0].fields[0].value").value(1.5))
      .andExpect(jsonPath("$[1].resultValue").value(5.0))
      .andExpect(jsonPath("$[2].resultValue[0].fields[1].values[1]").value("5000"));
  }

  @Test
  void batchInvokeRunsEveryElementInEveryContext() throws Exception {
    // Two contexts times two elements give four results. BI yields rate 1.5 and COLL yields 2.25,
    // and the function multiplies 2 by 3 to give 6 in each context.
    call("batch-invoke", """
      {"ctxList": [{"id": "c1", "properties": [{"key": "coverage.code", "value": "BI"}]},
                   {"id": "c2", "properties": [{"key": "coverage.code", "value": "COLL"}]}],
       "arguments": [2, 3], "elements": [{"code": "demo.coverage.rate", "type": "PARAMETER"}, {"code": "demo.multiply", "type": "FUNCTION"}]}""")
      .andExpect(jsonPath("$.results.length()").value(4))
      .andExpect(jsonPath("$.results[?(@.id == 'c1' && @.element.type == 'PARAMETER')].resultValue[0].fields[0].value").value(1.5))
      .andExpect(jsonPath("$.results[?(@.id == 'c2' && @.element.type == 'PARAMETER')].resultValue[0].fields[0].value").value(2.25))
      .andExpect(jsonPath("$.results[?(@.id == 'c2' && @.element.type == 'FUNCTION')].resultValue").value(6));
  }

  @Test
  void batchContextsRunTogetherAndTheirPoolEndsWhenOneFails() throws Exception {
    // The barrier opens only when two workers are inside context creation at the same moment. If
    // the contexts ran one after another, the first await would time out after 5 seconds and the
    // root cause would not match.
    CyclicBarrier bothStarted = new CyclicBarrier(2);
    List<Thread> workers = new CopyOnWriteArrayList<>();
    // Records each thread that builds a context, then waits for the other before letting the real
    // creation run.
    doAnswer(invocation -> {
      workers.add(Thread.currentThread());
      bothStarted.await(5, TimeUnit.SECONDS);
      return invocation.callRealMethod();
    }).when(contextBuilder).create(anyList());
    // Both contexts ask PLAN/BASIC for the TAX attribute it lacks, so the whole batch fails with
    // that message.
    assertThatThrownBy(() -> call("batch-invoke", """
      {"ctxList": [{"id": "c1", "properties": []}, {"id": "c2", "properties": []}],
       "elements": [{"code": "PLAN/BASIC", "type": "DOMAIN_OBJECT", "profileCode": "DEMO", "attributeCode": "TAX"}]}"""))
      .hasRootCauseMessage("missing domain attribute:TAX");
    // Each recorded worker must finish within 5 seconds, which shows the pool's threads end after
    // a context fails instead of lingering.
    for (Thread worker : workers) {
      worker.join(5000);
      assertThat(worker.isAlive()).isFalse();
    }
  }

  @Test
  void effectiveVersionSelectsTheVersionInForce() throws Exception {
    // With no version configuration, the tax parameter gives 23.
    call("execute", "{" + TAX + "}").andExpect(jsonPath("$[0].resultValue[0].fields[0].value").value("23"));
    // The 2015 effective date selects the version that gives 19.
    call("execute", "{\"effectiveVersionConfiguration\": {\"effectiveDate\": \"2015-06-01T09:45:00.000+02:00\"}, " + TAX + "}")
      .andExpect(jsonPath("$[0].resultValue[0].fields[0].value").value("19"));
    // Region tax at version 1 also gives 19, as a number here because this goes through invoke.
    call("invoke", "{\"effectiveVersionConfiguration\": {\"regionVersionIdentifier\": [{\"regionCode\": \"tax\", \"versionNumber\": \"1\"}]}, " + TAX + "}")
      .andExpect(jsonPath("$[0].resultValue[0].fields[0].value").value(19));
    // With the 2015 date and region tax at version 2 together, the batch result is 23.
    call("batch-invoke", """
      {"effectiveVersionConfiguration": {"effectiveDate": "2015-06-01T09:45:00.000+02:00",
        "regionVersionIdentifier": [{"regionCode": "tax", "versionNumber": "2"}]},
       "ctxList": [{"id": "c1", "properties": []}], %s}""".formatted(TAX))
      .andExpect(jsonPath("$.results[0].resultValue[0].fields[0].value").value(23));
  }

  @Test
  void mistakesAreRefused() throws Exception {
    // An empty elements list fails validation, and a date without an offset fails deserialization;
    // both answer 400.
    call("execute", "{\"elements\": []}").andExpect(status().isBadRequest());
    call("execute", "{\"effectiveVersionConfiguration\": {\"effectiveDate\": \"2015-06-01\"}, " + TAX + "}")
      .andExpect(status().isBadRequest());
    // A domain element without attributeCode ends in an exception instead of a 400 response.
    assertThatThrownBy(() -> call("invoke", """
      {"elements": [{"code": "PLAN/BASIC", "type": "DOMAIN_OBJECT", "profileCode": "DEMO"}]}"""))
      .hasRootCauseMessage("profile code and attribute code are necessary for domain execution");
    // An attribute that PLAN/BASIC lacks gives the same missing-attribute message through execute
    // as it does in the batch test.
    assertThatThrownBy(() -> call("execute", """
      {"elements": [{"code": "PLAN/BASIC", "type": "DOMAIN_OBJECT", "profileCode": "DEMO", "attributeCode": "TAX"}]}"""))
      .hasRootCauseMessage("missing domain attribute:TAX");
  }
}
