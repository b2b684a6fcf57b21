/*
 * Connects to a pinpad over Bluetooth on a background task and registers it for later use.
 * onPreExecute first turns Bluetooth on when it is off. doInBackground opens an RFCOMM socket to
 * the pinpad's MAC address, opens its streams and sends OPN to confirm the device answers. It then
 * sends GIN to read the model and serial and to decide print support. On success the finally block
 * adds the pinpad to GlobalInformations and stores it through PinpadDAO. On failure it closes the
 * socket and removes the pinpad. onPostExecute shows an error dialog unless working in background,
 * then calls the optional callback.
 */
package stone.providers;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

import stone.application.interfaces.StoneCallbackInterface;
import stone.connections.TurnOnBluetooth;
import stone.database.pinpad.PinpadDAO;
import stone.exception.IncompatibleDeviceException;
import stone.providers.commands.CommandReader;
import stone.providers.commands.CommandWriter;
import stone.providers.commands.gin.GinRequestCommand;
import stone.providers.commands.gin.GinResponseCommand;
import stone.providers.commands.opn.OpnRequestCommand;
import stone.providers.commands.opn.OpnResponseCommand;
import stone.utils.GlobalInformations;
import stone.utils.Logger;
import stone.utils.PinpadObject;
import stone.utils.RequestAsyncTaskAbstract;
import stone.utils.StopWatch;

public final class BluetoothConnectionProvider extends RequestAsyncTaskAbstract {

    private final String TAG = "STONE_BLUETOOTH";
    /**
     * This is the standard Serial Port Profile UUID that the RFCOMM socket is created with.
     */
    private final String UUID_CONNECTION = "00001101-0000-1000-8000-00805f9b34fb";

    private PinpadObject pinpadObject;

    /**
     * Becomes true once connect() succeeds, and stays true even if OPN fails afterwards. The
     * finally block uses it to decide whether to add or remove the pinpad globally.
     */
    private boolean statusConnection = false;
    /**
     * Set by every catch branch. It drives the cleanup in finally and the error dialog in
     * onPostExecute.
     */
    private boolean exceptionOverflow = false;

    private StoneCallbackInterface connectionCallback;

    StopWatch stopWatch = new StopWatch();

    /**
     * Portuguese user-facing error text chosen by the catch branch that ran. createAlertDialog
     * displays it.
     */
    String message;
    PinpadDAO pinpadDAO;

    public BluetoothConnectionProvider(Context context, PinpadObject pinpadObject) {
        super(context);
        this.pinpadObject = pinpadObject;
        pinpadDAO = new PinpadDAO(context);
    }

    /**
     * Inside the anonymous callback, super would refer to the callback's own superclass, so this
     * wrapper is how it reaches the base onPreExecute.
     */
    private void callOnPre() {
        super.onPreExecute();
    }

