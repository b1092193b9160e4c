/*
 * Request pair that names a region and the version number to use for it. Both fields carry
 * @NotBlank, so a blank code or version fails bean validation. Equality and hash code cover both
 * fields.
 */
package pl.dormezo.hyperon.rest.execution.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Setter
@Getter
@ToString
@EqualsAndHashCode
public class RegionVersionIdentifierDto {

	@NotBlank
	@Schema(example = "tax")
	private String regionCode;

	@NotBlank
	@Schema(example = "1")
	private String versionNumber;

}
