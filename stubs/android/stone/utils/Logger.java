// Stands in for the payment SDK class stone.utils.Logger.
package stone.utils;

import android.content.Context;

import java.io.IOException;
import java.io.PrintWriter;

public class Logger {

    /**
     * Appends the stack trace to the app's error log file.
     */
    public static void saveStackTrace(Context context, Exception e) {
        try (PrintWriter writer = new PrintWriter(context.openFileOutput(GlobalInformations.FILE_ERROR_LOG, Context.MODE_APPEND))) {
            e.printStackTrace(writer);
        } catch (IOException ignored) {
        }
    }
}
