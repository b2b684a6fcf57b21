/*
 * Records completed sales in a local SQLite table, one row per sale. getContentValues flattens a
 * Venda, with its receipt, customer card and documents, into a row. getReceiptFromCursor rebuilds
 * only the description, total, request ID and approval data, so card, installment and document
 * columns are written but not read back. getFrom reads one row, getFromAll a selection and
 * getAllFrom the whole table. Delete, update and existence checks return false without touching
 * the database, and every method that uses the database opens the writable one and closes it
 * before returning.
 */
package br.com.pellelio.flexpag.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.Documento;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.flexpag.utils.UtilCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe responsavel por gerencias o armazenamento local das vendas feitas.
 */
public class DAOVenda extends SQLiteOpenHelper implements DAO<Venda> {

	private static final String TABLE = "receiptTable";

	private static final String ID = "_receiptID";

	private static final String COLUMN3 = "description";

	/**
	 * Holds the sale total as text: it is written with String.valueOf and parsed back with
	 * Double.parseDouble.
	 */
	private static final String COLUMN5 = "unitPrice";
	private static final String COLUMN6 = "flagName";
	private static final String COLUMN7 = "maskaredCard";
	private static final String COLUMN8 = "plots";
	private static final String COLUMN9 = "cpf";
	private static final String COLUMN10 = "fullName";
	/**
	 * Holds the request ID as text; on read it replaces the requestId column's value when it is
	 * all digits.
	 */
	private static final String COLUMN11 = "transactionId";
	private static final String COLUMN12 = "isApproved";
	private static final String COLUMN13 = "authorizationCode";
	private static final String COLUMN14 = "requestId";
	/**
	 * onUpgrade brings older tables to this version: the step to 2 adds isApproved and
	 * authorizationCode, and the step to 3 adds requestId.
	 */
	private static final int VERSION = 3;

	private static final String dbName = "_sucofniBD2_";

	private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE
			+ "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN3
			+ " VARCHAR(30)," + COLUMN5 + " VARCHAR(30)," + COLUMN6
			+ " VARCHAR(30)," + COLUMN7 + " VARCHAR(30)," + COLUMN8
			+ " INTEGER," + COLUMN9 + " VARCHAR(30)," + COLUMN10
			+ " VARCHAR(30)," + COLUMN11 + " VARCHAR(255)," + COLUMN12
			+ " INTEGER NOT NULL," + COLUMN13 + " VARCHAR(255)," + COLUMN14
			+ " INTEGER NOT NULL)";

	protected DAOVenda(Context context) {
		super(context, dbName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			oldVersion++;
			// The switch runs on the version right after the old one, and case 2 falls through
			// into case 3. Upgrading from 1 applies both steps, while upgrading from 2 adds only
			// requestId.
			switch (oldVersion) {
			case 2:
				String updateQuery1 = "ALTER TABLE " + TABLE + " ADD COLUMN "
						+ COLUMN12 + " INTEGER DEFAULT 0";
				String updateQuery2 = "ALTER TABLE " + TABLE + " ADD COLUMN "
						+ COLUMN13 + " VARCHAR(255)";
				db.execSQL(updateQuery1);
				db.execSQL(updateQuery2);
			case 3:
				// SQLite needs a non-null default to add a NOT NULL column
				String updateQuery3 = "ALTER TABLE " + TABLE + " ADD COLUMN "
						+ COLUMN14 + " INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(updateQuery3);
				break;
			}
		}
	}

	@Override
	public SQLiteDatabase openDatabase() {
		return getWritableDatabase();
	}

	@Override
	public boolean insertInto(Venda object) {
		SQLiteDatabase db = openDatabase();
		// insert returns -1 on failure, so any non-negative row ID counts as success.
		boolean success = db.insert(TABLE, null, getContentValues(object)) >= 0;

		db.close();
		return success;
	}

	@Override
	public boolean deleteFrom(Venda object) {
		return false;
	}

	@Override
	public boolean updateAt(Venda object) {
		return false;
	}

	@Override
	public boolean existAt(Venda object) {
		return false;
	}

