/*
 * Runs activation for a list of merchant codes on a background task and reports the outcome
 * through the base class's success flag and errorsList rather than a return value. Each code must
 * be exactly nine characters long. A connection check runs first. Then, for each code, a
 * serialized status report is posted to the report endpoint, and the XML reply fills a fresh User
 * in the GlobalInformations session with merchant and phone data. Once every code has passed, the
 * user list is cached encrypted. A configuration update request for the first user follows, and
 * the AID and CAPK tables from its reply are saved as cache files.
 */
package stone.providers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import stone.application.ConnectionPost;
import stone.application.enums.ErrorsEnum;
import stone.application.tms.AcceptorConfigurationUpdate;
import stone.application.tms.StatusReportRequest;
import stone.application.tms.TablesDownloader;
import stone.application.tms.subclass.DataSet;
import stone.application.xml.classes.AidTable;
import stone.application.xml.classes.CapkTable;
import stone.cache.ApplicationCache;
import stone.exception.ConnectionNotFoundException;
import stone.user.User;
import stone.user.UserModel;
import stone.utils.ConnectionValidator;
import stone.utils.GlobalInformations;
import stone.utils.Logger;
import stone.utils.RequestAsyncTaskAbstract;

public final class ActiveApplicationProvider extends RequestAsyncTaskAbstract {

    List<String> stoneCodeList;
    ApplicationCache applicationCache;
    /**
     * Holds the raw XML reply to the latest status report. A null reply means the code was not
     * recognised, and that aborts the whole run.
     */
    String resultOfRequest = null;

    public ActiveApplicationProvider(Activity activity, List<String> stoneCodeList) {
        super(activity);

        setActivity(activity);
        this.stoneCodeList = stoneCodeList;

        // This one cache instance stores both the encrypted user list and the aid.txt and capk.txt
        // files.
        applicationCache = new ApplicationCache(activity);
    }


