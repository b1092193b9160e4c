/*
 * One row of an execute result, with its output fields in list order.
 */
package pl.dormezo.hyperon.rest.execution.api.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class MppResultRow {

	private List<MppResultField> fields;

}