	/**
	 * Retorna todas as vendas de acordo com a `query`
	 * 
	 * @param query
	 *            a query de seleção de vendas
	 * @param objects
	 *            os argumentos da query
	 * @return uma lista de vendas
	 */
	public List<Venda> getFromAll(String query, String[] objects) {
		List<Venda> receipts = null;
		SQLiteDatabase db = openDatabase();

		if (db != null) {
			Cursor cursor = db.query(TABLE, null, query, objects, null, null,
					null);

			// Stays null, not empty, when the selection matches no rows.
			if (cursor != null && cursor.getCount() > 0) {
				receipts = new ArrayList<Venda>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Venda receipt = getReceiptFromCursor(cursor);
					receipts.add(receipt);
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		db.close();

		return receipts;
	}

	@Override
	public Venda getFrom(String query, String[] objects) {
		SQLiteDatabase db = openDatabase();
		Venda receipt = null;

		if (db != null) {
			Cursor cursor = db.query(TABLE, null, query, objects, null, null,
					null);

			// A selection matching several sales returns null, the same as no match.
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				receipt = getReceiptFromCursor(cursor);
			}
			cursor.close();
			db.close();
		}

		return receipt;
	}

	private Venda getReceiptFromCursor(Cursor cursor) {
		String desc = cursor.getString(cursor.getColumnIndex(COLUMN3));
		String price = cursor.getString(cursor.getColumnIndex(COLUMN5));

		String tId = cursor.getString(cursor.getColumnIndex(COLUMN11));

		int isApproved = cursor.getInt(cursor.getColumnIndex(COLUMN12));

		// Only 1 means approved; any other stored value reads as false.
		boolean aprovado = isApproved == 1;

		String authCode = cursor.getString(cursor.getColumnIndex(COLUMN13));

		long requestID = cursor.getLong(cursor.getColumnIndex(COLUMN14));

		Venda receipt = new Venda();
		receipt.setDescricao(desc);
		receipt.setRequestId(requestID);
		// price must hold a parseable number, as getContentValues writes it.
		receipt.setValorTotal(Double.parseDouble(price));

		// transactionId is written from the same request ID, so new rows give the same value
		// twice. Rows upgraded to version 3 hold the default 0 in requestId, and this restores the
		// ID from the text column; non-numeric text keeps the requestId column's value.
		if (tId != null && !TextUtils.isEmpty(tId)
				&& TextUtils.isDigitsOnly(tId)) {
			receipt.setRequestId(Long.parseLong(tId));
		}

		Comprovante comprovante = new Comprovante();
		comprovante.setAprovado(aprovado);
		comprovante.setCodigoAutorizacao(authCode);

		receipt.setComprovante(comprovante);

		return receipt;
	}

	@Override
	public List<Venda> getAllFrom(String table) {
		// Same as getFromAll without a selection; the table argument is not used.
		List<Venda> receipts = null;
		SQLiteDatabase db = openDatabase();

		if (db != null) {
			Cursor cursor = db.query(TABLE, null, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				receipts = new ArrayList<Venda>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Venda receipt = getReceiptFromCursor(cursor);
					receipts.add(receipt);
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		db.close();

		return receipts;
	}

	private ContentValues getContentValues(Venda receipt) {

		Comprovante comprovante = receipt.getComprovante();

		// The sale must have a customer with a credit card and a document list, since both are
		// dereferenced without checks.
		CartaoCredito cartaoCredito = receipt.getCliente().getCartaoCredito();

		List<Documento> documentos = receipt.getCliente().getDocumentos();

		int isApproved = 0;
		String authCode = null;

		if (comprovante != null) {
			isApproved = comprovante.isAprovado() ? 1 : 0;
			authCode = comprovante.getCodigoAutorizacao();
		}

		String cpf = null;

		// Each pass overwrites cpf, so the number of the last document is kept; an empty list
		// leaves it null.
		for (int i = 0; i < documentos.size(); i++) {
			if (documentos != null) {
				cpf = documentos.get(i).getNumero();
				continue;
			}
		}

		String description = receipt.getDescricao();
		String unitPrice = String.valueOf(receipt.getValorTotal());
		String flagName = UtilCard.getNomeBandeira(cartaoCredito.getBandeira());
		String maskaredCard = UtilCard.getMask(cartaoCredito.getNumero());

		int plots = receipt.getParcelas();
		String fullName = cartaoCredito.getTitular();
		// The request ID is stored twice: as text here and as an integer in requestId below.
		String transactionId = String.valueOf(receipt.getRequestId());

		ContentValues values = new ContentValues();
		values.put(COLUMN3, description);
		values.put(COLUMN5, unitPrice);
		values.put(COLUMN6, flagName);
		values.put(COLUMN7, maskaredCard);
		values.put(COLUMN8, plots);
		values.put(COLUMN9, cpf);
		values.put(COLUMN10, fullName);
		values.put(COLUMN11, transactionId);
		values.put(COLUMN12, isApproved);
		values.put(COLUMN13, authCode);
		values.put(COLUMN14, receipt.getRequestId());

		return values;
	}
}
