package br.com.pellelio.api.models.classes;

@SuppressWarnings("unused")
public enum ComprovanteTipo {
	CARTAO_CREDITO,
	RECARGA,
	DINHEIRO,
	CHIP_CREDITO,
	CHIP_DEBITO,
	CHIP_RECARGA,
	CHIP_CANCELAMENTO_DEBITO,
	CHIP_CANCELAMENTO_CREDITO,
	UNKNOWN;

	/*
	 * Code of a chip sale: CHIP_DEBITO = 90, CHIP_CREDITO = 91,
	 * -1 for every other type.
	 * */
	public int chipOrdinal() {
		// Starts at -1, so CHIP_RECARGA and both chip cancellation types also return -1.
		int ordinal = -1;
		switch (this) {
		case CHIP_CREDITO:
			ordinal = 91;
			break;
		case CHIP_DEBITO:
			ordinal = 90;
			break;
		default:
			break;
		}
		return ordinal;
	};
}
