// Stands in for the payment SDK class stone.providers.TransactionProvider.
package stone.providers;

import android.content.Context;

import java.util.Random;
import java.util.UUID;

import stone.application.enums.TransactionStatusEnum;
import stone.cache.ApplicationCache;
import stone.database.transaction.TransactionDAO;
import stone.database.transaction.TransactionObject;
import stone.providers.commands.CommandReader;
import stone.providers.commands.CommandWriter;
import stone.providers.commands.gcr.GcrRequestCommand;
import stone.providers.commands.gcr.GcrResponseCommand;
import stone.utils.Logger;
import stone.utils.PinpadObject;
import stone.utils.RequestAsyncTaskAbstract;
import stone.utils.StoneTransaction;

/**
 * Reads the card on the stand-in pinpad and approves the transaction offline (the authoriser is an
 * outside host), with the transaction's amount, instalments and type and a new authorisation code.
 * The result is stored with TransactionDAO. It first asks for a table load when LoadTablesProvider
 * has not given it the terminal's tables.
 */
public class TransactionProvider extends RequestAsyncTaskAbstract {

    private final StoneTransaction stoneTransaction;
    private final PinpadObject pinpadObject;
    private GcrRequestCommand gcrRequestCommand;
    private TransactionStatusEnum transactionStatus;

    public TransactionProvider(Context context, StoneTransaction stoneTransaction, PinpadObject pinpadObject) {
        super(context);
        this.stoneTransaction = stoneTransaction;
        this.pinpadObject = pinpadObject;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            gcrRequestCommand = new GcrRequestCommand();
            // The pinpad asks for the tables (status 20) while the terminal holds some it was not given.
            if (new ApplicationCache(getContext()).checkIfHasTables() && !LoadTablesProvider.LOADED.containsKey(pinpadObject.getOutPutStream())) {
                discoverError(20);
                return null;
            }
            new CommandWriter(pinpadObject.getInputStream(), pinpadObject.getOutPutStream(), null).writeRequest(gcrRequestCommand);
            GcrResponseCommand card = (GcrResponseCommand) new CommandReader(getContext(), pinpadObject.getInputStream(),
                    pinpadObject.getOutPutStream()).getResponse();

            // The initiator key is the terminal's own when the app gives none.
            if (stoneTransaction.getInitiatorTransactionKey() == null) {
                stoneTransaction.setInitiatorTransactionKey(UUID.randomUUID().toString());
            }
            // Six digits, no leading zero.
            String authorizationCode = String.valueOf(100000 + new Random().nextInt(900000));
            new TransactionDAO(getContext()).insert(new TransactionObject(stoneTransaction, UUID.randomUUID().toString(),
                    authorizationCode, card.getCardHolderName(), card.getCardHolderNumber(), card.getCardBrand(),
                    TransactionStatusEnum.APPROVED));
            transactionStatus = TransactionStatusEnum.APPROVED;
            success = true;
        } catch (Exception e) {
            checkTheError();
            Logger.saveStackTrace(getContext(), e);
        }
        return null;
    }

    public GcrRequestCommand getGcrRequestCommand() {
        return gcrRequestCommand;
    }

    public TransactionStatusEnum getTransactionStatus() {
        return transactionStatus;
    }

    public String getStatusAsString() {
        return String.valueOf(transactionStatus);
    }

    /**
     * No authoriser is reached, so there is no message from it.
     */
    public String getMessageFromAuthorize() {
        return null;
    }
}
