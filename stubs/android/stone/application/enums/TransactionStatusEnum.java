// Stands in for the payment SDK enum stone.application.enums.TransactionStatusEnum.
package stone.application.enums;

public enum TransactionStatusEnum {
    APPROVED
}
