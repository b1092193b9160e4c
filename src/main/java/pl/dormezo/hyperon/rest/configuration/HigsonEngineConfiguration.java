/*
 * Builds the engine bean from the model file named by higson.runtime-rest.model-file. Any
 * IOException raised while the engine is constructed aborts bean creation, and startup fails with
 * it.
 */
package pl.dormezo.hyperon.rest.configuration;

import io.higson.runtime.core.HigsonEngine;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HigsonEngineConfiguration {

  @Bean
  public HigsonEngine higsonEngine(@Value("${higson.runtime-rest.model-file}") String modelFile) throws IOException {
    return new HigsonEngine(Path.of(modelFile));
  }

}
