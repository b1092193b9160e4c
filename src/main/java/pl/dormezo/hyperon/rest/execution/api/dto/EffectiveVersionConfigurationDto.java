/*
 * Optional version selection settings: an effective date and a set of region version identifiers.
 * Both are nullable, and the class is compared by value through Lombok's equals and hashCode.
 */
package pl.dormezo.hyperon.rest.execution.api.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nullable;
import javax.validation.Valid;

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
public class EffectiveVersionConfigurationDto {

	/**
	 * Read through the custom JsonDateDeserializer instead of Jackson's default Date handling.
	 */
	@Nullable
	@Schema(description = "Effective date that will alter work of a schedule", example = "2012-10-01T09:45:00.000+02:00")
	@JsonDeserialize(using = JsonDateDeserializer.class)
	private Date effectiveDate;

	@Nullable
	@Valid
	private Set<RegionVersionIdentifierDto> regionVersionIdentifier;

}
