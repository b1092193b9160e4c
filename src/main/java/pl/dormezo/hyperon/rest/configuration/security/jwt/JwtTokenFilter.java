/*
 * Authenticates each request from its Authorization header, using the cached JwtAuthFacade for
 * every step. The bearer token must exist in the token store, parse with a valid signature and
 * expiry, and name a user whose stored details match its claims. On success the authentication
 * goes into the security context and the chain continues. Any JwtTokenNotValidException clears the
 * context and answers 403 with the exception message instead.
 */
package pl.dormezo.hyperon.rest.configuration.security.jwt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;

import java.io.IOException;
import java.util.Objects;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.web.filter.OncePerRequestFilter;

import pl.dormezo.hyperon.common.security.domain.JwtToken;

@AllArgsConstructor
public class JwtTokenFilter extends OncePerRequestFilter {

  private static final String AUTHORIZATION_HEADER_NAME = "Authorization";

  private final JwtAuthFacade facade;

  @Override
  protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
      throws ServletException, IOException {
    try {
      processFilter(request);
    } catch (JwtTokenNotValidException ex) {
      SecurityContextHolder.clearContext();
      logger.error(ex.getMessage());
      response.sendError(HttpStatus.FORBIDDEN.value(), ex.getMessage());
      // Returning without calling the chain stops the request here, so no later filter or
      // controller runs.
      return;
    }
    filterChain.doFilter(request, response);
  }

  private void processFilter(HttpServletRequest request) {
    String authorization = request.getHeader(AUTHORIZATION_HEADER_NAME);
    if (StringUtils.isBlank(authorization)) {
      throw new JwtTokenNotValidException("Authorization header not found");
    }
    String token = JwtTokenUtils.getTokenWithoutBearer(authorization);
    if (StringUtils.isBlank(token)) {
      throw new JwtTokenNotValidException("Token not found in authorization header");
    }
    // The store lookup runs before parsing, so a token missing from the store is rejected even
    // while its signature and expiry are still valid.
    if (Objects.isNull(getJwtToken(token))) {
      throw new JwtTokenNotValidException("Token has been revoked");
    }
    Jws<Claims> claims = facade.getClaims(token);
    Authentication authentication = getAuthentication(claims);
    SecurityContextHolder.getContext().setAuthentication(authentication);
  }

  private Authentication getAuthentication(Jws<Claims> claims) {
    UserDetails userDetails = facade.loadUser(claims);
    // The credentials are an empty string because the token was already verified. The authorities
    // are the first name, last name and email strings built by JwtUserDetailsService.
    return new UsernamePasswordAuthenticationToken(userDetails, "", userDetails.getAuthorities());
  }

  private JwtToken getJwtToken(String token) {
    return (JwtToken) facade.getJwtToken(token).get();
  }

}
