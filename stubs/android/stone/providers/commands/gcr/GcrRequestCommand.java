// Stands in for the payment SDK's GCR (read card) pinpad request, the type of TransactionProvider.getGcrRequestCommand().
package stone.providers.commands.gcr;

public class GcrRequestCommand {
}
