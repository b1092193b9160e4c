/*
 * JPA entity for one row of jwt_token, holding a token string and its kind. The id is assigned by
 * the database identity column on insert.
 */
package pl.dormezo.hyperon.common.security.domain;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "jwt_token")
@Getter
@Setter
public class JwtToken {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  private String token;

  /**
   * Stored as the constant's name, so renaming a TokenType constant makes existing rows
   * unreadable.
   */
  @Enumerated(EnumType.STRING)
  private TokenType tokenType;

}
