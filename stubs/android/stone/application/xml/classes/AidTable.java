// Stands in for the payment SDK class stone.application.xml.classes.AidTable.
package stone.application.xml.classes;

public class AidTable {
}
