// Stands in for the payment SDK's GCR pinpad response: the card the pinpad read.
package stone.providers.commands.gcr;

import stone.application.enums.CardBrandEnum;

public class GcrResponseCommand {

    private final String cardHolderName, cardHolderNumber;
    private final CardBrandEnum cardBrand;

    public GcrResponseCommand(String cardHolderName, String cardHolderNumber, CardBrandEnum cardBrand) {
        this.cardHolderName = cardHolderName;
        this.cardHolderNumber = cardHolderNumber;
        this.cardBrand = cardBrand;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCardHolderNumber() {
        return cardHolderNumber;
    }

    public CardBrandEnum getCardBrand() {
        return cardBrand;
    }
}
