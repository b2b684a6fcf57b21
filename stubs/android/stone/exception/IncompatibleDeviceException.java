// Stands in for the payment SDK class stone.exception.IncompatibleDeviceException.
package stone.exception;

public class IncompatibleDeviceException extends Exception {
}
