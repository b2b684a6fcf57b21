// Stands in for the payment SDK class stone.providers.commands.gin.GinResponseCommand.
package stone.providers.commands.gin;

public class GinResponseCommand {

    private final String name, model, serialNumber;

    public GinResponseCommand(String name, String model, String serialNumber) {
        this.name = name;
        this.model = model;
        this.serialNumber = serialNumber;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
