/*
 * Keeps a list of description strings in their own SQLite table, each row holding an autoincrement
 * _id and the text. insertInto consults existAt first, so a text that is already present is not
 * added again. The column itself has no UNIQUE constraint, so this check is what prevents repeats.
 * Lookups and deletes compare the whole text for equality.
 */
package br.com.pellelio.flexpag.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DAODescricao extends SQLiteOpenHelper implements DAO<String>{

	private static final String DBNAME = "dbDescricao";
	private static final String TABLE_NAME = "table_descricoes";
	private static final String ID = "_id";
	private static final String DESC = "descricao";
	private static final int VERSION = 1;
	
	protected DAODescricao(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
				"CREATE TABLE " + TABLE_NAME + " (" +
				ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DESC + " VARCHAR(255) NOT NULL" +
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(newVersion > oldVersion){
			oldVersion ++;
		}
		
	}

	@Override
	public SQLiteDatabase openDatabase() {
		return getWritableDatabase();
	}

	@Override
	public boolean insertInto(String obj) {
		boolean b = false;
		SQLiteDatabase db = openDatabase();
		
		// When the text already exists, nothing is inserted and b stays false.
		if(!existAt(obj)){
			long l = db.insert(TABLE_NAME, null, getContent(obj));
			// insert returns -1 on failure, and AUTOINCREMENT ids start at 1, so any positive row
			// id means the row was added.
			if(l > 0){
				b = true;
			}else{
				b = false;
			}
		}
		
		db.close();
		
		return b;
	}

	@Override
	public boolean deleteFrom(String obj) {
		boolean b = false;
		SQLiteDatabase db = openDatabase();
		
		// Every row with exactly that text is removed, and the result is true if there was at
		// least one.
		if(db.delete(TABLE_NAME, DESC.concat("=?"), new String[]{obj}) > 0){
			b = true;
		}else{
			b = false;
		}
		
		db.close();
		
		return b;
	}
	
	public boolean deleteAll() {
		boolean b = false;
		SQLiteDatabase db = openDatabase();
	
		// A null where clause deletes all rows; on an already empty table the count is 0, so this
		// returns false.
		if(db.delete(TABLE_NAME, null, null) > 0){
			b = true;
		}else{
			b = false;
		}
		
		db.close();
		
		return b;
	}

	@Override
	public boolean updateAt(String obj) {
		// Always reports false without touching the database.
		return false;
	}

	@Override
	public boolean existAt(String obj) {
		boolean b = false;
		
		SQLiteDatabase db = openDatabase();
		
		Cursor cursor = db.query(TABLE_NAME, null, DESC.concat("=?"), new String[]{obj}, null, null, null);
		if((cursor != null) && (cursor.getCount() > 0)){
			b = true;
		}
		if(cursor != null){
			cursor.close();
		}
		
		return b;
	}

	@Override
	public String getFrom(String where, String[] args) {
		String ret = null;
		SQLiteDatabase db = openDatabase();
		
		Cursor cursor = db.query(TABLE_NAME, null, where, args, null, null, null);
		// Unlike the carteira DAO, more than one match is accepted, and the first row's text is
		// returned.
		if((cursor != null) && (cursor.getCount() > 0)){
			cursor.moveToFirst();
			ret = getFromCursor(cursor);
		}
		if(cursor != null){
			cursor.close();
		}
		db.close();
		
		return ret;
	}

	@Override
	public List<String> getAllFrom(String table) {
		List<String> list = null;
		SQLiteDatabase db = openDatabase();
		
		// With no ORDER BY, SQLite does not promise that rows come back in insertion order, and an
		// empty table yields null rather than an empty list.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		if((cursor != null) && (cursor.getCount() > 0)){
			list = new ArrayList<String>();
			
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				String s = getFromCursor(cursor);
				list.add(s);
				cursor.moveToNext();
			}
		}
		if(cursor != null){
			cursor.close();
		}
		db.close();
		
		return list;
	}
	
	private String getFromCursor(Cursor cursor){
		String s = cursor.getString(cursor.getColumnIndex(DESC));
		return s;
	}
	
	private ContentValues getContent(String str){
		ContentValues cv = new ContentValues();
		
		cv.put(DESC, str);
		
		return cv;
	}

}
