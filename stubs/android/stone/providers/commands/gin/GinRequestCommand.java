// Stands in for the payment SDK class stone.providers.commands.gin.GinRequestCommand.
package stone.providers.commands.gin;

public class GinRequestCommand {
}