    @Override
    protected void onPreExecute() {
        // When the adapter is off, the base onPreExecute is deferred until TurnOnBluetooth reports
        // success. onError leaves it uncalled.
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            TurnOnBluetooth turnOnBluetooth = new TurnOnBluetooth(getContext());

            turnOnBluetooth.setWorkInBackground(false);

            turnOnBluetooth.setDialogTitle("Bluetooth");
            turnOnBluetooth.setDialogMessage("Liguando bluetooth..");

            turnOnBluetooth.setConnectionCallback(new StoneCallbackInterface() {
                @Override
                public void onSuccess() {
                    callOnPre();
                }

                @Override
                public void onError() {

                }
            });

            turnOnBluetooth.execute();


        } else {
            super.onPreExecute();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        stopWatch.startCount();

        Log.v(TAG, "> Start method doInBackground()");
        try {
            //Step 1
            Log.v(TAG, "> Step 1. Creating connection ");

            // A malformed MAC address throws from getRemoteDevice, and the generic catch reports
            // that as an incompatible device.
            BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(pinpadObject.getMacAddress());

            pinpadObject.setBluetoothSocket(btDevice.createRfcommSocketToServiceRecord(UUID.fromString(UUID_CONNECTION)));
            Log.v(TAG, "> Step 2. [REQUEST] Creating RFCOMM socket");

            // Blocks until the link is up. A failure throws IOException, which leads to the "did
            // not respond in time" message.
            pinpadObject.getBluetoothSocket().connect();
            this.statusConnection = true;

            Log.v(TAG, "> Step 2. [RESULT] Devices connected");

            Log.v(TAG, "> Step 3. [REQUEST] Get input and output streams");
            // The streams must be stored in pinpadObject before the OPN and GIN steps, because
            // both build their readers and writers from them.
            getInputAndOutPutStreams();
            Log.v(TAG, "> Step 3. [RESULT] Get input and output streams");

            Log.v(TAG, "> Step 4. [REQUEST] Try send OPN command, it verifies that it is a compatible device");
            //Verify that it is a compatible device
            writeAndReadOpnCommand();
            Log.v(TAG, "> Step 4. [RESULT] OPN command response OK, it's a compatible device");

            Log.v(TAG, "> Step 5. [REQUEST] check if device support print");
            //check if device support print
            pinpadObject.setPrintSupport(checkIfPinpadSupportPrint());
            Log.v(TAG, "> Step 5. [RESULT] Support print? " + pinpadObject.isPrintSupport());

            success = true;

        } catch (IncompatibleDeviceException e) {
            e.printStackTrace();
            exceptionOverflow = true;

            Log.e(TAG, "> EXCEPTION IncompatibleDeviceException");
            message = "O dispositivo selecionado não é compatível.\nPor favor, tente outro.\n";
            Logger.saveStackTrace(getContext(), e);
        } catch (IOException e) {
            e.printStackTrace();
            exceptionOverflow = true;

            Log.e(TAG, "> EXCEPTION IOException");

            message = "O pinpad não respondeu a tempo.\nTente novamente.\n";
            Logger.saveStackTrace(getContext(), e);
        } catch (Exception e) {
            e.printStackTrace();
            exceptionOverflow = true;

            Log.e(TAG, "> EXCEPTION Exception");
            message = "O dispositivo selecionado não é compatível.\nPor favor, tente outro.\n";
            Logger.saveStackTrace(getContext(), e);
        } finally {
            Log.v(TAG, "> Time to create connection: " + stopWatch.stopCountAndGetTime());

            // On failure the socket is closed when one was created. Close errors are only logged.
            if (exceptionOverflow){
                if (pinpadObject.getBluetoothSocket() != null) {
                    try {
                        pinpadObject.getBluetoothSocket().close();
                    } catch (IOException closeException) {
                        Logger.saveStackTrace(getContext(), closeException);
                    }
                }
                // The pinpad is removed globally only if it had connected and the global list size
                // is not null.
                if (statusConnection && GlobalInformations.getPinpadListSize() != null) {
                    GlobalInformations.removePinpadAtIndex(pinpadObject);
                }
            }else {
                if (statusConnection) {
                    GlobalInformations.addPinpad(this.pinpadObject);
                    // The connect time comes from a second stopwatch reading taken after the one
                    // logged above, just before the pinpad is persisted.
                    pinpadObject.setTimeToConnect(stopWatch.stopCountAndGetTime());
                    pinpadDAO.insert(pinpadObject);
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        pinpadDAO.getAllPinpads();

        // The dialog appears only on failure and only when the task is not working in background.
        if (exceptionOverflow && !isWorkInBackground()){
            createAlertDialog(getContext()).show();
        }

        pinpadDAO.close();

        // The callback is optional. When set, it receives exactly one of onSuccess or onError,
        // based on the success flag from doInBackground.
        if (getConnectionCallback() != null){

            if (success){
                connectionCallback.onSuccess();
            } else {
                connectionCallback.onError();
            }
        }
    }

    private void showToastForDebug(){
        if (!isWorkInBackground() && GlobalInformations.getUserModel(0).getUserCode() == 1908){
            Toast.makeText(getContext(), "Time: " + stopWatch.stopCountAndGetTime(), Toast.LENGTH_LONG).show();
        } else {
            Log.v(TAG, "Time: " + stopWatch.stopCountAndGetTime());
        }
    }

    /**
     * Get Input and Output streams to be used in the commands insertion
     * @throws IOException
     */
    private void getInputAndOutPutStreams() throws IOException {
        pinpadObject.setInputStream(pinpadObject.getBluetoothSocket().getInputStream());
        pinpadObject.setOutPutStream(pinpadObject.getBluetoothSocket().getOutputStream());
        // Wraps the raw input stream in a buffered reader using the platform default charset.
        pinpadObject.setInputStreamReader(new InputStreamReader(pinpadObject.getInputStream()));
        pinpadObject.setBufferedReader(new BufferedReader(pinpadObject.getInputStreamReader()));
    }

    /**
     * Write and Read Opn Command to testify if the pinpad is compatible with the application.
     * @throws IncompatibleDeviceException
     */
    private void writeAndReadOpnCommand() throws IncompatibleDeviceException {
        try {
            // The writer and reader share the socket's streams held in pinpadObject.
            CommandWriter commandWriter = new CommandWriter(pinpadObject.getInputStream(), pinpadObject.getOutPutStream(), null);
            CommandReader commandReader = new CommandReader(getContext(), pinpadObject.getInputStream(), pinpadObject.getOutPutStream());

            // Limits the reply wait to the base class's SECOND constant, so a silent device fails
            // quickly.
            commandReader.changeDefaultTimeOutReader(SECOND);

            commandWriter.writeRequest(new OpnRequestCommand());

            // The reply is only cast, not inspected. Any error while writing, reading or casting
            // is rethrown as IncompatibleDeviceException.
            OpnResponseCommand returnCommand = (OpnResponseCommand) commandReader.getResponse();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.saveStackTrace(getContext(), e);
            throw new IncompatibleDeviceException();
        }
    }

    /**
     *
     * @return if pinpad support print
     */

    public boolean checkIfPinpadSupportPrint(){
        GinResponseCommand returnCommandReader;
        boolean supportPrint = false;

        try {
            CommandWriter commandWriter = new CommandWriter(pinpadObject.getInputStream(), pinpadObject.getOutPutStream(), null);
            CommandReader commandReader = new CommandReader(getContext(), pinpadObject.getInputStream(), pinpadObject.getOutPutStream());

            commandReader.changeDefaultTimeOutReader(SECOND);

            commandWriter.writeRequest(new GinRequestCommand());

            returnCommandReader = (GinResponseCommand) commandReader.getResponse();

            // The name is built as model-serial. For example, model D210 with serial 123456
            // becomes "D210-123456".
            pinpadObject.setName(String.format("%s-%s",returnCommandReader.getModel(), returnCommandReader.getSerialNumber()));

            pinpadObject.setManufacter(returnCommandReader.getName());

            Log.i("GIN", returnCommandReader.toString());
            String model = returnCommandReader.getModel();

            supportPrint = checkIfModelPrint(model);
        } catch (Exception e) {
            // The stack trace is printed only for a developer user but is always saved through
            // Logger.
            if(GlobalInformations.isDeveloper(GlobalInformations.getUserModel(0))) {
                e.printStackTrace();
            }
            Logger.saveStackTrace(getContext(), e);
        }

        return supportPrint;
    }

    /**
     * Requires an exact, case-sensitive match. "iWL250" returns true, while "d210" and a null
     * model return false.
     */
    private boolean checkIfModelPrint(String model) {
        String printModel[] = {"D210", "iWL250"};

        for (String currentPrintModel : printModel) {
            if (currentPrintModel.equals(model)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the error dialog from message and returns null when context is null.
     */
    public AlertDialog createAlertDialog(Context context){

        AlertDialog alertDialog = null;

        if (context!= null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Erro");
            builder.setMessage(message);
            // The button has no action of its own. Pressing it just dismisses the dialog.
            builder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            alertDialog = builder.create();
        }

        return alertDialog;
    }

    /**
     * Reports only whether the socket connected, not whether the OPN or GIN steps succeeded.
     */
    public boolean getConnectionStatus() {
        return statusConnection;
    }

    @Override
    public StoneCallbackInterface getConnectionCallback() {
        return connectionCallback;
    }

    @Override
    public void setConnectionCallback(StoneCallbackInterface connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

}
