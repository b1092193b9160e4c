package pl.dormezo.hyperon.rest.execution.api.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One output of a row: a scalar in value as text, an array in values.
 */
@Getter
@Setter
@ToString
public class MppResultField {

	private String field;
	/**
	 * Numbers arrive as text too, for example "2.25".
	 */
	private String value;
	private String[] values;

}
