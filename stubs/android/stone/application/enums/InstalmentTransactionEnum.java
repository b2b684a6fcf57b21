// Stands in for the payment SDK enum stone.application.enums.InstalmentTransactionEnum.
package stone.application.enums;

/**
 * In order of the number of instalments: ordinal() + 1 is that number.
 */
public enum InstalmentTransactionEnum {
    ONE_INSTALMENT, TWO_INSTALMENT_NO_INTEREST, THREE_INSTALMENT_NO_INTEREST, FOUR_INSTALMENT_NO_INTEREST,
    FIVE_INSTALMENT_NO_INTEREST, SIX_INSTALMENT_NO_INTEREST, SEVEN_INSTALMENT_NO_INTEREST, EIGHT_INSTALMENT_NO_INTEREST,
    NINE_INSTALMENT_NO_INTEREST, TEN_INSTALMENT_NO_INTEREST, ELEVEN_INSTALMENT_NO_INTEREST, TWELVE_INSTALMENT_NO_INTEREST
}
