// Stands in for the payment SDK class stone.application.tms.AcceptorConfigurationUpdate (nested types named from their use).
package stone.application.tms;

import java.util.ArrayList;
import java.util.List;

import stone.application.tms.subclass.DataSet;

public class AcceptorConfigurationUpdate {

    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {

        private AcceptorConfiguration acceptorConfiguration = new AcceptorConfiguration();

        public AcceptorConfiguration getAcceptorConfiguration() {
            return acceptorConfiguration;
        }
    }

    public static class AcceptorConfiguration {

        private List<DataSet> dataSet = new ArrayList<>();

        public List<DataSet> getDataSet() {
            return dataSet;
        }
    }
}
