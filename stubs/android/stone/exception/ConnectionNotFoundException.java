// Stands in for the payment SDK class stone.exception.ConnectionNotFoundException.
package stone.exception;

public class ConnectionNotFoundException extends Exception {
}
