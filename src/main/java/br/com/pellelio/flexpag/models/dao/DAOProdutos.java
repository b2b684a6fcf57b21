/*
 * Keeps products in a single-table SQLite database, converting between Produto objects and rows.
 * getValues builds a row from a Produto, parsing its string ID into the numeric primary key.
 * getUserFromCursor does the reverse, turning that key back into a string. Insert, update, delete
 * and existence checks all match on that key, while getFrom takes a caller-supplied selection.
 * Each method opens the writable database and closes it before returning, and onUpgrade adds to
 * older tables the columns that onCreate builds directly.
 */
package br.com.pellelio.flexpag.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.pellelio.api.models.classes.Produto;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe para gerenciar o banco de dados de produtos
 */
public class DAOProdutos extends SQLiteOpenHelper implements DAO<Produto> {

	/**
	 * Suffix appended to a column name to form a one-parameter selection, e.g. ID + QUERY gives
	 * "_di=?".
	 */
	public static final String QUERY = "=?";
	/**
	 * Primary key column: rows are stored under the Produto's own ID rather than a generated one.
	 */
	public static final String ID = "_di";
	public static final String TABLE_NAME = "produtos";
	public static final String PRODUTO = "produto";
	public static final String DESCRICAO = "descricao";
	public static final String FABRICANTE = "fabricante";
	public static final String CODIGO = "codigo";
	public static final String QUANTIDADE = "quantidade";
	public static final String ESTOQUE_MINIMO = "estoque_minimo";
	public static final String VALOR = "valor";
	public static final String VALIDADE = "validade";
	public static final String UNIDADE = "unidade";
	public static final String VALOR_COMPRA = "valor_compra";
	private static final int VERSION = 8;

	private static final String dbName = "produtosDb";

