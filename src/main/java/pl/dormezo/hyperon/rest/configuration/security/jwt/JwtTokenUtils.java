/*
 * Static helpers that extract the token from an authorization header and read required claims from
 * a parsed token.
 */
package pl.dormezo.hyperon.rest.configuration.security.jwt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;

import org.apache.commons.lang3.StringUtils;

final class JwtTokenUtils {

  private static final String BEARER_PREFIX = "Bearer";

  private JwtTokenUtils() {
  }

  /**
   * Strips a leading "Bearer" and the surrounding blanks: "Bearer abc" gives "abc" and "Bearer "
   * gives an empty string. A header without the prefix is only trimmed.
   */
  static String getTokenWithoutBearer(String authorizationHeader) {
    return StringUtils.removeStart(authorizationHeader, BEARER_PREFIX).trim();
  }

  static String getClaimOrThrow(String claimName, Jws<Claims> claims) {
    Object claim = claims.getBody().get(claimName);
    // A claim that is absent, or whose text is blank, counts as missing; any other value is
    // returned as its toString.
    if (claim == null || StringUtils.isBlank(claim.toString())) {
      throw new JwtTokenNotValidException(String.format("Claim '%s' not found in token", claimName));
    }
    return claim.toString();
  }
}
