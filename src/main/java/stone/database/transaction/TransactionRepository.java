/*
 * Creates and owns the local SQLite database that holds card transaction records in one table. The
 * public column-name constants let other code build queries and content values against the same
 * names that CREATE_TABLE uses. SQLiteOpenHelper calls onCreate when the database file is first
 * opened and onUpgrade when BASE_VERSION is higher than the stored version. An upgrade drops the
 * table and recreates it empty, so it keeps no existing rows.
 */
package stone.database.transaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TransactionRepository extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * database, which wipes every stored transaction.
     */
    private static final int BASE_VERSION = 1;

    public static final String TABLE_NAME = "transaction_base";
    public static final String TRANSACTION_ID = "id";
    public static final String AMOUNT = "amount";
    public static final String STATUS_OF_TRANSACTION = "status";
    public static final String REQUEST_ID = "request_id";

    public static final String ACTION_CODE = "action_code";

    public static final String CARD_HOLDER_NUMBER = "holder_number";
    public static final String CARD_HOLDER_NAME = "holder_name";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String AID = "aid";
    public static final String ARCQ = "arcq";
    public static final String PINPAD_USED = "pinpad_used";
    public static final String AUTHORIZATION_CODE = "authorization_code";
    public static final String ICC_RELATED_DATA = "icc_related_data";
    public static final String EMAIL_CLIENT = "email_client";
    public static final String TIME_TO_PASS_TRANSACTION = "time_to_pass";
    public static final String INITIATOR_TRANSACTION_KEY = "itk";
    public static final String RECIPIENT_TRANSACTION_IDENTIFICATION = "atk";
    public static final String TRANSACTION_REFERENCE = "transaction_reference";
    public static final String SALE_KEY = "sale_key";
    public static final String CARD_BRAND = "card_brand";

    public static final String NUMBER_OF_INSTALMENT = "number_of_instalment";

    public static final String INSTALMENT_TYPE = "instalment_type";

    public static final String TYPE_OF_TRANSACTION = "type_of_transaction";
    /**
     * Column names are wrapped in single quotes, which SQLite accepts as identifiers here. Only id
     * is a key, and it autoincrements, so rows are never matched by request_id or any other field
     * unless queries do so. Card brand, instalment count, status, instalment type and transaction
     * type are INTEGER, and every other field is TEXT. IF NOT EXISTS lets the statement run again
     * without error when the table is already there.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "' ( " +
            "'" + TRANSACTION_ID + "' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
            " '" + AMOUNT + "' TEXT, " +
            "'" + REQUEST_ID + "' TEXT, " +
            "'" + EMAIL_CLIENT + "' TEXT, " +
            "'" + TIME_TO_PASS_TRANSACTION + "' TEXT, " +
            "'" + INITIATOR_TRANSACTION_KEY + "' TEXT, " +
            "'" + RECIPIENT_TRANSACTION_IDENTIFICATION + "' TEXT, " +

            "'" + CARD_HOLDER_NUMBER + "' TEXT, " +
            "'" + CARD_HOLDER_NAME + "' TEXT, " +
            "'" + ACTION_CODE + "' TEXT, " +
            "'" + DATE + "' TEXT, " +
            "'" + TIME + "' TEXT, " +
            "'" + AID + "' TEXT, " +
            "'" + ARCQ + "' TEXT, " +
            "'" + PINPAD_USED + "' TEXT, " +
            "'" + AUTHORIZATION_CODE + "' TEXT, " +
            "'" + ICC_RELATED_DATA + "' TEXT, " +
            "'" + TRANSACTION_REFERENCE + "' TEXT, " +
            "'" + SALE_KEY + "' TEXT, " +
            "'" + CARD_BRAND + "' INTEGER, " +
            "'" + NUMBER_OF_INSTALMENT + "' INTEGER, " +
            "'" + STATUS_OF_TRANSACTION + "' INTEGER, " +
            "'" + INSTALMENT_TYPE + "' INTEGER, " +
            "'" + TYPE_OF_TRANSACTION + "' INTEGER" +
            ");";

    public TransactionRepository(Context context) {
        // The database file is named after the table. The schema version is BASE_VERSION, and
        // onUpgrade runs only when this number is raised above the version stored on the device.
        super(context, TABLE_NAME, null, BASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs once per database file, the first time it is opened. Later schema changes
        // reach existing installs only through onUpgrade.
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped with no data migration, so every row is lost whatever the old and
        // new versions are. Recreating it through onCreate keeps a single schema definition.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
