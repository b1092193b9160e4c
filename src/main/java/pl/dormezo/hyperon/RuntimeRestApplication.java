/*
 * Starts the Spring Boot application that serves the engine over REST. Excluding the user-details
 * auto-configuration stops Spring Boot from creating its default in-memory user with a generated
 * password.
 */
package pl.dormezo.hyperon;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration;

@SpringBootApplication(exclude = UserDetailsServiceAutoConfiguration.class)
public class RuntimeRestApplication {

  public static void main(String[] args) {
    SpringApplication.run(RuntimeRestApplication.class, args);
  }
}
