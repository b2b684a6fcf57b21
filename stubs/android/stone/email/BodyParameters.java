// Stands in for the payment SDK class stone.email.BodyParameters.
package stone.email;

public class BodyParameters {
}
