/*
 * Checks a JWT's signature and claims against a shared secret from configuration. Any parsing
 * failure becomes JwtTokenNotValidException, which the filter answers with 403.
 */
package pl.dormezo.hyperon.rest.configuration.security.jwt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;

import java.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

import pl.dormezo.hyperon.common.security.jwt.JwtSecretKeyNotSpecifiedException;
import pl.dormezo.hyperon.common.utils.Messages;

@Component
@ConditionalOnProperty(value = "higson.runtime-rest.security.type", havingValue = "jwt")
class JwtTokenParser {

  private static final Logger log = LoggerFactory.getLogger(JwtTokenParser.class);

  private final String secretKey;

  /**
   * The #{null} default makes a missing property arrive as null, so an absent or blank secret
   * stops the bean from being created at startup.
   */
  JwtTokenParser(@Value("${higson.security.jwt.secret-key:#{null}}") final String secretKey) {
    if (StringUtils.isBlank(secretKey)) {
      throw new JwtSecretKeyNotSpecifiedException(Messages.message("jwt.secret.notSpecified"));
    }
    this.secretKey = secretKey;
  }

  Jws<Claims> parse(String token) {
    try {
      // setSigningKey with a String expects Base64 text. Encoding the secret here therefore makes
      // its raw bytes, in the platform default charset, the actual signing key.
      String encodedSecretKey = Base64.getEncoder().encodeToString(secretKey.getBytes());
      return Jwts.parserBuilder().setSigningKey(encodedSecretKey).build().parseClaimsJws(token);
    } catch (JwtException | IllegalArgumentException ex) {
      log.error("", ex);
      throw new JwtTokenNotValidException("Expired or invalid JWT token");
    }
  }
}
