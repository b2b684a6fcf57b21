// Stands in for the payment SDK class stone.application.StoneStart.
package stone.application;

import android.content.Context;

import java.util.List;

import stone.cache.ApplicationCache;
import stone.user.UserModel;
import stone.utils.GlobalInformations;

public class StoneStart {

    /**
     * Opens a session holding the users the cache kept from an earlier activation. Returns them, or
     * null when the app was never activated.
     */
    public static List<UserModel> init(Context context) {
        List<UserModel> users = new ApplicationCache(context).getUsers();
        GlobalInformations.sessionApplication = new SessionApplication();
        if (users != null) {
            GlobalInformations.sessionApplication.getUserModelList().addAll(users);
        }
        return users;
    }
}
