/*
 * Identifies one element to evaluate by code and type, with an optional attribute code, profile
 * code and function arguments. Lombok @Data gives value equality over all five fields.
 */
package pl.dormezo.hyperon.rest.execution.api.dto;

import io.higson.runtime.model.ElementType;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ExecutionElementIdentifier {

	@NotNull
	@Schema(example = "demo.motor.coverage.position", description = "parameter/function code or domain path to specific" +
		" object")
	private String code;
	@NotNull
	@Schema(example = "PARAMETER")
	private ElementType type;
	private String attributeCode;
	private String profileCode;
	private List<Object> functionArguments;

	/**
	 * functionArguments stays null with this constructor.
	 */
	public ExecutionElementIdentifier(String code, ElementType type, String attributeCode, String profileCode) {
		this.code = code;
		this.type = type;
		this.attributeCode = attributeCode;
		this.profileCode = profileCode;
	}

	/**
	 * The type is fixed to FUNCTION, and attributeCode and profileCode are left null.
	 */
	public ExecutionElementIdentifier(String code, List<Object> functionArguments) {
		this.code = code;
		this.type = ElementType.FUNCTION;
		this.functionArguments = functionArguments;
	}

}
