// Stands in for the payment SDK class stone.cache.ApplicationCache.
package stone.cache;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import stone.user.UserModel;
import stone.utils.GlobalInformations;

/**
 * Keeps what it is given in files of the app's private storage.
 */
public class ApplicationCache {

    private final Context context;

    public ApplicationCache(Context context) {
        this.context = context;
    }

    public void saveObject(String fileName, String content) throws IOException {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8")) {
            writer.write(content);
        }
    }

    /**
     * The stand-in keeps the users with Java serialization, unencrypted.
     */
    public void saveObjectEncryptedJSON(List<UserModel> users) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(GlobalInformations.FILE_MERCHANT, Context.MODE_PRIVATE))) {
            out.writeObject(new ArrayList<>(users));
        }
    }

    /**
     * The users saved last, or null when none were saved.
     */
    @SuppressWarnings("unchecked")
    public List<UserModel> getUsers() {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(GlobalInformations.FILE_MERCHANT))) {
            return (List<UserModel>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public boolean checkIfHasTables() {
        return context.getFileStreamPath(GlobalInformations.FILE_TABLE_AID).exists()
                && context.getFileStreamPath(GlobalInformations.FILE_TABLE_CAPK).exists();
    }
}
