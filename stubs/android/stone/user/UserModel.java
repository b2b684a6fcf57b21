// Stands in for the payment SDK class stone.user.UserModel (with its merchant address and phone).
package stone.user;

import java.io.Serializable;

public class UserModel implements Serializable {

    private int userCode;
    private String merchantSak, merchantDocumentNumber, merchantName, merchantPassword;
    private final MerchantAddress merchantAddress = new MerchantAddress();
    private final UserPhone userPhone = new UserPhone();

    public int getUserCode() {
        return userCode;
    }

    public String getMerchantSak() {
        return merchantSak;
    }

    public void setMerchantSak(String merchantSak) {
        this.merchantSak = merchantSak;
    }

    public void setMerchantDocumentNumber(String merchantDocumentNumber) {
        this.merchantDocumentNumber = merchantDocumentNumber;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setMerchantPassword(String merchantPassword) {
        this.merchantPassword = merchantPassword;
    }

    public MerchantAddress getMerchantAddress() {
        return merchantAddress;
    }

    public UserPhone getUserPhone() {
        return userPhone;
    }

    public static class MerchantAddress implements Serializable {

        private String distric, street, neighborhood;

        public void setDistric(String distric) {
            this.distric = distric;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public void setNeighborhood(String neighborhood) {
            this.neighborhood = neighborhood;
        }
    }

    public static class UserPhone implements Serializable {

        private String merchantAndroidVersion, merchantPhoneFactory, merchantPhoneModel, merchantPhoneIMEI;

        public void setMerchantAndroidVersion(String merchantAndroidVersion) {
            this.merchantAndroidVersion = merchantAndroidVersion;
        }

        public void setMerchantPhoneFactory(String merchantPhoneFactory) {
            this.merchantPhoneFactory = merchantPhoneFactory;
        }

        public void setMerchantPhoneModel(String merchantPhoneModel) {
            this.merchantPhoneModel = merchantPhoneModel;
        }

        public void setMerchantPhoneIMEI(String merchantPhoneIMEI) {
            this.merchantPhoneIMEI = merchantPhoneIMEI;
        }
    }
}
