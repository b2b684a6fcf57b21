// Stands in for the payment SDK class stone.providers.commands.opn.OpnResponseCommand.
package stone.providers.commands.opn;

public class OpnResponseCommand {
}
