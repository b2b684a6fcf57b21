// Stands in for the payment SDK class stone.providers.commands.opn.OpnRequestCommand.
package stone.providers.commands.opn;

public class OpnRequestCommand {
}
