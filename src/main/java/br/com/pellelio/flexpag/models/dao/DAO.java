/*
 * Generic CRUD contract over SQLite in which each write returns a success flag, and getFrom takes
 * a where clause whose ? marks bind to args.
 */
package br.com.pellelio.flexpag.models.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public interface DAO<T> {
	public SQLiteDatabase openDatabase();
	
	public boolean insertInto(T obj);
	
	public boolean deleteFrom(T obj);
	
	public boolean updateAt(T obj);
	
	public boolean existAt(T obj);
	
	public T getFrom(String where, String[] args);
	
	public List<T> getAllFrom(String table);
}
