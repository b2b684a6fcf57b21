// Stands in for the payment SDK enum stone.application.enums.TypeOfTransactionEnum.
package stone.application.enums;

public enum TypeOfTransactionEnum {
    CREDIT, DEBIT
}
