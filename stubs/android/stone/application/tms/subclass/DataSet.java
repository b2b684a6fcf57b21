// Stands in for the payment SDK class stone.application.tms.subclass.DataSet (nested types named from their use).
package stone.application.tms.subclass;

import stone.application.xml.classes.AidTable;
import stone.application.xml.classes.CapkTable;

public class DataSet {

    private Content content = new Content();

    public Content getContent() {
        return content;
    }

    public static class Content {

        private MerchantParameters merchantParameters = new MerchantParameters();
        private TerminalParameters terminalParameters = new TerminalParameters();

        public MerchantParameters getMerchantParameters() {
            return merchantParameters;
        }

        public TerminalParameters getTerminalParameters() {
            return terminalParameters;
        }
    }

    public static class MerchantParameters {

        public Address address;
        public String saleAffiliationKey, identificationCode, companyName;
    }

    public static class Address {

        public String District, Street, Neighborhood;
    }

    public static class TerminalParameters {

        private AidTable aidTable;
        private CapkTable capkTable;

        public AidTable getAidTable() {
            return aidTable;
        }

        public CapkTable getCapkTable() {
            return capkTable;
        }
    }
}
