// Stands in for the payment SDK class stone.user.User.
package stone.user;

public class User extends UserModel {
}
