// Stands in for the payment SDK class stone.database.pinpad.PinpadDAO.
package stone.database.pinpad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import stone.utils.PinpadObject;

/**
 * Keeps the connected pinpads in the app's SQLite, one row per MAC address.
 */
public class PinpadDAO extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "pinpad";

    public PinpadDAO(Context context) {
        super(context, TABLE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, mac_address TEXT UNIQUE, "
                + "print_support INTEGER, time_to_connect TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(PinpadObject pinpadObject) {
        ContentValues values = new ContentValues();
        values.put("name", pinpadObject.getName());
        values.put("mac_address", pinpadObject.getMacAddress());
        values.put("print_support", pinpadObject.isPrintSupport());
        values.put("time_to_connect", pinpadObject.getTimeToConnect());
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<PinpadObject> getAllPinpads() {
        List<PinpadObject> pinpads = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{"id", "name", "mac_address", "print_support", "time_to_connect"},
                null, null, null, null, "id");
        while (cursor.moveToNext()) {
            PinpadObject pinpadObject = new PinpadObject(cursor.getString(1), cursor.getString(2), cursor.getInt(3) != 0);
            pinpadObject.setId(cursor.getInt(0));
            pinpadObject.setTimeToConnect(cursor.getString(4));
            pinpads.add(pinpadObject);
        }
        cursor.close();
        return pinpads;
    }
}
