// Stands in for the payment SDK class stone.application.tms.TablesDownloader.
package stone.application.tms;

import android.content.Context;

import stone.application.tms.subclass.DataSet;
import stone.user.UserModel;

/**
 * Builds the messages for the terminal-management server.
 */
public class TablesDownloader {

    public TablesDownloader(Context context) {
    }

    public StatusReportRequest activeApplication(String stoneCode, String terminalType) {
        return new StatusReportRequest(stoneCode, terminalType);
    }

    /**
     * Asks for the current configuration of the user's merchant.
     */
    public AcceptorConfigurationUpdate createAAccConfUpdate(UserModel userModel) {
        DataSet dataSet = new DataSet();
        dataSet.getContent().getMerchantParameters().saleAffiliationKey = userModel.getMerchantSak();
        AcceptorConfigurationUpdate update = new AcceptorConfigurationUpdate();
        update.getData().getAcceptorConfiguration().getDataSet().add(dataSet);
        return update;
    }
}
