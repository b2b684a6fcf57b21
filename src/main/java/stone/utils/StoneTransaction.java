/*
 * Holds the inputs of one transaction: type, instalment option, amount, request id, email client,
 * the PinpadObject to use, and optional initiator key, user and short name. The pinpad is fixed by
 * the constructors since there is no setter, and every amount passes through the same digits-only
 * normalization.
 */
package stone.utils;

import stone.application.enums.InstalmentTransactionEnum;
import stone.application.enums.TypeOfTransactionEnum;
import stone.user.UserModel;

/**
 * @description: This class holds the data of a transaction and the {@link PinpadObject} used for it<br>
 * <p></p>
 * */
public class StoneTransaction {

    /**
     * amount holds only digits once set through the six-argument constructor or setAmount.
     */
    private String amount, requestId;
    private EmailClient emailClient;
    private TypeOfTransactionEnum typeOfTransactionEnum;
    private InstalmentTransactionEnum instalmentTransactionEnum;
    /**
     * Package-private, so classes in stone.utils can replace it directly; outside the package only
     * the constructors set it.
     */
    PinpadObject pinpadObject;
    private String initiatorTransactionKey;
    private UserModel userModel;
    private String shortName;

    /**
     * Leaves amount, type and the other fields null until their setters run.
     */
    public StoneTransaction(PinpadObject pinpadObject) {
        this.pinpadObject = pinpadObject;
    }

    public StoneTransaction(TypeOfTransactionEnum typeOfTransactionEnum, String amount, String requestId, EmailClient emailClient,
                            InstalmentTransactionEnum instalmentTransactionEnum, PinpadObject pinpadObject) {
        this.typeOfTransactionEnum = typeOfTransactionEnum;
        // Strips everything but digits and dots, then removes the dots: "R$ 12.50" becomes "1250"
        // and "1,000.00" becomes "100000"; a null amount throws NullPointerException.
        this.amount = amount.replaceAll("[^0-9.]", "").replace(".", "");
        this.requestId = requestId;
        this.emailClient = emailClient;
        this.instalmentTransactionEnum = instalmentTransactionEnum;
        this.pinpadObject = pinpadObject;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public InstalmentTransactionEnum getInstalmentTransactionEnum() {
        return instalmentTransactionEnum;
    }

    public void setInstalmentTransactionEnum(InstalmentTransactionEnum instalmentTransactionEnum) {
        this.instalmentTransactionEnum = instalmentTransactionEnum;
    }

    public TypeOfTransactionEnum getTypeOfTransaction() {
        return typeOfTransactionEnum;
    }

    public void setTypeOfTransaction(TypeOfTransactionEnum typeOfTransactionEnum) {
        this.typeOfTransactionEnum = typeOfTransactionEnum;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        // Same normalization as the constructor, so getAmount returns the same form from either
        // path.
        this.amount = amount.replaceAll("[^0-9.]", "").replace(".", "");
    }

    public EmailClient getEmailClient() {
        return emailClient;
    }

    public void setEmailClient(EmailClient emailClient) {
        this.emailClient = emailClient;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public PinpadObject getPinpadObject() {
        return pinpadObject;
    }

    public String getInitiatorTransactionKey() {
        return initiatorTransactionKey;
    }

    public void setInitiatorTransactionKey(String initiatorTransactionKey) {
        this.initiatorTransactionKey = initiatorTransactionKey;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
