// Stands in for the payment SDK class stone.providers.commands.CommandWriter.
package stone.providers.commands;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands each request to the stand-in pinpad of the connection, keyed by its output stream; nothing
 * goes over the socket. CommandReader answers the last request of the same stream.
 */
public class CommandWriter {

    static final Map<OutputStream, Object> REQUESTS = Collections.synchronizedMap(new WeakHashMap<OutputStream, Object>());

    private final OutputStream outputStream;

    public CommandWriter(InputStream inputStream, OutputStream outputStream, Object listener) {
        this.outputStream = outputStream;
    }

    public void writeRequest(Object command) {
        REQUESTS.put(outputStream, command);
    }
}
