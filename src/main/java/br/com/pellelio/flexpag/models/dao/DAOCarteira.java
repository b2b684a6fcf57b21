/*
 * Stores Carteira records in a local SQLite table, mapping each getter to a column in getValues
 * and back again in getUserFromCursor. Every public operation opens the writable database, runs
 * one statement and closes it, so calls share no open connection. Delete, update and exists match
 * rows on the numero column. The constructor is protected, so instances come from inside this
 * package, such as from DAOFactory.
 */
package br.com.pellelio.flexpag.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.pellelio.api.models.classes.Carteira;

import java.util.ArrayList;
import java.util.List;

public class DAOCarteira extends SQLiteOpenHelper implements DAO<Carteira>{
	private static final String dbName = "carteiraDb";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file and calls
	 * onUpgrade when this one is higher.
	 */
	private static final int VERSION = 9;
	
	public static final String TABLE_NAME = "carteira";
	public static final String TITULAR = "titular";
	public static final String NUMERO = "numero";
	public static final String VALIDADE = "validade";
	public static final String DIGITADO = "digitado";
	public static final String MELHOR_DIA = "melhor_dia";
	public static final String CPF = "cpf";
	/**
	 * Appended to a column name to form a clause such as numero=?, whose value is bound from the
	 * argument array instead of being written into the SQL text.
	 */
	public static final String QUERY = "=?";

	protected DAOCarteira(Context context) {
		super(context, dbName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite does not enforce the VARCHAR lengths, so a validade longer than five characters
		// is still stored; only NOT NULL is checked.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			   TITULAR + " VARCHAR(255) NOT NULL," +
			   NUMERO + " VARCHAR(255) NOT NULL," +
			   VALIDADE + " VARCHAR(5) NOT NULL," +
			   DIGITADO + " VARCHAR(5) NOT NULL," +
			   MELHOR_DIA + " INTEGER DEFAULT 1," +
			   CPF + " VARCHAR(255) NOT NULL" +
			   ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(newVersion > oldVersion){
			oldVersion++;
		}
		
	}
	
	@Override
	public SQLiteDatabase openDatabase(){
		return this.getWritableDatabase();
	}

	@Override
	public boolean insertInto(Carteira obj) {
		boolean b = false;
		SQLiteDatabase db =openDatabase();
		if(db != null){
			ContentValues content = getValues(obj);
			try{
				// insertOrThrow raises SQLException on failure, for example when a null titular
				// breaks NOT NULL, and the finally block closes the database before that exception
				// leaves the method.
				if(db.insertOrThrow(TABLE_NAME, null, content) != -1){
					b = true;
				}
			} finally {
				db.close();
			}
		}
		return b;
	}

	@Override
	public boolean deleteFrom(Carteira obj) {
		boolean b = false;
		SQLiteDatabase db = this.openDatabase();
		if(db != null){
			// Removes every row whose numero equals the object's and returns true if at least one
			// row went, so two cards sharing a number are both deleted.
			if(db.delete(TABLE_NAME, NUMERO.concat(QUERY), new String[]{String.valueOf(obj.getNumero())}) > 0){
				b = true;
			}
			db.close();
		}
		
		return b;
	}

	@Override
	public boolean updateAt(Carteira obj) {
		boolean b = false;
		SQLiteDatabase db = this.openDatabase();
		if(db != null){
			// Returns true only when exactly one row matched: with two rows sharing the numero,
			// both are updated but the method reports false.
			if(db.update(TABLE_NAME, getValues(obj), NUMERO.concat(QUERY), new String[]{String.valueOf(obj.getNumero())}) == 1){
				b = true;
			}
			db.close();
		}
		
		return b;
	}

	@Override
	public boolean existAt(Carteira obj) {
		boolean b = false;
		SQLiteDatabase db = this.openDatabase();
		if(db != null){
			Cursor c = db.query(TABLE_NAME, null, NUMERO.concat(QUERY), new String[]{String.valueOf(obj.getNumero())}, null, null, null);
			// Exactly one match is required, so zero rows and two rows with the same numero both
			// give false.
			if((c != null) && (c.getCount() == 1)){
				b = true;
			}
			c.close();
			db.close();
		}
		
		return b;
	}

	@Override
	public Carteira getFrom(String where, String[] args) {
		SQLiteDatabase db = this.openDatabase();
		Carteira c = null;
		
		if(db != null){
			Cursor cursor = db.query(TABLE_NAME, null, where, args, null, null, null);
			// As in existAt, a where clause that matches two rows yields null rather than either
			// row.
			if((cursor != null) && (cursor.getCount() == 1)){
				cursor.moveToFirst();
				c = getUserFromCursor(cursor);
			}
			cursor.close();
			db.close();
		}
		
		return c;
	}

	@Override
	public List<Carteira> getAllFrom(String table) {
		SQLiteDatabase db = this.openDatabase();
		List<Carteira> carteiras = null;
		
		if(db != null){
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			// An empty table leaves carteiras null rather than an empty list, so callers must
			// check for null.
			if((cursor != null) && (cursor.getCount() > 0)){
				carteiras = new ArrayList<Carteira>(cursor.getCount());
				Carteira c;
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					c = getUserFromCursor(cursor);
					carteiras.add(c);
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
		}
		
		return carteiras;
	}
	
	private Carteira getUserFromCursor(Cursor cursor){
		Carteira c = new Carteira();
		
		String titular, numero, validade, digitado, cpf;
		int melhorDia;
		
		titular = cursor.getString(cursor.getColumnIndex(TITULAR));
		numero = cursor.getString(cursor.getColumnIndex(NUMERO));
		validade = cursor.getString(cursor.getColumnIndex(VALIDADE));
		digitado = cursor.getString(cursor.getColumnIndex(DIGITADO));
		melhorDia = cursor.getInt(cursor.getColumnIndex(MELHOR_DIA));
		cpf = cursor.getString(cursor.getColumnIndex(CPF));
		c.setTitular(titular);
		c.setNumero(numero);
		c.setValidade(validade);
		c.setDigitado(digitado);
		c.setMelhorDia(melhorDia);
		c.setCpf(cpf);
		
		return c;
	}
	
	private ContentValues getValues(Carteira c){
		ContentValues cv = new ContentValues();
		
		String titular, numero, validade, digitado, cpf;
		int melhorDia;
		
		titular = c.getTitular();
		numero = c.getNumero();
		validade = c.getValidade();
		digitado = c.getDigitado();
		melhorDia = c.getMelhorDia();
		cpf = c.getCpf();
		
		cv.put(TITULAR, titular);
		cv.put(NUMERO, numero);
		cv.put(VALIDADE, validade);
		cv.put(DIGITADO, digitado);
		cv.put(MELHOR_DIA, melhorDia);
		cv.put(CPF, cpf);
		
		return cv;
	}

}
