// Stands in for the payment SDK enum of card brands (the type of TransactionObject.getCardBrand()).
package stone.application.enums;

public enum CardBrandEnum {
    VISA, MASTERCARD, AMERICAN_EXPRESS, DINERS_CLUB
}
