/*
 * Watches card-number entry and masks the number once it is recognised. When the space-free digits
 * of the card field pass 13, are valid by UtilCard and have a known flag, it shows the flag image
 * and keeps the full number in mCardNumber. It then writes a masked form into the field. The next
 * edit restores the unmasked number and the lock image. It also caps a second field at 3
 * characters, or 4 for American Express. mIsUpdating is set before each setText, so the next
 * callback with non-empty text only clears it instead of processing again.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.utils.UtilCard;

public class CardWatcher implements TextWatcher {

    private ImageView mImageView;
    private EditText mEditText;
    private EditText mEditTextCard;
    private boolean mIsUpdating;
    /**
     * Full unmasked digits while the field shows the masked form; null otherwise.
     */
    private String mCardNumber;
    private InputFilter[] mFilterArray = new InputFilter[1];
    /**
     * True while no flag image is shown. It becomes false after masking, which sends the next edit
     * to the restore branch below.
     */
    private boolean mImageAlreadyChanged = true;

    public CardWatcher(ImageView img, EditText et, EditText etCard){
        this.mImageView = img;
        this.mEditText = et;
        this.mEditTextCard = etCard;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        String value = s.toString();

        if (!mIsUpdating && !value.equals("")) {
            boolean isValid = false;
            // Spaces are stripped so the length test counts digits only.
            String cardNumber = mEditTextCard.getText().toString().replaceAll(" ", "");
            Bandeira typeCard = null;
            if(cardNumber.length() > 13 && mImageAlreadyChanged){
                if(mCardNumber != null) {
                    typeCard = UtilCard.getFlagID(mCardNumber);
                    isValid = UtilCard.isValidCreditCard(mCardNumber);
                }
                else {
                    typeCard = UtilCard.getFlagID(cardNumber);
                    isValid = UtilCard.isValidCreditCard(cardNumber);
                }
                if(isValid && typeCard != Bandeira.UNKNOWN){
                    mImageView.setImageResource(UtilCard.getFlagBitmap(typeCard));
                    mImageAlreadyChanged = false;
                    mCardNumber = cardNumber;

                    mIsUpdating = true;

                    // Mask the card number, keeping only the digits shown for the flag
                    switch (typeCard){
                        case AMERICAN_EXPRESS:
                        case DINERS:
                            // Ten asterisks plus the last five digits, e.g. 378282246310005
                            // becomes **********10005.
                            mEditTextCard.setText("**********"+cardNumber.substring(cardNumber.length() - 5));
                            break;
                        default:
                            // First four digits, eight asterisks, last four: 4111111111111111
                            // becomes 4111********1111.
                            mEditTextCard.setText(cardNumber.substring(0, 4) + "********" + cardNumber.substring(cardNumber.length() - 4));
                            break;
                    }

                    // The cursor goes to the end so typing continues after the mask.
                    mEditTextCard.setSelection(mEditTextCard.getText().length());
                }
                else if(!mImageAlreadyChanged){
                    mImageView.setImageResource(R.drawable.ic_cadeado_gold);
                    mImageAlreadyChanged = true;
                    mIsUpdating = true;
                    mEditTextCard.setText(mCardNumber.substring(0, mCardNumber.length() - 1));
                    mEditTextCard.setSelection(mEditTextCard.getText().length());
                    mCardNumber = null;
                }
                // Length cap for the second field: 3 characters, or 4 when the flag is American
                // Express.
                int max = 3;
                if(typeCard == Bandeira.AMERICAN_EXPRESS){
                    max = 4;
                }
                mFilterArray[0] = new InputFilter.LengthFilter(max);
                mEditText.setFilters(mFilterArray);
            }
            else{
                if(mCardNumber != null){
                    mImageView.setImageResource(R.drawable.ic_cadeado_gold);
                    mImageAlreadyChanged = true;
                    mIsUpdating = true;
                    // On insertion (count > before), the last character of the edited text is
                    // appended to the kept number. On deletion, the kept number loses its last
                    // digit. Either way, one edit of the masked text acts on the real number.
                    if(count > before)
                        mEditTextCard.setText(mCardNumber.concat(String.valueOf(cardNumber.charAt(cardNumber.length() - 1))));
                    else
                        mEditTextCard.setText(mCardNumber.substring(0, mCardNumber.length() - 1));
                    mEditTextCard.setSelection(mEditTextCard.getText().length());
                    mCardNumber = null;
                }
                mImageAlreadyChanged = true;
            }
        } else {
            // A cleared field resets the image and forgets the kept number.
            if(value.equals("")){
                mImageView.setImageResource(R.drawable.ic_cadeado_gold);
                mImageAlreadyChanged = true;
                mCardNumber = null;
            }
            mIsUpdating = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Unmasked digits while the field is masked, otherwise null.
     */
    public String getCardNumber(){
        return mCardNumber;
    }
}
