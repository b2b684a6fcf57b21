/*
 * Base request task built on AsyncTask. onPreExecute starts an empty errorsList and, when
 * workInBackground has been turned off and a context is present, shows a progress dialog.
 * doInBackground here returns null, so subclasses do the request, set success and add entries
 * through checkTheError or discoverError. onPostExecute then closes the dialog and reports to the
 * callback with onSuccess or onError. Dialog title, message, workInBackground and the callback are
 * read in these hooks, so set them before execute.
 */
package stone.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stone.application.enums.ErrorsEnum;
import stone.application.interfaces.StoneCallbackInterface;

public class RequestAsyncTaskAbstract extends AsyncTask<Object, Object, Object> {

    Activity activity;
    private Context context;
    protected ProgressDialog dialog;
    private String dialogTitle, dialogMessage;
    /**
     * Default true means no dialog is shown unless a caller sets it false before execute.
     */
    private boolean workInBackground = true;
    /**
     * Stays false unless a subclass sets it, so the callback receives onError by default.
     */
    protected boolean success = false;
    StoneCallbackInterface connectionCallback;
    protected List<ErrorsEnum> errorsList;
    protected int SECOND = 1000;

    public RequestAsyncTaskAbstract(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A new list per run; before execute it is null, so getListOfErrors returns null and
        // theListHasError throws NullPointerException.
        errorsList = new ArrayList<>();

        if (!isWorkInBackground()) {
            if (context != null) {
                // The last argument false makes the dialog non-cancelable, so it stays until
                // tryCloseDialog runs in onPostExecute.
                dialog = ProgressDialog.show(getContext(), getDialogTitle(), getDialogMessage(), false, false);
            }
        }
    }

    /**
     * @param activityReceived is the activity that the request was made
     */
    public void setActivity(Activity activityReceived) {
        activity = activityReceived;
    }


    public Activity getActivity() {
        return activity;
    }


    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public boolean isWorkInBackground() {
        return workInBackground;
    }

    public void setWorkInBackground(boolean workInBackground) {
        this.workInBackground = workInBackground;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute(s);

        tryCloseDialog();

        if (connectionCallback != null) {
            if (success) {
                connectionCallback.onSuccess();
            } else {
                connectionCallback.onError();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        if (dialog != null && dialog.isShowing()) {
            // The first progress value is cast to String, so publishProgress must pass the message
            // first; any other type throws ClassCastException.
            dialog.setMessage((String) values[0]);
        }
    }

    private void tryCloseDialog() {
        // Any exception from dismiss is printed and swallowed so onPostExecute still reaches the
        // callback.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public StoneCallbackInterface getConnectionCallback() {
        return connectionCallback;
    }

    public void setConnectionCallback(StoneCallbackInterface connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public List<ErrorsEnum> getListOfErrors() {
        return errorsList;
    }

    public boolean theListHasError(ErrorsEnum erroToCheck) {
        boolean hasError = false;
        // Enum constants are singletons, so == is equality here; the loop stops at the first
        // match.
        for (int i = 0; i < errorsList.size(); i++) {
            if (errorsList.get(i) == erroToCheck) {
                hasError = true;
                break;
            }
        }
        return hasError;
    }


    /**
     * @param veryLongString message logged in chunks of 1000 characters
     */
    public void showLongMessagesInLogcat(String veryLongString) {
        //Note: create logs only for developers
        if (GlobalInformations.getUserModel(0) != null && GlobalInformations.getUserModel(0).getUserCode() == 1908) {
            int maxLogSize = 1000;
            // Runs length/1000 + 1 times and clamps the last end; a 2500-character string logs
            // [0,1000), [1000,2000) and [2000,2500).
            for (int i = 0; i <= veryLongString.length() / maxLogSize; i++) {
                int start = i * maxLogSize;
                int end = (i + 1) * maxLogSize;
                end = end > veryLongString.length() ? veryLongString.length() : end;
                Log.v("LongMessage", veryLongString.substring(start, end));
            }
        }
    }

    /*The Methods bellow is the set of status error*/
    protected void checkTheError() {
        // getPinpadListSize returns null and also empties the pinpad list when Bluetooth is off,
        // so a failure with a known pinpad and Bluetooth on is IO_ERROR_WITH_PINPAD, anything else
        // PINPAD_CONNECTION_NOT_FOUND.
        if (GlobalInformations.getPinpadListSize() != null && GlobalInformations.getPinpadListSize() > 0) {
            errorsList.add(ErrorsEnum.IO_ERROR_WITH_PINPAD);
        } else {
            errorsList.add(ErrorsEnum.PINPAD_CONNECTION_NOT_FOUND);
        }
    }

    public void discoverError(int status) {
        // Codes without a case fall to GENERIC_ERROR; each call adds exactly one entry.
        switch (status) {
            case 12:
                errorsList.add(ErrorsEnum.TIME_OUT);
                break;

            case 60:
                errorsList.add(ErrorsEnum.CARD_REMOVED_BY_USER);
                break;

            case 20:
                errorsList.add(ErrorsEnum.NEED_LOAD_TABLES);
                break;

            case 13:
                errorsList.add(ErrorsEnum.OPERATION_CANCELLED_BY_USER);
                break;

            case 61:
                errorsList.add(ErrorsEnum.CANT_READ_CARD_HOLDER_INFORMATION);
                break;

            case 70:
                Random rand = new Random();
                // nextDouble is in [0,1), so the value lies in 0 to 9999999999; it goes unpadded
                // into the shared static alternativeTabVer, e.g. 0.25 gives "2500000000" and
                // values below 0.1 give fewer than ten digits.
                long randomNumberToTabver = (long) Math.floor(rand.nextDouble() * 10000000000L);
                GlobalInformations.alternativeTabVer = String.valueOf(randomNumberToTabver);
                errorsList.add(ErrorsEnum.INVALID_TRANSACTION);
                break;

            default:
                errorsList.add(ErrorsEnum.GENERIC_ERROR);
                break;
        }
    }

}
