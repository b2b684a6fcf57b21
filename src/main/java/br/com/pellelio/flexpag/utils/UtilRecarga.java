/*
 * Maps carrier ids to a drawable or an OperadoraEnum, with a different numbering for each. The
 * drawable map knows ids 1 to 5, with 5 for Nextel. The enum map knows ids 1 to 4, 7 and 16, with
 * 16 for NEXTEL.
 */
package br.com.pellelio.flexpag.utils;

import br.com.pellelio.api.models.classes.OperadoraEnum;
import br.com.pellelio.flexpag.R;

public class UtilRecarga {
	
	public static int getFlagBitmapOperadora(int operadora) {
		switch (operadora) {
		case 1:
			return R.drawable.op_vivo_15;
		case 2:
			return R.drawable.op_claro_21;
		case 3:
			return R.drawable.op_oi_31;
		case 4:
			return R.drawable.op_tim_41;

		case 5:
			return R.drawable.op_nextel_21;

		default:
			// Unknown ids give 0 instead of a drawable resource.
			return 0;

		}
	}
	
	public static OperadoraEnum getOperadoraEnum(int idOperadora) {

		OperadoraEnum operadora = null;

		switch (idOperadora)
		{
		case 1:
			operadora = OperadoraEnum.VIVO;
			break;
		case 2:
			operadora = OperadoraEnum.CLARO;
			break;
		case 3:
			operadora = OperadoraEnum.OI;
			break;
		case 4:
			operadora = OperadoraEnum.TIM;
			break;
		case 7:
			operadora = OperadoraEnum.BRASIL_TELECOM;
			break;
		case 16:
			operadora = OperadoraEnum.NEXTEL;
			break;
		default:
			break;
		}

		// Ids without a case give null.
		return operadora;

	}	
}
