package pl.dormezo.hyperon.rest.execution.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One output of a row: a scalar in value as the engine holds it, an array in values.
 */
@Getter
@Setter
@ToString
public class InvocationResultField {

	/**
	 * Serialized as "key", while MppResultField keeps the name "field".
	 */
	@JsonProperty("key")
	private String field;
	private Object value;
	private String[] values;

}
