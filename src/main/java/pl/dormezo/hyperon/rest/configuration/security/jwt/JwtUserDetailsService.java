/*
 * Turns verified JWT claims into a Spring Security user. It requires the login, first name, last
 * name and email claims and checks them against the stored user with that login. A missing user or
 * any mismatch raises JwtTokenNotValidException, which the filter turns into a 403.
 */
package pl.dormezo.hyperon.rest.configuration.security.jwt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

import pl.dormezo.hyperon.common.security.dao.UserManagementDao;
import pl.dormezo.hyperon.common.security.domain.SystemUserJPA;

@Service
@ConditionalOnProperty(value = "higson.runtime-rest.security.type", havingValue = "jwt")
@AllArgsConstructor
class JwtUserDetailsService {

  private static final Logger log = LoggerFactory.getLogger(JwtUserDetailsService.class);

  private final UserManagementDao userManagementDao;

  UserDetails loadUser(Jws<Claims> claims) {
    String userLogin = JwtTokenUtils.getClaimOrThrow("userLogin", claims);
    String userFirstName = JwtTokenUtils.getClaimOrThrow("firstName", claims);
    String userLastName = JwtTokenUtils.getClaimOrThrow("lastName", claims);
    String userEmail = JwtTokenUtils.getClaimOrThrow("email", claims);
    // The lookup uses the login only; the other three claims serve as a consistency check against
    // the stored record.
    SystemUserJPA systemUserJPA = userManagementDao.findByLogin(userLogin);
    if (systemUserJPA == null) {
      throw new JwtTokenNotValidException(String.format("Cannot find user with login: '%s' from token", userLogin));
    }
    if (isClaimsObjectNotValid(systemUserJPA, userFirstName, userLastName, userEmail)) {
      throw new JwtTokenNotValidException("Payload values from JWT token are not equal with loaded user");
    }

    // The first name, last name and email become the authority strings. The password is empty, and
    // the account is reported unexpired, unlocked and enabled.
    return User.withUsername(userLogin).authorities(userFirstName, userLastName, userEmail).password("").accountExpired(false).accountLocked(false).credentialsExpired(false).disabled(false).build();
  }

  private boolean isClaimsObjectNotValid(SystemUserJPA systemUserJPA, String userFirstName, String userLastName, String userEmail) {
    if (!userFirstName.equals(systemUserJPA.getFirstName())) {
      return true;
    }
    if (!userLastName.equals(systemUserJPA.getLastName())) {
      return true;
    }
    return !userEmail.equals(systemUserJPA.getEmail());
  }
}
