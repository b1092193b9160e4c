/*
 * Binds higson.runtime-rest.thread-pool.count to a bean; when the property is not set, count stays
 * at zero.
 */
package pl.dormezo.hyperon.rest.configuration;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("higson.runtime-rest.thread-pool")
@Getter
@Setter
public class HyperonThreadPoolProperties {

  private int count;

}
