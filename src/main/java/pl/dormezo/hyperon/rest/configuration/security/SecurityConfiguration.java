/*
 * Registers a permit-all filter chain whenever the security type is anything other than jwt. This
 * is the exact complement of the condition on JwtSecurityConfiguration, so one of the two chains
 * is always active. The empty default after the colon lets the expression resolve when the
 * property is unset, and that case selects this open chain.
 */
package pl.dormezo.hyperon.rest.configuration.security;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Open mode: without the jwt security type every request is let through.
 */
@Configuration
@ConditionalOnExpression("'${higson.runtime-rest.security.type:}' != 'jwt'")
public class SecurityConfiguration {

  @Bean
  public SecurityFilterChain openFilterChain(HttpSecurity http) throws Exception {
    // CSRF protection is switched off, so POST requests without a CSRF token are not rejected.
    return http.csrf().disable().authorizeRequests().anyRequest().permitAll().and().build();
  }

}