    @Override
    protected Object doInBackground(Object[] params) {
        try {

            String stringSerialize = null;

            List<UserModel> userModelListToSave = new ArrayList<>();

            //check if all stonecode have 9 caracteres
            for (String currentStoneCode : stoneCodeList){
                // Any length other than 9 fails, shorter as well as longer. For example,
                // "12345678" adds INVALID_STONECODE and aborts before any network call.
                if (currentStoneCode.length() != 9){
                    errorsList.add(ErrorsEnum.INVALID_STONECODE);
                    throw new Exception("Your Stone Code exceeded 9 characters.");
                }
            }

            //check connection
            ConnectionValidator connectionValidator = new ConnectionValidator(getContext());
            // A ConnectionNotFoundException raised anywhere in the try block is mapped to
            // CONNECTION_NOT_FOUND by the first catch.
            connectionValidator.testConnection();

            ConnectionPost connection = new ConnectionPost(getActivity());
            XmlBuilder builder = new XmlBuilder(getContext());
            TablesDownloader downloader = new TablesDownloader(getContext());

            //check if stoneCode really exists and load (MerchantAddress, MerchantSak, MerchantDocumentNumber, MerchantName)
            for (int i = 0; i < stoneCodeList.size(); i++) {
                // Inserting at index i shifts any existing entries, so getUserModel(i) below
                // refers to the new User built for this code.
                GlobalInformations.sessionApplication.getUserModelList().add(i, new User());

                StatusReportRequest statusReportRequest = downloader.activeApplication(stoneCodeList.get(i), "Mobile");

                stringSerialize = builder.serializeObject(new Class[]{StatusReportRequest.class}, statusReportRequest);
                resultOfRequest = connection.execute("https://terminal-proxy.example/Report", stringSerialize);

                // One unknown code stops the loop, so nothing is cached even when earlier codes
                // succeeded.
                if (resultOfRequest == null){
                    errorsList.add(ErrorsEnum.INVALID_STONE_CODE_OR_UNKNOWN);
                    throw new Exception("Your StoneCode is incorrect or isn't in our base");
                } else {
                    AcceptorConfigurationUpdate object = (AcceptorConfigurationUpdate) builder.deserializeXml(new Class[]{AcceptorConfigurationUpdate.class}, resultOfRequest);

                    // Every data set writes the same fields, so the merchant parameters of the
                    // last data set are the ones kept.
                    for (DataSet dataSet: object.getData().getAcceptorConfiguration().getDataSet()){
                        GlobalInformations.getUserModel(i).getMerchantAddress().setDistric(dataSet.getContent()
                                .getMerchantParameters().address.District);

                        GlobalInformations.getUserModel(i).getMerchantAddress().setStreet(dataSet.getContent()
                                .getMerchantParameters().address.Street);

                        GlobalInformations.getUserModel(i).getMerchantAddress().setNeighborhood(dataSet.getContent()
                                .getMerchantParameters().address.Neighborhood);

                        GlobalInformations.getUserModel(i).setMerchantSak(dataSet.getContent()
                                .getMerchantParameters().saleAffiliationKey);

                        GlobalInformations.getUserModel(i).setMerchantDocumentNumber(dataSet.getContent()
                                .getMerchantParameters().identificationCode);

                        GlobalInformations.getUserModel(i).setMerchantName(dataSet.getContent()
                                .getMerchantParameters().companyName);
                    }

                    GlobalInformations.getUserModel(i).getUserPhone().setMerchantAndroidVersion(Build.VERSION.RELEASE);
                    GlobalInformations.getUserModel(i).getUserPhone().setMerchantPhoneFactory(Build.MANUFACTURER);
                    GlobalInformations.getUserModel(i).getUserPhone().setMerchantPhoneModel(Build.MODEL);
                    GlobalInformations.getUserModel(i).getUserPhone().setMerchantPhoneIMEI(((TelephonyManager) getActivity()
                            .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());

                    GlobalInformations.getUserModel(i).setMerchantPassword("1234");
                    userModelListToSave.add(GlobalInformations.getUserModel(i));
                }
            }

            // This is reached only after every code has succeeded, and the whole list is saved in
            // one call.
            applicationCache.saveObjectEncryptedJSON(userModelListToSave);

            //create a Tms report to download a last update acc conf if exists
            AcceptorConfigurationUpdate acceptorConfigurationUpdateTables = downloader.createAAccConfUpdate(userModelListToSave.get(0));

            String acceptorAsString = builder.serializeObject(new Class[]{AcceptorConfigurationUpdate.class}, acceptorConfigurationUpdateTables);

            String returnOfTms = connection.execute("https://terminal-proxy.example/Report", acceptorAsString);

            // The reply is logged only when the first user's code equals 1908. Long replies go
            // through showLongMessagesInLogcat because logcat cuts off long single entries.
            if (GlobalInformations.getUserModel(0).getUserCode() == 1908) {
                if (returnOfTms.length() > 1000) {
                    showLongMessagesInLogcat(returnOfTms);
                } else {
                    Log.d("TMS", returnOfTms);
                }
            }

            AcceptorConfigurationUpdate configurationUpdateResponse = (AcceptorConfigurationUpdate) builder
                    .deserializeXml(new Class[]{AcceptorConfigurationUpdate.class}, returnOfTms);

            AidTable aidTable = null;
            CapkTable capkTable = null;

            // A later data set that carries a table replaces the one found earlier. A table that
            // no data set provides stays null and is serialized as null.
            for (DataSet dataSet : configurationUpdateResponse.getData().getAcceptorConfiguration().getDataSet()){
                if (dataSet.getContent().getTerminalParameters().getAidTable() != null){
                    aidTable = dataSet.getContent().getTerminalParameters().getAidTable();
                }

                if (dataSet.getContent().getTerminalParameters().getCapkTable() != null){
                    capkTable = dataSet.getContent().getTerminalParameters().getCapkTable();
                }
            }

            stringSerialize = builder.serializeObject(new Class[]{AidTable.class}, aidTable);
            String stringSerializeCapk = builder.serializeObject(new Class[]{CapkTable.class}, capkTable);

            applicationCache.saveObject("aid.txt", stringSerialize);
            applicationCache.saveObject("capk.txt", stringSerializeCapk);

            // Success is set only when every step above has finished without throwing.
            success = true;
        } catch (ConnectionNotFoundException e){
            errorsList.add(ErrorsEnum.CONNECTION_NOT_FOUND);
            e.printStackTrace();
            Logger.saveStackTrace(getContext(), e);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.saveStackTrace(getContext(), e);
        }

        // The result is always null. Callers read success and errorsList instead.
        return null;
    }

}
