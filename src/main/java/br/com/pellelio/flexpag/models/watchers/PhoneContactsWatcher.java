/*
 * Masks a phone number field as the user types and switches between two contact buttons. Each
 * change strips parentheses, dashes, plus signs and spaces, then rebuilds the mask from the
 * characters left. Complete lengths get a full mask; any other length gets a partial mask placed
 * by character position. The result and a matching length cap go to mTextView when it is set,
 * otherwise back into the watched EditText with the cursor at the end. mIsUpdating makes the
 * callback raised by that setText return without work.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class PhoneContactsWatcher implements TextWatcher {

    private TextView mTextView;
    private EditText mEditText;
    private Button mButtonContacts;
    private Button	mButtonContactsAdd;
    private boolean	mIsUpdating;

    public PhoneContactsWatcher(EditText editText, Button buttonContacts, Button
            buttonContactsAdd) {
        this.mEditText = editText;
        mButtonContacts = buttonContacts;
        mButtonContactsAdd = buttonContactsAdd;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {

        if(mIsUpdating){
            mIsUpdating = false;
            return;
        }

        mIsUpdating = true;

        String str = s.toString();

        StringBuilder sb;

        str = str.replaceAll("[\\(\\)\\-+]", "");
        str = str.replaceAll("[ ]", "");

        int textSize = str.length();
        boolean isInsert = false;

        if (str.indexOf("(") > -1) {
            isInsert = true;
        }

        // If any character is left, the add button shows and the contacts button hides; an empty
        // field does the reverse.
        if (textSize > 0) {
            mButtonContacts.setVisibility(View.GONE);
            mButtonContactsAdd.setVisibility(View.VISIBLE);
        } else {
            mButtonContacts.setVisibility(View.VISIBLE);
            mButtonContactsAdd.setVisibility(View.GONE);
        }

        // Complete numbers not starting with 0 get the full mask. The 10 digits "1234567890"
        // become "(12) 3456-7890", and the 11 digits "12345678901" become "(12) 34567-8901", which
        // fills the 15-character cap.
        if ((textSize == 10 || textSize == 11) && (!str.startsWith("0")) && !isInsert) {

            String phoneMask;
            if (textSize == 10) {
                phoneMask = "(" + str.substring(0, 2) + ") " + str.substring(2, 6) + "-" +
                        str.substring(6);
            } else {
                phoneMask = "(" + str.substring(0, 2) + ") " + str.substring(2, 7) + "-" +
                        str.substring(7);
            }
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(15);

            if (mTextView != null) {
                mTextView.setFilters(FilterArray);
                mTextView.setText(phoneMask);
            } else {
                mEditText.setFilters(FilterArray);
                mEditText.setText(phoneMask);
                mEditText.setSelection(mEditText.getText().length());
            }

        } else if ((textSize == 13 || textSize == 14) && (str.startsWith("0")) && !isInsert) {

            String phoneMask;
            if (textSize == 13) {
                phoneMask = str.substring(0, 3) + " (" + str.substring(3, 5) + ") " + str
                        .substring(5, 9) + "-" + str.substring(9);
            } else {
                phoneMask = str.substring(0, 3) + " (" + str.substring(3, 5) + ") " + str
                        .substring(5, 10) + "-" + str.substring(10);
            }

            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(19);

            if (mTextView != null) {
                mTextView.setFilters(FilterArray);
                mTextView.setText(phoneMask);
            } else {
                mEditText.setFilters(FilterArray);
                mEditText.setText(phoneMask);
                mEditText.setSelection(mEditText.getText().length());
            }

        } else {

            if (str.endsWith(")") || str.endsWith("-") || str.endsWith
                    (") ")) {
                str = str.substring(0, str.length() - 1);
            }

            // Any other length gets a partial mask. Without a leading 0, "(" goes before index 0,
            // ") " before index 2, and "-" before index 6, or before index 7 once there are more
            // than 10 characters: "1234567" gives "(12) 3456-7". With a leading 0 the marks go
            // before indices 3, 5 and 9: "012345" gives "012 (34) 5".
            sb = new StringBuilder();
            int strLenght = str.length();
            boolean length11 = strLenght > 10;

            for (int i = 0; i < strLenght; i++) {

                char c = str.charAt(i);

                // se o primeiro caracter for 0
                if (str.charAt(0) == '0') {

                    switch (i) {

                        case 3:
                            sb.append(" (").append(c);
                            break;

                        case 5:
                            sb.append(") ").append(c);
                            break;

                        case 9:
                            sb.append("-").append(c);
                            break;

                        default:
                            sb.append(c);
                            break;

                    }

                } else {

                    switch (i) {

                        case 0:
                            sb.append("(").append(c);
                            break;

                        case 2:
                            sb.append(") ").append(c);
                            break;

                        case 6:
                            if (!length11) {
                                sb.append("-");
                            }
                            sb.append(c);
                            break;

                        case 7:
                            if (length11) {
                                sb.append("-");
                            }
                            sb.append(c);
                            break;

                        default:
                            sb.append(c);
                            break;
                    }
                }
            }

            String numberString = new String(sb);
            int maxLength = 15;
            // The mask starts with "0" only for a number with a leading 0, which gets a cap of 19
            // instead of 15. setText applies the filter, so longer text is cut. For example, 12
            // digits without a leading 0 mask to "(12) 34567-89012", 16 characters, which is cut
            // to 15.
            int FinalLength = (numberString.startsWith("0")) ? maxLength + 4 : maxLength;

            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(FinalLength);

            if (mTextView != null) {
                mTextView.setFilters(FilterArray);
                mTextView.setText(numberString);
            } else {
                mEditText.setFilters(FilterArray);
                mEditText.setText(numberString);
                mEditText.setSelection(mEditText.getText().length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
