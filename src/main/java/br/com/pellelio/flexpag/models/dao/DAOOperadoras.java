/*
 * Stores carriers in a local SQLite database with two tables. One table holds a row per carrier
 * with its ID and type ordinal. The other holds amounts keyed by carrier ID and DDD. insertInto
 * and updateAt write the carrier row and then call saveValores on the same open connection, which
 * replaces that carrier's amounts for its DDD. Reads rebuild Operadora objects through
 * getOperadoraFromCursor without amounts, which come only from a separate getValores call. Each
 * public method that touches the database opens the writable one and closes it before returning.
 */
package br.com.pellelio.flexpag.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.pellelio.api.models.classes.Operadora;
import br.com.pellelio.api.models.classes.OperadoraEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe responsavel pelo controle das operadoras
 */
public class DAOOperadoras extends SQLiteOpenHelper implements DAO<Operadora> {

	private static final String TABLE = "operadorasTable";
	private static final String ID = "_id";
	private static final String TABLE_VALORES = "operadorasValoresTable";
	private static final String ID_VALORES = "_id_valores";
	/**
	 * Column shared by both tables: it links amounts to their carrier and is the key updateAt and
	 * existAt match on, rather than the autoincrement _id.
	 */
	private static final String OPERADORA_ID = "operadoraID";
	private static final String OPERADORA_ENUM = "operadoraEnum";
	private static final String VALOR = "valor";
	private static final String DDD = "ddd";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	private static final int VERSION = 4;

	private static final String dbName = "dbOperadoras";

	private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE
			+ "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + OPERADORA_ID
			+ " INTEGER NOT NULL," + OPERADORA_ENUM + " INTEGER NOT NULL);";

	private static final String SQL_CREATE_TABLE_VALORES = "CREATE TABLE "
			+ TABLE_VALORES + "(" + ID_VALORES
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + OPERADORA_ID
			+ " INTEGER NOT NULL," + VALOR + " INTEGER NOT NULL," + DDD
			+ " VARCHAR(2) NOT NULL);";

