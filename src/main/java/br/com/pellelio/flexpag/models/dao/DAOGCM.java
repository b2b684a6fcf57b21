/*
 * Persists GCMMessage objects in their own SQLite database, one row per message, with the date
 * kept as text in dd/MM/yyyy HH:mm form. getContent turns a message into column values for
 * insertInto, and getFromCursor rebuilds messages for getFrom and getAllFrom. insertInto checks
 * existAt first and skips messages whose id is already stored; updateAt changes nothing and
 * returns false.
 */
package br.com.pellelio.flexpag.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.pellelio.api.models.classes.GCMMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DAOGCM extends SQLiteOpenHelper implements DAO<GCMMessage> {

    private static final String DBNAME = "dbGCM";
    private static final String TABLE_NAME = "table_gcm";
    public static final String QUERY = "=?";
    private static final String ID = "_id";
    private static final String TITULO = "titulo";
    private static final String MENSAGEM = "mensagem";
    private static final String DATA = "data";
    private static final String QUEM = "quem";
    /**
     * Must equal the highest case in onUpgrade.
     */
    private static final int VERSION = 2;

    protected DAOGCM(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + TABLE_NAME + " (");
        // getContent never supplies an id, so SQLite assigns a new one on each insert.
        builder.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append(TITULO + " VARCHAR(255) NOT NULL,");
        builder.append(MENSAGEM + " VARCHAR(255) NOT NULL,");
        builder.append(DATA + " VARCHAR(255) NOT NULL,");
        builder.append(QUEM + " VARCHAR(255) NOT NULL");
        builder.append(");");

        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Uses the same fall-through scheme as the user table; moving from 1 to 2 adds QUEM.
            // SQLite needs a default when adding a NOT NULL column, and existing rows take 'Equipe
            // FLEXPAG'.
            int version = oldVersion + 1;
            switch (version) {
                case 2: {
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + QUEM + " VARCHAR(255) NOT NULL DEFAULT 'Equipe FLEXPAG';");
                }
            }
        }
    }

    @Override
    public SQLiteDatabase openDatabase() {
        return getWritableDatabase();
    }

    @Override
    public boolean insertInto(GCMMessage object) {
        boolean operation = false;
        SQLiteDatabase db = openDatabase();
        // A message whose id is already stored is not inserted, and the method returns false.
        // existAt does not close the database, so this method closes it once at the end.
        if (!existAt(object)) {
            db = openDatabase();
            long id = db.insert(TABLE_NAME, null, getContent(object));
            if (id > 0) operation = true;
        }
        db.close();
        return operation;
    }

    @Override
    public boolean deleteFrom(GCMMessage object) {
        boolean operation;
        SQLiteDatabase db = openDatabase();
        int id = db.delete(TABLE_NAME, ID + QUERY, new String[]{String.valueOf(object.getId())});
        if (id > 0) operation = true;
        else operation = false;
        db.close();
        return operation;
    }

    /**
     * Removes every row; returns false when the table was already empty.
     */
    public boolean deleteAll() {
        boolean operation;
        SQLiteDatabase db = openDatabase();
        int id = db.delete(TABLE_NAME, null, null);
        if (id > 0) operation = true;
        else operation = false;
        db.close();
        return operation;
    }

    @Override
    public boolean updateAt(GCMMessage object) {
        // Always false; stored messages are never changed here.
        return false;
    }

    @Override
    public boolean existAt(GCMMessage object) {
        boolean exist = false;
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            Cursor cursor = db.query(TABLE_NAME, null, ID + QUERY, new String[]{String.valueOf(object.getId())}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                exist = true;
            } else exist = false;
            cursor.close();
        }
        return exist;
    }

    @Override
    public GCMMessage getFrom(String where, String[] whereArgs) {

        SQLiteDatabase db = openDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);

        GCMMessage message = null;

        // When several rows match, only the first is returned; null when none match.
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            message = getFromCursor(cursor);

        }

        if (cursor != null) cursor.close();

        db.close();

        return message;
    }

    @Override
    public List<GCMMessage> getAllFrom(String table) {

        SQLiteDatabase db = openDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        List<GCMMessage> all = null;

        // Null, not an empty list, when the table has no rows.
        if (cursor != null && cursor.getCount() > 0) {

            all = new ArrayList<GCMMessage>();

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                GCMMessage message = getFromCursor(cursor);

                all.add(message);

                cursor.moveToNext();

            }

        }

        if (cursor != null) cursor.close();

        db.close();

        return all;
    }

    private GCMMessage getFromCursor(Cursor cursor) {

        long id = cursor.getLong(cursor.getColumnIndex(ID));
        String titulo = cursor.getString(cursor.getColumnIndex(TITULO));
        String mensagem = cursor.getString(cursor.getColumnIndex(MENSAGEM));
        String dataHora = cursor.getString(cursor.getColumnIndex(DATA));
        String quem = cursor.getString(cursor.getColumnIndex(QUEM));

        // Parses with the same pattern getContent writes; text that does not fit it gives a null
        // date instead of an exception.
        Calendar data = Calendar.getInstance();
        try {
            data.setTime(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(dataHora));
        } catch (ParseException e) {
            e.printStackTrace();
            data = null;
        }

        GCMMessage gcmMessage = new GCMMessage();

        gcmMessage.setId(id);
        gcmMessage.setTitulo(titulo);
        gcmMessage.setMensagem(mensagem);
        gcmMessage.setData(data);
        gcmMessage.setQuem(quem);

        return gcmMessage;
    }

    private ContentValues getContent(GCMMessage object) {

        Calendar data = object.getData();
        // The message's date must be non-null; only minute precision is kept, so seconds are lost
        // on the round trip.
        String dataHora = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(data.getTime());

        ContentValues content = new ContentValues();
        content.put(TITULO, object.getTitulo());
        content.put(MENSAGEM, object.getMensagem());
        content.put(DATA, dataHora);
        content.put(QUEM, object.getQuem());

        return content;
    }
}
