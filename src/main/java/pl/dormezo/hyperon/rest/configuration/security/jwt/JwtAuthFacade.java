/*
 * Wraps the token-store lookup, JWT parsing and user loading in Spring cache annotations, so
 * repeated requests with the same token skip the database and the signature check. Each method
 * only delegates. The caching applies only because JwtTokenFilter calls these methods through this
 * bean's proxy, not from inside the class.
 */
package pl.dormezo.hyperon.rest.configuration.security.jwt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

import pl.dormezo.hyperon.common.security.dao.JwtTokenDao;
import pl.dormezo.hyperon.common.security.domain.JwtToken;
import pl.dormezo.hyperon.common.security.domain.TokenType;
import pl.dormezo.hyperon.rest.cache.CacheValue;

/**
 * Unifies access to methods with caching annotations
 */
@Service
@ConditionalOnProperty(value = "higson.runtime-rest.security.type", havingValue = "jwt")
@AllArgsConstructor
class JwtAuthFacade {

  private static final Logger log = LoggerFactory.getLogger(JwtAuthFacade.class);

  private final JwtTokenDao jwtTokenDao;
  private final JwtTokenParser jwtTokenParser;
  private final JwtUserDetailsService jwtUserDetailsService;

  /**
   * Keyed by the raw token string. The lookup result is wrapped in CacheValue whether it was found
   * or not, so the filter can unwrap it and treat null as revoked.
   */
  @Cacheable("jwt-load-token")
  public CacheValue getJwtToken(String token) {
    JwtToken jwtToken = jwtTokenDao.findByTokenAndTokenType(token, TokenType.RUNTIME_REST_TOKEN);
    return new CacheValue(jwtToken);
  }

  @Cacheable("jwt-parse-token")
  public Jws<Claims> getClaims(String token) {
    return jwtTokenParser.parse(token);
  }

  @Cacheable("jwt-load-user")
  public UserDetails loadUser(Jws<Claims> claims) {
    return jwtUserDetailsService.loadUser(claims);
  }


}
