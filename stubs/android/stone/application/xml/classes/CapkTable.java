// Stands in for the payment SDK class stone.application.xml.classes.CapkTable.
package stone.application.xml.classes;

public class CapkTable {
}
