// Stands in for the payment SDK class stone.email.MailHeader.
package stone.email;

public class MailHeader {
}