	protected DAOProdutos(Context context) {
		super(context, dbName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Quantity and minimum stock are stored as text to match Produto's String fields; unit
		// falls back to 'UN' when no value is put.
		String sql = "CREATE TABLE IF NOT EXISTS produtos (" + ID + " INTEGER"
				+ " PRIMARY KEY," + PRODUTO + " VARCHAR(255) NOT NULL,"
				+ DESCRICAO + " VARCHAR(255) NOT NULL," + FABRICANTE
				+ " VARCHAR(255)," + CODIGO + " VARCHAR(255)," + QUANTIDADE
				+ " VARCHAR(255) NOT NULL," + ESTOQUE_MINIMO
				+ " VARCHAR(255) NOT NULL," + VALOR
				+ " DOUBLE PRECISION NOT NULL," + UNIDADE
				+ " VARCHAR(5) DEFAULT 'UN'," + VALIDADE
				+ " VARCHAR(15)"
				+ "," + VALOR_COMPRA
				+ " DOUBLE PRECISION NOT NULL)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			// Every old version from 0 to 7 increments into one of these cases, and each runs the
			// same three ALTER statements, e.g. going from 7 to 8. valor_compra is added without
			// the NOT NULL that onCreate gives it, because SQLite will not add a NOT NULL column
			// without a default.
			switch (++oldVersion) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
						+ UNIDADE + " VARCHAR(5) DEFAULT 'UN'");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
						+ VALIDADE + " VARCHAR(15)");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
						+ VALOR_COMPRA + " DOUBLE PRECISION");
				break;
			}
		}
	}

	@Override
	public SQLiteDatabase openDatabase() {
		return getWritableDatabase();
	}

	@Override
	public boolean insertInto(Produto object) {
		boolean insertSuccess = false;
		SQLiteDatabase db = openDatabase();

		if (db != null) {
			ContentValues content = getValues(object);
			try {
				// insertOrThrow raises an SQLException on failure, such as a duplicate _di,
				// instead of returning -1. The finally block still closes the database, and the
				// exception reaches the caller.
				insertSuccess = db.insertOrThrow(TABLE_NAME, null, content) != -1;
			} finally {
				db.close();
			}
		}

		return insertSuccess;
	}

	@Override
	public boolean deleteFrom(Produto object) {
		boolean deleteSuccess = false;
		SQLiteDatabase db = openDatabase();

		if (db != null) {
			// True when at least one row with the product's ID was removed.
			deleteSuccess = db.delete(TABLE_NAME, ID + QUERY,
					new String[] { String.valueOf(object.getId()) }) > 0;
			db.close();
		}

		return deleteSuccess;
	}

	@Override
	public boolean updateAt(Produto object) {
		boolean updateSuccess = false;
		SQLiteDatabase db = openDatabase();

		if (db != null) {
			updateSuccess = db.update(TABLE_NAME, getValues(object),
					ID + QUERY, new String[] { String.valueOf(object.getId()) }) == 1;
			db.close();
		}

		return updateSuccess;
	}

	@Override
	public boolean existAt(Produto object) {
		boolean result = false;
		SQLiteDatabase db = openDatabase();

		if (db != null) {
			Cursor cursor = db.query(TABLE_NAME, null, ID + QUERY,
					new String[] { String.valueOf(object.getId()) }, null,
					null, null);

			// No matching rows or several matching rows both give false.
			if (cursor != null && cursor.getCount() == 1) {
				result = true;
			}
			cursor.close();
			db.close();
		}
		return result;
	}

	@Override
	public Produto getFrom(String where, String[] whereArgs) {
		SQLiteDatabase db = openDatabase();
		Produto product = null;

		if (db != null) {
			Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null,
					null, null);
			// A selection matching several rows returns null, just as no match does.
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				product = getUserFromCursor(cursor);
			}
			cursor.close();
			db.close();
		}

		return product;
	}

	@Override
	public List<Produto> getAllFrom(String table) {
		SQLiteDatabase db = openDatabase();
		// Remains null when the table has no rows; the table argument is ignored.
		List<Produto> products = null;

		if (db != null) {
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
					null);
			if (cursor != null && cursor.getCount() > 0) {
				products = new ArrayList<Produto>(cursor.getCount());
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					products.add(getUserFromCursor(cursor));
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
		}

		return products;
	}

	private Produto getUserFromCursor(Cursor cursor) {
		Produto produto = new Produto();

		// The numeric key is read as a long and turned back into the string form Produto uses.
		String id = String.valueOf(cursor
				.getLong(cursor.getColumnIndex(ID)));
		String nome = cursor
				.getString(cursor.getColumnIndex(PRODUTO));
		String descricao = cursor.getString(cursor
				.getColumnIndex(DESCRICAO));
		String fabricante = cursor.getString(cursor
				.getColumnIndex(FABRICANTE));
		String codigo = cursor
				.getString(cursor.getColumnIndex(CODIGO));
		String quantidade = cursor.getString(cursor
				.getColumnIndex(QUANTIDADE));
		String estoque_minimo = cursor.getString(cursor
				.getColumnIndex(ESTOQUE_MINIMO));
		String validade = cursor.getString(cursor
				.getColumnIndex(VALIDADE));
		String unidade = cursor.getString(cursor
				.getColumnIndex(UNIDADE));
		double valor = cursor.getDouble(cursor
				.getColumnIndex(VALOR));
		double valorCompra = cursor.getDouble(cursor
				.getColumnIndex(VALOR_COMPRA));

		produto.setId(id);
		produto.setProduto(nome);
		produto.setDescricao(descricao);
		produto.setFabricante(fabricante);
		produto.setCodigo(codigo);
		produto.setQuantidade(quantidade);
		produto.setEstoqueMinimo(estoque_minimo);
		produto.setValor(valor);
		produto.setValidade(validade);
		produto.setUnidade(unidade);
		produto.setValorCompra(valorCompra);

		return produto;
	}

	private ContentValues getValues(Produto user) {
		ContentValues cv = new ContentValues();

		String id = user.getId();
		String produto = user.getProduto();
		String descricao = user.getDescricao();
		String fabricante = user.getFabricante();
		String codigo = user.getCodigo();
		String quantidade = user.getQuantidade();
		String estoque_minimo = user.getEstoqueMinimo();
		String validade = user.getValidade();
		String unidade = user.getUnidade();
		double valor = user.getValor();
		double valorCompra = user.getValorCompra();

		// The ID string must be numeric: a null or non-numeric ID makes Long.parseLong throw
		// NumberFormatException, so insertInto and updateAt fail before reaching the database.
		cv.put(ID, Long.parseLong(id));
		cv.put(PRODUTO, produto);
		cv.put(DESCRICAO, descricao);
		cv.put(FABRICANTE, fabricante);
		cv.put(CODIGO, codigo);
		cv.put(QUANTIDADE, quantidade);
		cv.put(ESTOQUE_MINIMO, estoque_minimo);
		cv.put(VALIDADE, validade);
		cv.put(UNIDADE, unidade);
		cv.put(VALOR, valor);
		cv.put(VALOR_COMPRA, valorCompra);

		return cv;
	}

}
