// Stands in for the payment SDK class stone.database.transaction.TransactionObject.
package stone.database.transaction;

import stone.application.enums.CardBrandEnum;
import stone.application.enums.InstalmentTransactionEnum;
import stone.application.enums.TransactionStatusEnum;
import stone.application.enums.TypeOfTransactionEnum;
import stone.utils.StoneTransaction;

public class TransactionObject {

    String amount, requestId, initiatorTransactionKey, recipientTransactionIdentification, authorizationCode,
            cardHolderName, cardHolderNumber;
    InstalmentTransactionEnum instalmentTransaction;
    TypeOfTransactionEnum typeOfTransaction;
    CardBrandEnum cardBrand;
    TransactionStatusEnum transactionStatus;

    TransactionObject() {
    }

    public TransactionObject(StoneTransaction transaction, String recipientTransactionIdentification, String authorizationCode,
                             String cardHolderName, String cardHolderNumber, CardBrandEnum cardBrand,
                             TransactionStatusEnum transactionStatus) {
        amount = transaction.getAmount();
        requestId = transaction.getRequestId();
        initiatorTransactionKey = transaction.getInitiatorTransactionKey();
        instalmentTransaction = transaction.getInstalmentTransactionEnum();
        typeOfTransaction = transaction.getTypeOfTransaction();
        this.recipientTransactionIdentification = recipientTransactionIdentification;
        this.authorizationCode = authorizationCode;
        this.cardHolderName = cardHolderName;
        this.cardHolderNumber = cardHolderNumber;
        this.cardBrand = cardBrand;
        this.transactionStatus = transactionStatus;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getInitiatorTransactionKey() {
        return initiatorTransactionKey;
    }

    public String getRecipientTransactionIdentification() {
        return recipientTransactionIdentification;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCardHolderNumber() {
        return cardHolderNumber;
    }

    public CardBrandEnum getCardBrand() {
        return cardBrand;
    }

    public TransactionStatusEnum getTransactionStatus() {
        return transactionStatus;
    }
}
