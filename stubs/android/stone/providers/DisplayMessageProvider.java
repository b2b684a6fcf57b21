// Stands in for the payment SDK class stone.providers.DisplayMessageProvider.
package stone.providers;

import android.content.Context;

import stone.providers.commands.CommandWriter;
import stone.utils.PinpadObject;
import stone.utils.RequestAsyncTaskAbstract;

/**
 * Sends a message to the pinpad's display.
 */
public class DisplayMessageProvider extends RequestAsyncTaskAbstract {

    private final String message;
    private final PinpadObject pinpadObject;

    public DisplayMessageProvider(Context context, String message, PinpadObject pinpadObject) {
        super(context);
        this.message = message;
        this.pinpadObject = pinpadObject;
    }

    @Override
    protected Object doInBackground(Object... params) {
        new CommandWriter(pinpadObject.getInputStream(), pinpadObject.getOutPutStream(), null).writeRequest(message);
        success = true;
        return null;
    }
}
