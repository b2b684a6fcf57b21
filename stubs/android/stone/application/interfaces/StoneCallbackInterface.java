// Stands in for the payment SDK interface stone.application.interfaces.StoneCallbackInterface.
package stone.application.interfaces;

public interface StoneCallbackInterface {

    void onSuccess();

    void onError();
}
