/*
 * Spring Data repository for system users, with a derived lookup by login that returns null when
 * no user has that login.
 */
package pl.dormezo.hyperon.common.security.dao;

import org.springframework.data.jpa.repository.JpaRepository;

import pl.dormezo.hyperon.common.security.domain.SystemUserJPA;

public interface UserManagementDao extends JpaRepository<SystemUserJPA, Long> {

  SystemUserJPA findByLogin(String login);

}
