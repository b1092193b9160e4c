/*
 * One context entry addressed by a key path. It can carry a plain value, a list of strings, a
 * nested property list, or a list of such lists. The string constants only supply OpenAPI
 * examples.
 */
package pl.dormezo.hyperon.rest.execution.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ContextProperty {

	private static final String SIMPLE_VALUE_EXAMPLE = "\t[\n\t\t\"BI\",\n\t\t\"COLL\"\n\t]\n";

	private static final String COMPLEX_VALUE_EXAMPLE = "\t[\n\t\t{\n\t\t\t\"key\": \"code_a\",\n\t\t\t\"value\": \"BI\"\n"
		+ "\t\t},\n\t\t{\n\t\t\t\"key\": \"code_b\",\n\t\t\t\"value\": \"COLL\"\n\t\t}\n\t]\n";

	private static final String COMPLEX_VALUES_EXAMPLE = "\t[\n\t\t[\n\t\t\t{\n\t\t\t\t\"key\": \"code_a\",\n"
		+ "\t\t\t\t\"value\": \"BI\"\n\t\t\t},\n\t\t\t{\n\t\t\t\t\"key\": \"code_b\",\n\t\t\t\t\"value\": \"COLL\"\n"
		+ "\t\t\t}\n\t\t]\n\t]\n";

	/**
	 * Only key is required. The four value fields carry no constraints here, so any combination of
	 * them, including none, passes validation.
	 */
	@NotNull
	@Schema(description = "context path", example = "coverage.code")
	private String key;

	@Schema(example = "BI")
	private String value;

	@Schema(example = SIMPLE_VALUE_EXAMPLE)
	private List<String> values;

	@Schema(example = COMPLEX_VALUE_EXAMPLE)
	private List<ContextProperty> complexValue;

	/**
	 * Two levels of nesting: an outer list of inner property lists. The example holds one inner
	 * group of two key/value entries.
	 */
	@Schema(example = COMPLEX_VALUES_EXAMPLE)
	private List<List<ContextProperty>> complexValues;

}
