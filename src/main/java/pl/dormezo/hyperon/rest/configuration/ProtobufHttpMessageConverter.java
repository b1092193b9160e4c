/*
 * Spring MVC converter that writes any response body as protobuf when the client names
 * application/x-protobuf, and never reads request bodies. No .proto file is needed, because a
 * schema is generated from the runtime class of each value being written. As a component it is a
 * converter bean, and Spring Boot adds such beans to the MVC message converters.
 */
package pl.dormezo.hyperon.rest.configuration;

import com.fasterxml.jackson.dataformat.protobuf.ProtobufMapper;

import java.io.IOException;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.stereotype.Component;

/**
 * Writes a response object as protobuf, its schema generated from the object's class.
 */
@Component
public class ProtobufHttpMessageConverter extends AbstractHttpMessageConverter<Object> {

  /**
   * One mapper is shared by all requests; that is safe because a Jackson mapper that is never
   * reconfigured after construction is thread-safe.
   */
  private final ProtobufMapper mapper = new ProtobufMapper();

  public ProtobufHttpMessageConverter() {
    super(new MediaType("application", "x-protobuf"));
  }

  @Override
  protected boolean supports(Class<?> clazz) {
    // Accepts every class; the media-type test in canWrite does the actual filtering.
    return true;
  }

  /**
   * Only when protobuf is asked for by name, so that a wildcard Accept header keeps JSON.
   */
  @Override
  public boolean canWrite(Class<?> clazz, MediaType mediaType) {
    // A null media type is refused as well.
    return mediaType != null && mediaType.isConcrete() && super.canWrite(clazz, mediaType);
  }

  @Override
  public boolean canRead(Class<?> clazz, MediaType mediaType) {
    return false;
  }

  @Override
  protected Object readInternal(Class<?> clazz, HttpInputMessage inputMessage) {
    throw new UnsupportedOperationException("protobuf is written only");
  }

  @Override
  protected void writeInternal(Object value, HttpOutputMessage outputMessage) throws IOException {
    // The schema is generated again on every write; for GetAllPathsResponse it is a message with a
    // repeated string field named paths.
    mapper.writer(mapper.generateSchemaFor(value.getClass())).writeValue(outputMessage.getBody(), value);
  }

}
