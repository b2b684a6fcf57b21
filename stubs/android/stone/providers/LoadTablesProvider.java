// Stands in for the payment SDK class stone.providers.LoadTablesProvider.
package stone.providers;

import android.content.Context;

import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import stone.cache.ApplicationCache;
import stone.providers.commands.gcr.GcrRequestCommand;
import stone.utils.PinpadObject;
import stone.utils.RequestAsyncTaskAbstract;

/**
 * Loads the cached AID and CAPK tables into the pinpad; the stand-in pinpad takes them as they are,
 * so this succeeds when the cache holds both. The pinpads (by connection) that got them are kept.
 */
public class LoadTablesProvider extends RequestAsyncTaskAbstract {

    static final Map<OutputStream, Boolean> LOADED = Collections.synchronizedMap(new WeakHashMap<OutputStream, Boolean>());

    private final PinpadObject pinpadObject;

    public LoadTablesProvider(Context context, GcrRequestCommand gcrRequestCommand, PinpadObject pinpadObject) {
        super(context);
        this.pinpadObject = pinpadObject;
    }

    @Override
    protected Object doInBackground(Object... params) {
        success = new ApplicationCache(getContext()).checkIfHasTables();
        if (success) {
            LOADED.put(pinpadObject.getOutPutStream(), true);
        }
        return null;
    }
}
