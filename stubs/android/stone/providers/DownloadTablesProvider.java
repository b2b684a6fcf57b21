// Stands in for the payment SDK class stone.providers.DownloadTablesProvider.
package stone.providers;

import android.content.Context;

import stone.application.ConnectionPost;
import stone.application.enums.ErrorsEnum;
import stone.application.tms.AcceptorConfigurationUpdate;
import stone.application.tms.TablesDownloader;
import stone.application.tms.subclass.DataSet;
import stone.application.xml.classes.AidTable;
import stone.application.xml.classes.CapkTable;
import stone.cache.ApplicationCache;
import stone.exception.ConnectionNotFoundException;
import stone.user.UserModel;
import stone.utils.ConnectionValidator;
import stone.utils.GlobalInformations;
import stone.utils.Logger;
import stone.utils.RequestAsyncTaskAbstract;

/**
 * Asks the terminal-management server for the user's configuration and caches its AID and CAPK
 * tables.
 */
public class DownloadTablesProvider extends RequestAsyncTaskAbstract {

    private final UserModel userModel;

    public DownloadTablesProvider(Context context, UserModel userModel) {
        super(context);
        this.userModel = userModel;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            new ConnectionValidator(getContext()).testConnection();
            XmlBuilder builder = new XmlBuilder(getContext());
            Class[] type = {AcceptorConfigurationUpdate.class};
            String request = builder.serializeObject(type, new TablesDownloader(getContext()).createAAccConfUpdate(userModel));
            AcceptorConfigurationUpdate response = (AcceptorConfigurationUpdate) builder.deserializeXml(type,
                    new ConnectionPost(getContext()).execute(GlobalInformations.URL_HTTPS_TMS, request));

            ApplicationCache applicationCache = new ApplicationCache(getContext());
            for (DataSet dataSet : response.getData().getAcceptorConfiguration().getDataSet()) {
                DataSet.TerminalParameters terminalParameters = dataSet.getContent().getTerminalParameters();
                if (terminalParameters.getAidTable() != null) {
                    applicationCache.saveObject(GlobalInformations.FILE_TABLE_AID,
                            builder.serializeObject(new Class[]{AidTable.class}, terminalParameters.getAidTable()));
                }
                if (terminalParameters.getCapkTable() != null) {
                    applicationCache.saveObject(GlobalInformations.FILE_TABLE_CAPK,
                            builder.serializeObject(new Class[]{CapkTable.class}, terminalParameters.getCapkTable()));
                }
            }
            success = true;
        } catch (ConnectionNotFoundException e) {
            errorsList.add(ErrorsEnum.CONNECTION_NOT_FOUND);
        } catch (Exception e) {
            Logger.saveStackTrace(getContext(), e);
        }
        return null;
    }
}
