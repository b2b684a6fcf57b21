// Stands in for the payment SDK class stone.application.SessionApplication.
package stone.application;

import java.util.ArrayList;
import java.util.List;

import stone.user.UserModel;

public class SessionApplication {

    private final List<UserModel> userModelList = new ArrayList<>();

    public List<UserModel> getUserModelList() {
        return userModelList;
    }
}
