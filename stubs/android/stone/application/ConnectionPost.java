// Stands in for the payment SDK class stone.application.ConnectionPost.
package stone.application;

import android.content.Context;

import java.io.IOException;
import java.net.ConnectException;

/**
 * The acquirer and terminal-management hosts are outside; the stand-in answers as an unreachable
 * host does.
 */
public class ConnectionPost {

    public ConnectionPost(Context context) {
    }

    public String execute(String url, String body) throws IOException {
        throw new ConnectException("Host unreachable: " + url);
    }
}
