// Stands in for the payment SDK class stone.providers.LoadTablesProvider.
package stone.providers;

import android.content.Context;

import stone.cache.ApplicationCache;
import stone.providers.commands.gcr.GcrRequestCommand;
import stone.utils.PinpadObject;
import stone.utils.RequestAsyncTaskAbstract;

/**
 * Loads the cached AID and CAPK tables into the pinpad; the stand-in pinpad takes them as they are,
 * so this succeeds when the cache holds both.
 */
public class LoadTablesProvider extends RequestAsyncTaskAbstract {

    public LoadTablesProvider(Context context, GcrRequestCommand gcrRequestCommand, PinpadObject pinpadObject) {
        super(context);
    }

    @Override
    protected Object doInBackground(Object... params) {
        success = new ApplicationCache(getContext()).checkIfHasTables();
        return null;
    }
}
