// Stands in for the payment SDK class stone.database.transaction.TransactionDAO.
package stone.database.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import stone.application.enums.CardBrandEnum;
import stone.application.enums.InstalmentTransactionEnum;
import stone.application.enums.TransactionStatusEnum;
import stone.application.enums.TypeOfTransactionEnum;

import static stone.database.transaction.TransactionRepository.*;

/**
 * Keeps transactions in the table of TransactionRepository. Enums are stored as their ordinal, the
 * instalments as their number.
 */
public class TransactionDAO {

    private final TransactionRepository repository;

    public TransactionDAO(Context context) {
        repository = new TransactionRepository(context);
    }

    public void insert(TransactionObject transaction) {
        ContentValues values = new ContentValues();
        values.put(AMOUNT, transaction.amount);
        values.put(REQUEST_ID, transaction.requestId);
        values.put(INITIATOR_TRANSACTION_KEY, transaction.initiatorTransactionKey);
        values.put(RECIPIENT_TRANSACTION_IDENTIFICATION, transaction.recipientTransactionIdentification);
        values.put(AUTHORIZATION_CODE, transaction.authorizationCode);
        values.put(CARD_HOLDER_NAME, transaction.cardHolderName);
        values.put(CARD_HOLDER_NUMBER, transaction.cardHolderNumber);
        values.put(NUMBER_OF_INSTALMENT, transaction.instalmentTransaction.ordinal() + 1);
        values.put(TYPE_OF_TRANSACTION, transaction.typeOfTransaction.ordinal());
        values.put(CARD_BRAND, transaction.cardBrand.ordinal());
        values.put(STATUS_OF_TRANSACTION, transaction.transactionStatus.ordinal());
        repository.getWritableDatabase().insert(TABLE_NAME, null, values);
        repository.close();
    }

    public List<TransactionObject> getAllTransactionsOrderByIdDesc() {
        List<TransactionObject> transactions = new ArrayList<>();
        Cursor cursor = repository.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, TRANSACTION_ID + " DESC");
        while (cursor.moveToNext()) {
            TransactionObject transaction = new TransactionObject();
            transaction.amount = cursor.getString(cursor.getColumnIndexOrThrow(AMOUNT));
            transaction.requestId = cursor.getString(cursor.getColumnIndexOrThrow(REQUEST_ID));
            transaction.initiatorTransactionKey = cursor.getString(cursor.getColumnIndexOrThrow(INITIATOR_TRANSACTION_KEY));
            transaction.recipientTransactionIdentification = cursor.getString(cursor.getColumnIndexOrThrow(RECIPIENT_TRANSACTION_IDENTIFICATION));
            transaction.authorizationCode = cursor.getString(cursor.getColumnIndexOrThrow(AUTHORIZATION_CODE));
            transaction.cardHolderName = cursor.getString(cursor.getColumnIndexOrThrow(CARD_HOLDER_NAME));
            transaction.cardHolderNumber = cursor.getString(cursor.getColumnIndexOrThrow(CARD_HOLDER_NUMBER));
            transaction.instalmentTransaction = InstalmentTransactionEnum.values()[cursor.getInt(cursor.getColumnIndexOrThrow(NUMBER_OF_INSTALMENT)) - 1];
            transaction.typeOfTransaction = TypeOfTransactionEnum.values()[cursor.getInt(cursor.getColumnIndexOrThrow(TYPE_OF_TRANSACTION))];
            transaction.cardBrand = CardBrandEnum.values()[cursor.getInt(cursor.getColumnIndexOrThrow(CARD_BRAND))];
            transaction.transactionStatus = TransactionStatusEnum.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_OF_TRANSACTION))];
            transactions.add(transaction);
        }
        cursor.close();
        repository.close();
        return transactions;
    }
}
