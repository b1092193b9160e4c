/*
 * Active only when higson.runtime-rest.security.type is jwt. The stateless chain runs
 * JwtTokenFilter, built around the JwtAuthFacade bean, before the username/password filter.
 * Annotation-driven caching is switched on together with this mode.
 */
package pl.dormezo.hyperon.rest.configuration.security.jwt;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Every request must carry a valid token; the error page stays open so that a refusal shows its
 * message.
 */
@Configuration
@EnableCaching
@ConditionalOnProperty(value = "higson.runtime-rest.security.type", havingValue = "jwt")
class JwtSecurityConfiguration {

  @Bean
  SecurityFilterChain jwtFilterChain(HttpSecurity http, JwtAuthFacade facade) throws Exception {
    // STATELESS means Spring Security never creates an HTTP session, so every request has to
    // authenticate with its own token. /error is permitted so that the forwarded error dispatch
    // can render the refusal reason instead of being refused again. Every other path requires an
    // authenticated request.
    return http.csrf().disable()
      .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
      .addFilterBefore(new JwtTokenFilter(facade), UsernamePasswordAuthenticationFilter.class)
      .authorizeHttpRequests().antMatchers("/error").permitAll().anyRequest().authenticated().and()
      .build();
  }

}