	protected DAOOperadoras(Context context) {
		super(context, dbName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
		db.execSQL(SQL_CREATE_TABLE_VALORES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any upgrade, whatever the old version, creates the amounts table and leaves the carrier
		// table as it is; the increment of oldVersion does not change what runs.
		if (newVersion > oldVersion) {
			oldVersion++;

			db.execSQL(SQL_CREATE_TABLE_VALORES);
		}
	}

	@Override
	public SQLiteDatabase openDatabase() {
		return getWritableDatabase();
	}

	@Override
	public boolean insertInto(Operadora object) {
		SQLiteDatabase db = openDatabase();
		// Success reflects only the carrier row, since insert returns -1 on failure; the amounts
		// written next do not affect the result.
		boolean success = db.insert(TABLE, null, getContentValues(object)) >= 0;

		saveValores(db, object);

		db.close();

		return success;
	}

	/**
	 * salva os valores da operadora
	 */
	private void saveValores(SQLiteDatabase db, Operadora object) {
		List<Double> valores = object.getValores();
		// A null or empty list leaves stored amounts untouched. Otherwise the old rows for this
		// carrier and DDD are deleted first, so the new list replaces them instead of piling up;
		// for example, stored 10 and 20 followed by saving 15 leaves only 15.
		if (valores != null && valores.size() > 0) {
			db.delete(TABLE_VALORES, OPERADORA_ID.concat("=? AND ").concat(DDD)
					.concat("=?"), new String[] {
					String.valueOf(object.getId()), object.getDDD() });
			for (Double valor : valores) {
				ContentValues values = new ContentValues();
				values.put(OPERADORA_ID, object.getId());
				values.put(VALOR, valor);
				values.put(DDD, object.getDDD());
				db.insert(TABLE_VALORES, null, values);
			}
		}
	}

	@Override
	public boolean deleteFrom(Operadora object) {
		return false;
	}

	@Override
	public boolean updateAt(Operadora object) {
		SQLiteDatabase db = openDatabase();
		boolean result = false;
		ContentValues values = getContentValues(object);

		// Matches on operadoraID, so every row with that carrier ID is overwritten; true when at
		// least one row changed.
		result = db.update(TABLE, values, OPERADORA_ID.concat("=?"),
				new String[] { String.valueOf(object.getId()) }) > 0;

		saveValores(db, object);

		db.close();
		return result;
	}

	@Override
	public boolean existAt(Operadora object) {
		boolean result = false;
		SQLiteDatabase db = openDatabase();

		if (db != null) {
			Cursor cursor = db.query(TABLE, null, OPERADORA_ID + "=?",
					new String[] { String.valueOf(object.getId()) }, null,
					null, null);

			// Exactly one matching row counts as existing; no rows or duplicate rows both give
			// false.
			if (cursor != null && cursor.getCount() == 1) {
				result = true;
			}
			cursor.close();
			db.close();
		}
		return result;
	}

	/**
	 * Retorna uma lista de valores que uma operadora possui
	 */
	public List<Double> getValores(Operadora object) {
		SQLiteDatabase db = openDatabase();

		String selection = OPERADORA_ID.concat("=? AND ").concat(DDD)
				.concat("=?");

		Cursor cursorValores = db.query(TABLE_VALORES, null, selection,
				new String[] { String.valueOf(object.getId()), object.getDDD() },
				null, null, null);
		// getValoresFromCursor closes the cursor and returns null, not an empty list, when nothing
		// matches.
		List<Double> valores = getValoresFromCursor(cursorValores);
		db.close();

		return valores;
	}

	@Override
	public Operadora getFrom(String where, String[] whereArgs) {
		SQLiteDatabase db = openDatabase();
		Operadora operadora = null;

		if (db != null) {
			Cursor cursor = db
					.query(TABLE, null, where, whereArgs, null, null, null);

			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				operadora = getOperadoraFromCursor(cursor);
			}

			cursor.close();
			db.close();
		}

		return operadora;
	}

	private Operadora getOperadoraFromCursor(Cursor cursor) {
		int operadoraID = cursor.getInt(cursor.getColumnIndex(OPERADORA_ID));
		int operadoraEnum_int = cursor.getInt(cursor
				.getColumnIndex(OPERADORA_ENUM));

		OperadoraEnum operadoraEnum = null;
		// Integers map to constants by fixed position, while getContentValues writes ordinal(), so
		// the two agree only while the enum declares its constants in this order. Example: a
		// stored 3 becomes TIM, and a value outside 0 to 5 leaves operadoraEnum null.
		switch (operadoraEnum_int) {
		case 0:
			operadoraEnum = OperadoraEnum.VIVO;
			break;
		case 1:
			operadoraEnum = OperadoraEnum.CLARO;
			break;
		case 2:
			operadoraEnum = OperadoraEnum.OI;
			break;
		case 3:
			operadoraEnum = OperadoraEnum.TIM;
			break;
		case 4:
			operadoraEnum = OperadoraEnum.NEXTEL;
			break;
		case 5:
			operadoraEnum = OperadoraEnum.BRASIL_TELECOM;
			break;
		}

		Operadora operadora = null;

		// An unrecognised type yields null instead of a carrier without a type; getAllFrom drops
		// such rows.
		if (operadoraEnum != null) {
			operadora = new Operadora();
			operadora.setId(operadoraID);
			operadora.setOperadoraTipo(operadoraEnum);
		}

		return operadora;
	}

	@Override
	public List<Operadora> getAllFrom(String table) {
		// Stays null when the table is empty; the table argument is not used.
		List<Operadora> operadoras = null;
		SQLiteDatabase db = openDatabase();

		if (db != null) {
			Cursor cursor = db.query(TABLE, null, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				operadoras = new ArrayList<Operadora>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Operadora operadora = getOperadoraFromCursor(cursor);
					if (operadora != null) {
						operadoras.add(operadora);
					}
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		db.close();
		return operadoras;
	}

	private List<Double> getValoresFromCursor(Cursor cursor) {
		List<Double> valores = null;

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (valores == null) {
				valores = new ArrayList<Double>();
			}
			Double valor = cursor.getDouble(cursor.getColumnIndex(VALOR));
			valores.add(valor);
			cursor.moveToNext();
		}

		cursor.close();
		return valores;
	}

	private ContentValues getContentValues(Operadora operadora) {
		int operadoraID = operadora.getId();
		// Requires a non-null type; this ordinal is the integer getOperadoraFromCursor decodes.
		int operadoraEnum = operadora.getOperadoraTipo().ordinal();

		ContentValues values = new ContentValues();
		values.put(OPERADORA_ID, operadoraID);
		values.put(OPERADORA_ENUM, operadoraEnum);

		return values;
	}

}
