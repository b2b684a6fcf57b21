// Stands in for the payment SDK class stone.utils.ConnectionValidator.
package stone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import stone.exception.ConnectionNotFoundException;

public class ConnectionValidator {

    private final Context context;

    public ConnectionValidator(Context context) {
        this.context = context;
    }

    public void testConnection() throws ConnectionNotFoundException {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            throw new ConnectionNotFoundException();
        }
    }
}
