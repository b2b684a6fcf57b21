/*
 * Stores one card reader configuration profile in SQLite and reads it back. The caller passes a
 * StructConfigParameters to setProfile; insertResultIntoDB then writes its 23 values to the
 * columns in COLUMNS, replacing any earlier row in one transaction. getResultFromDB reads the
 * newest row back in the same column order into a PerfilIDTech, wrapped as a PerfilPlataforma.
 * Both methods open the database lazily through initializeDB, and closeDB releases it.
 */
package br.com.pellelio.flexpag.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import IDTech.MSR.XMLManager.StructConfigParameters;

import br.com.pellelio.api.models.classes.PerfilIDTech;
import br.com.pellelio.flexpag.models.classes.readers.PerfilPlataforma;

/**
 * SQLite store for the card reader profile found by the AutoConfig. Only the latest profile is
 * kept, as one row with the PerfilIDTech fields.
 */
public class ProfileDatabase extends SQLiteOpenHelper {

	private static final String DBNAME = "dbProfile";
	private static final String TABLE_NAME = "table_profile";
	/**
	 * onUpgrade does nothing, so raising VERSION leaves the existing table as it is.
	 */
	private static final int VERSION = 1;

	/**
	 * Order matters: the values array in insertResultIntoDB and the cursor indices in
	 * getResultFromDB follow this array position by position, so adding or moving a column means
	 * changing all three.
	 */
	private static final String[] COLUMNS = { "high2", "low2", "high1", "low1", "baudRate", "deviceApmBase",
			"directionOutputWave", "forceHeadsetPlug", "frequencyInput", "frequencyOutput", "highThreshold",
			"lowThreshold", "recordBufferSize", "recordReadBufferSize", "waveDirection", "max", "min",
			"powerUpLastBeforeCmd", "powerUpWhenSwipe", "preAmbleFactor", "shuttleChannel",
			"useVoiceRecognition", "volumeLevelAdjust" };

	private SQLiteDatabase mDatabase;
	private StructConfigParameters mProfile;

	public ProfileDatabase(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : COLUMNS) {
			// Only deviceApmBase is REAL, which matches the getDouble(5) read; every other column
			// is INTEGER.
			builder.append(", ").append(column).append(column.equals("deviceApmBase") ? " REAL" : " INTEGER");
		}
		builder.append(");");

		db.execSQL(builder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Abre o banco, se ainda nao estiver aberto
	 */
	public void initializeDB() {
		// Opens on first use and reopens after closeDB or any other close.
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = getWritableDatabase();
		}
	}

	public void closeDB() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		// Reset even when the database was already closed, so the next initializeDB always opens a
		// new handle.
		mDatabase = null;
	}

	/**
	 * Define o perfil que insertResultIntoDB() vai gravar
	 */
	public void setProfile(StructConfigParameters profile) {
		mProfile = profile;
	}

	/**
	 * Grava o perfil definido em setProfile() no lugar do anterior. Sem perfil, nada muda.
	 */
	public void insertResultIntoDB() {
		if (mProfile == null) {
			return;
		}
		initializeDB();

		StructConfigParameters p = mProfile;
		Object[] values = { p.get__High(), p.get__Low(), p.get_High(), p.get_Low(), p.getBaudRate(),
				p.getdevice_Apm_Base(), p.getDirectionOutputWave(), p.getForceHeadsetPlug(), p.getFrequenceInput(),
				p.getFrequenceOutput(), p.gethighThreshold(), p.getlowThreshold(), p.getRecordBufferSize(),
				p.getRecordReadBufferSize(), p.getWaveDirection(), p.getMax(), p.getMin(),
				p.getPowerupLastBeforeCMD(), p.getPowerupWhenSwipe(), p.getPreAmbleFactor(), p.getShuttleChannel(),
				p.getUseVoiceRecognition(), p.getVolumeLevelAdjust() };

		ContentValues content = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			// Double values are stored as REAL and every other Number as a long. A value that is
			// not a Number would throw ClassCastException.
			if (values[i] instanceof Double) {
				content.put(COLUMNS[i], (Double) values[i]);
			} else {
				content.put(COLUMNS[i], ((Number) values[i]).longValue());
			}
		}

		mDatabase.beginTransaction();
		try {
			// Delete and insert share one transaction. An exception before
			// setTransactionSuccessful rolls the delete back, so the old profile is kept.
			mDatabase.delete(TABLE_NAME, null, null);
			mDatabase.insert(TABLE_NAME, null, content);
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}
	}

	/**
	 * The stored profile, or null when the AutoConfig never stored one.
	 */
	public StructConfigParameters getResultFromDB() {
		initializeDB();

		PerfilIDTech perfil = null;
		// Newest row first, limited to one. This still works if more than one row exists.
		Cursor c = mDatabase.query(TABLE_NAME, COLUMNS, null, null, null, null, "_id DESC", "1");
		if (c != null) {
			if (c.moveToFirst()) {
				perfil = new PerfilIDTech(c.getShort(0), c.getShort(1), c.getShort(2), c.getShort(3), c.getInt(4),
						c.getDouble(5), c.getShort(6), c.getShort(7), c.getInt(8), c.getInt(9), c.getShort(10),
						c.getShort(11), c.getInt(12), c.getInt(13), c.getInt(14), c.getShort(15), c.getShort(16),
						c.getShort(17), c.getShort(18), c.getShort(19), (byte) c.getShort(20), c.getShort(21),
						c.getShort(22));
			}
			c.close();
		}

		// An empty table gives null, which callers can treat as "no profile".
		return perfil != null ? new PerfilPlataforma(perfil) : null;
	}
}
