// Stands in for the payment SDK class stone.utils.UserDeviceInfo.
package stone.utils;

import android.os.Build;

public class UserDeviceInfo {

    /**
     * True below API 21, where the newer framework calls are missing.
     */
    public boolean isNeededSupport() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
