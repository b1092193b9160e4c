/*
 * Jackson deserializer that turns ISO-8601 text with an offset into a Date instant.
 */
package pl.dormezo.hyperon.rest.execution.api.dto;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Reads a date-time with its offset, as in 2012-10-01T09:45:00.000+02:00.
 */
public class JsonDateDeserializer extends JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException {
		String text = parser.getText();
		try {
			// The offset is applied first, so 2015-06-01T09:45:00.000+02:00 becomes the instant
			// 07:45 UTC. Text without an offset, such as 2015-06-01, fails to parse.
			return Date.from(OffsetDateTime.parse(text).toInstant());
		} catch (DateTimeParseException ex) {
			// weirdStringException builds an InvalidFormatException that names the bad text.
			// Spring MVC reports that failure as a 400 response, as the test with a bare date
			// shows.
			throw context.weirdStringException(text, Date.class, "expected a date-time with offset, e.g. 2012-10-01T09:45:00.000+02:00");
		}
	}
}
