/*
 * Checks the paths endpoint against the DEMO profile of the configured model. The response is JSON
 * by default and protobuf when the Accept header names it. An unknown profile ends in an exception
 * that carries the engine's message.
 */
package pl.dormezo.hyperon.rest.domain;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.dataformat.protobuf.ProtobufMapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:rest")
@AutoConfigureMockMvc
class DomainControllerSpringImplTest {

  @Autowired
  private MockMvc mvc;

  @Test
  void listsEveryPathOfTheProfile() throws Exception {
    // Strict comparison: the array must hold exactly these paths, in this order, with parents
    // before children.
    mvc.perform(get("/domain/DEMO/paths"))
      .andExpect(content().json("{\"paths\": [\"PLAN\", \"PLAN/BASIC\", \"PLAN/FULL\"]}", true));
  }

  @Test
  void unknownProfileIsAnErrorNamingIt() {
    // Nothing maps this exception to a response, so MockMvc rethrows it wrapped, and the root
    // cause carries the engine's message.
    assertThatThrownBy(() -> mvc.perform(get("/domain/NOPE/paths"))).hasRootCauseMessage("unknown profile: NOPE");
  }

  @Test
  void writesProtobufWhenAskedFor() throws Exception {
    // application/x-protobuf is a concrete type, so the protobuf converter writes the body.
    byte[] body = mvc.perform(get("/domain/DEMO/paths").accept("application/x-protobuf"))
      .andReturn().getResponse().getContentAsByteArray();
    ProtobufMapper mapper = new ProtobufMapper();
    // Decoding with a schema generated from the same class matches how the converter encoded it,
    // so the round trip gives back the JSON shape.
    JsonNode decoded = mapper.readerFor(JsonNode.class).with(mapper.generateSchemaFor(GetAllPathsResponse.class)).readValue(body);
    assertThat(decoded.toString()).isEqualTo("{\"paths\":[\"PLAN\",\"PLAN/BASIC\",\"PLAN/FULL\"]}");
  }
}
