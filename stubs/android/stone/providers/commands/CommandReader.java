// Stands in for the payment SDK class stone.providers.commands.CommandReader.
package stone.providers.commands;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import stone.application.enums.CardBrandEnum;
import stone.providers.commands.gcr.GcrRequestCommand;
import stone.providers.commands.gcr.GcrResponseCommand;
import stone.providers.commands.gin.GinRequestCommand;
import stone.providers.commands.gin.GinResponseCommand;
import stone.providers.commands.opn.OpnRequestCommand;
import stone.providers.commands.opn.OpnResponseCommand;

/**
 * The stand-in pinpad: it answers the last request written to this connection at once, describing
 * itself (GIN) as a model without a printer and reading (GCR) a test Visa card.
 */
public class CommandReader {

    private final OutputStream outputStream;

    public CommandReader(Context context, InputStream inputStream, OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * The stand-in answers at once, so no time-out applies.
     */
    public void changeDefaultTimeOutReader(int timeOut) {
    }

    public Object getResponse() throws IOException {
        Object request = CommandWriter.REQUESTS.remove(outputStream);
        if (request instanceof OpnRequestCommand) {
            return new OpnResponseCommand();
        }
        if (request instanceof GinRequestCommand) {
            return new GinResponseCommand("STAND-IN", "PINPAD", "0001");
        }
        if (request instanceof GcrRequestCommand) {
            return new GcrResponseCommand("TITULAR TESTE", "411111******1111", CardBrandEnum.VISA);
        }
        throw new IOException("No response from the pinpad");
    }
}
