// Stands in for the payment SDK class stone.connections.TurnOnBluetooth.
package stone.connections;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import stone.utils.RequestAsyncTaskAbstract;

public class TurnOnBluetooth extends RequestAsyncTaskAbstract {

    public TurnOnBluetooth(Context context) {
        super(context);
    }

    @Override
    protected Object doInBackground(Object... params) {
        success = BluetoothAdapter.getDefaultAdapter().enable();
        return null;
    }
}
