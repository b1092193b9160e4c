/*
 * Spring Data repository for stored tokens. The derived finder returns the row whose token text
 * and type both match, or null when there is none.
 */
package pl.dormezo.hyperon.common.security.dao;

import org.springframework.data.jpa.repository.JpaRepository;

import pl.dormezo.hyperon.common.security.domain.JwtToken;
import pl.dormezo.hyperon.common.security.domain.TokenType;

public interface JwtTokenDao extends JpaRepository<JwtToken, Long> {

  JwtToken findByTokenAndTokenType(String token, TokenType tokenType);

}
