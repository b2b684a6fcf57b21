package stone.utils;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import stone.application.SessionApplication;
import stone.user.UserModel;

/**
* @descrption <br>
* This class is responsible to keep the global informations and objects
* used generally by others methods or objects.  It`s also responsible to manage the list of {@link PinpadObject}
* available for use.<br>
* <p><br>
**/

public class GlobalInformations extends Application {

    /**
     * Null until assigned elsewhere; getUserModel and isDeveloper return null and false while it
     * is unset.
     */
    public static SessionApplication sessionApplication;
    /**
     * Read once, when the class loads. getPinpadListSize calls isEnabled on it whenever the pinpad
     * list is not empty.
     */
    public static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public static final String INGENICO = "INGENICO";
    /**
     * Null until discoverError gets status 70, which stores a random number here as a decimal
     * string.
     */
    public static String alternativeTabVer = null;

    private final static String URL_TMS = "tms-proxy.example";
    private final static String TEST_URL_TMS = "tms-dev.example";
    private final static String TEST_URL_AUTHORIZE = "pos-test.example";
    private final static String URL_AUTHORIZE = "micropos.example";

    public static final String FILE_HEADER = "header.txt";
    public static final String FILE_TARGE_PASS = "targe.txt";
    public static final String FILE_LOGO_STONE_BMP = "STONE.BMP";
    public static final String FILE_REPRINT_STONE_BMP = "STNRP.BMP";
    public static final String FILE_MERCHANT = "merchant_info.txt";
    public static final String FILE_ERROR_LOG = "error_log.txt";
    public static final String FILE_TABLE_AID = "aid.txt";
    public static final String FILE_TABLE_CAPK = "capk.txt";

    /**
     * Shared by all callers. isConnectedToPinpad only looks at index 0, so insertion order decides
     * which pinpad counts as connected.
     */
    protected static List<PinpadObject> pinpadObjectList = new ArrayList<>();
    public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat FORMAT_HOUR = new SimpleDateFormat("HH:mm:ss");

    public static String URL_STONE_LOGO = "http://www.payments.example/docs/img/logo-recibo.png";




    /*Url default of connection*/
    public static final String URL_HTTPS_TMS = "https://" + URL_TMS + "/Report";
    public static final String URL_HTTPS_EMAIL = "https://mailbox-api.example/send";
    public static final String URL_HTTPS_AUTHORIZER = "https://" + URL_AUTHORIZE + "/Authorize";
    public static final String URL_HTTPS_CANCELLATION = "https://" + URL_AUTHORIZE + "/CancellationAdvice";

    public static final String TEST_URL_HTTPS_TMS = "https://" + TEST_URL_TMS + "/Report";
    public static final String TEST_URL_HTTPS_AUTHORIZER = "http://" + TEST_URL_AUTHORIZE + "/Authorize";
    public static final String TEST_URL_HTTP_CANCELLATION = "http://" + TEST_URL_AUTHORIZE + "/CancellationAdvice";
    /*Url default of connection*/

    public static final String SDK_VERSION = "6";




    /**
     * Only an empty or missing list yields null. A position past the end of a non-empty list still
     * throws IndexOutOfBoundsException.
     */
    public static UserModel getUserModel(int position){
        if(sessionApplication != null && sessionApplication.getUserModelList() != null && sessionApplication.getUserModelList().size() > 0){
            return sessionApplication.getUserModelList().get(position);
        }
        return null;
    }

    public static void addPinpad(PinpadObject pinpadObject){
        pinpadObjectList.add(pinpadObject);
    }

    /**
     * @param index used to get {@link PinpadObject} from list.
     * */
    public static PinpadObject getPinpadFromListAt(int index){
        return pinpadObjectList.get(index);
    }


    /**
     *  @param userModel of the Logged user.
     *  @return User is a Developer or not
     * */
    public static boolean isDeveloper(UserModel userModel){
        // Any non-null user with a code above 0 counts once a session holds at least one user. The
        // user passed in does not have to be in that list.
        return sessionApplication != null &&
                sessionApplication.getUserModelList() != null
                && !sessionApplication.getUserModelList().isEmpty()
                && userModel != null
                && userModel.getUserCode() > 0;
    }


    /**
     * Removes all Pinpads from the list, closing their connections.
     * */
    public static void removeAllPinpadsFromList(){
        try{
            int listSize = pinpadObjectList.size();
            for(int i = 0; i < listSize; i++){
                // Always takes index 0, so each socket is closed after its entry leaves the list.
                // A failure on one entry is printed and the loop goes on with the rest.
                try{
                    pinpadObjectList.remove(0).getBluetoothSocket().close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *
     * @return the size of the list of {@link PinpadObject}, or null when it is empty or bluetooth is disabled <br>
     * */
    public static Integer getPinpadListSize(){
        // Returns null, not 0, for an empty list, so callers must check for null before comparing.
        // As a side effect, if Bluetooth is off the whole list is cleared and null is returned.
        Integer pinpadAvailable = null;
        if(pinpadObjectList != null && !pinpadObjectList.isEmpty()){
            if(!bluetoothAdapter.isEnabled()){
                removeAllPinpadsFromList();
            }else{
                pinpadAvailable = pinpadObjectList.size();
            }
        }
        return pinpadAvailable;
    }

    /**
     *
     * @param pinpadToRemove this pinpad will be removed from list and close the pinpad connection <br>
     * */
    public static void removePinpadAtIndex(PinpadObject pinpadToRemove){
        if(pinpadToRemove != null){
            try {

                // The socket is closed before the list is searched. If close throws, the entry
                // is still removed from the list.
                try {
                    pinpadToRemove.getBluetoothSocket().close();
                }catch (Exception e){
                    e.printStackTrace();
                }

                for(int i = 0; i < pinpadObjectList.size(); i++){
                    // Entries match by MAC address through PinpadObject.equals, not by reference.
                    if(pinpadToRemove.equals(pinpadObjectList.get(i))){
                        pinpadObjectList.remove(i--);
                    }
                }

                Log.d("PinpadList", "List of connections: " + pinpadObjectList.toString());

            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Log.e("GlobalInformations", "Pinpad passed to remove is null");
        }
    }


    /**
     * @param pinpadToCheck should be compared with the {@link PinpadObject} of the List<br>
     * @return true case the pinpad was found in the list, otherwise false<br>
     * */
    public static boolean checkPinpadAtList(PinpadObject pinpadToCheck){
        for(PinpadObject pinpadObject : pinpadObjectList){
            if(pinpadObject.equals(pinpadToCheck)){
                return true;
            }
        }
        return false;
    }



    public static boolean isConnectedToPinpad(){
        // False whenever Bluetooth is off, and that same call empties the pinpad list.
        return getPinpadListSize() != null && getPinpadListSize() > 0 && getPinpadFromListAt(0) != null;
    }



}
