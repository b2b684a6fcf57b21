// Stands in for the payment SDK class stone.utils.EmailClient.
package stone.utils;

public class EmailClient {
}
