/*
 * JPA entity for one row of system_users, holding a login, first and last name and email. The
 * database identity column assigns the id when the row is inserted.
 */
package pl.dormezo.hyperon.common.security.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "system_users")
@Getter
@Setter
public class SystemUserJPA {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  private String login;

  private String firstName;

  private String lastName;

  private String email;

}
