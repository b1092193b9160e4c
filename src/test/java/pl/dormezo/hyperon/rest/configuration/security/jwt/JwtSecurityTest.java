/*
 * Starts the application in jwt mode on an in-memory H2 database and checks which bearer tokens
 * reach the paths endpoint. Each token is signed in the test with an HMAC key and saved as a
 * RUNTIME_REST_TOKEN row. A matching user row is stored before each test. Each refusal is
 * recognised by the reason text on the HTTP status, so the tests depend on those exact messages.
 */
package pl.dormezo.hyperon.rest.configuration.security.jwt;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import pl.dormezo.hyperon.RuntimeRestApplication;
import pl.dormezo.hyperon.common.security.dao.JwtTokenDao;
import pl.dormezo.hyperon.common.security.dao.UserManagementDao;
import pl.dormezo.hyperon.common.security.domain.JwtToken;
import pl.dormezo.hyperon.common.security.domain.SystemUserJPA;
import pl.dormezo.hyperon.common.security.domain.TokenType;

/**
 * The secret-key property gives the application SECRET, so tokens signed with it verify. A
 * database name of its own keeps these rows apart from the other test contexts.
 */
@SpringBootTest(properties = {"higson.runtime-rest.security.type=jwt", "spring.datasource.url=jdbc:h2:mem:jwt",
  "higson.security.jwt.secret-key=" + JwtSecurityTest.SECRET})
@AutoConfigureMockMvc
class JwtSecurityTest {

  // An HMAC-SHA key must be at least 256 bits, so Keys.hmacShaKeyFor needs 32 or more bytes; this
  // text is 40 bytes long.
  static final String SECRET = "a secret key of thirty-two bytes or more";

  @Autowired
  private MockMvc mvc;
  @Autowired
  private JwtTokenDao jwtTokenDao;
  @Autowired
  private UserManagementDao userManagementDao;

  @BeforeEach
  void storeUser() {
    // The application context and its database survive between test methods, so the user is
    // inserted only the first time.
    if (userManagementDao.findByLogin("jdoe") == null) {
      SystemUserJPA user = new SystemUserJPA();
      user.setLogin("jdoe");
      user.setFirstName("John");
      user.setLastName("Doe");
      user.setEmail("jdoe@example.com");
      userManagementDao.save(user);
    }
  }

  private String storedToken(String secret, Map<String, Object> claims) {
    JwtToken jwtToken = new JwtToken();
    // Signing with a chosen secret lets a test produce a token the application cannot verify. The
    // token is stored either way, so the refusal comes from the signature check and not from the
    // stored-token lookup.
    jwtToken.setToken(Jwts.builder().setClaims(claims).signWith(Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8))).compact());
    jwtToken.setTokenType(TokenType.RUNTIME_REST_TOKEN);
    return jwtTokenDao.save(jwtToken).getToken();
  }

  private Map<String, Object> claims(String firstName) {
    // Copied into a HashMap because Map.of is immutable and one test removes a claim. The
    // firstName parameter lets a test make the payload disagree with the stored user.
    return new HashMap<>(Map.of("userLogin", "jdoe", "firstName", firstName, "lastName", "Doe", "email", "jdoe@example.com"));
  }

  // Every check goes to the same protected domain endpoint, so only the Authorization header
  // changes.
  private ResultActions getPaths(String authorization) throws Exception {
    return mvc.perform(get("/domain/DEMO/paths").header("Authorization", authorization));
  }

  @Test
  void storedSignedTokenOfStoredUserIsLetThrough() throws Exception {
    // A stored token, signed with the configured key and carrying claims that match the stored
    // user, passes with 200.
    getPaths("Bearer " + storedToken(SECRET, claims("John"))).andExpect(status().isOk());
  }

  @Test
  void invalidTokensAreRefused() throws Exception {
    // The checks that follow each trigger one refusal reason in turn: no header, a prefix with no
    // token, an unstored token, a wrong signature, a missing claim, and a claim that differs from
    // the stored user.
    mvc.perform(get("/domain/DEMO/paths")).andExpect(status().reason("Authorization header not found"));
    // "Bearer " strips to an empty token, which is refused with 403.
    getPaths("Bearer ").andExpect(status().isForbidden()).andExpect(status().reason("Token not found in authorization header"));
    // The reason for this string, which was never stored, is revocation and not a parse failure,
    // so the stored-token lookup comes before signature verification.
    getPaths("Bearer not.stored.token").andExpect(status().reason("Token has been revoked"));
    // The token is stored but signed with a different key, so verification fails.
    getPaths("Bearer " + storedToken("another secret key of thirty-two bytes", claims("John")))
      .andExpect(status().reason("Expired or invalid JWT token"));
    Map<String, Object> withoutEmail = claims("John");
    withoutEmail.remove("email");
    // Dropping email gives the claim-missing message in the format getClaimOrThrow produces.
    getPaths("Bearer " + storedToken(SECRET, withoutEmail)).andExpect(status().reason("Claim 'email' not found in token"));
    // The first name differs from the one stored for the user, so the comparison of payload
    // against user refuses the token.
    getPaths("Bearer " + storedToken(SECRET, claims("Johnny")))
      .andExpect(status().reason("Payload values from JWT token are not equal with loaded user"));
  }

  @Test
  void refusesToStartWithoutSecretKey() {
    // A full application started in jwt mode without the secret-key property must fail at startup.
    // Port 0 takes any free port, and a separate database name avoids a clash with the test
    // context.
    assertThatThrownBy(() -> new SpringApplicationBuilder(RuntimeRestApplication.class)
      .run("--higson.runtime-rest.security.type=jwt", "--server.port=0", "--spring.datasource.url=jdbc:h2:mem:nokey"))
      .hasRootCauseMessage("JWT secret key is not specified: set higson.security.jwt.secret-key");
  }
}
