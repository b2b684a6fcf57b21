/*
 * Static helpers built around card brands (Bandeira), receipt status, dates, device and app info,
 * and currency text. Brand ids map to and from 1–9. A brand is guessed from a full card number by
 * prefix and length rules, then confirmed by the private Luhn check; partial numbers get a
 * prefix-only guess. Other helpers parse and format dd/MM/yy HH:mm dates, map status codes to
 * ComprovanteStatus and labels, hex-encode MD5, and read operator and version info. Currency text
 * uses R$, '.' grouping and ',' decimals. The methods share no state.
 */
package br.com.pellelio.api.models.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.ComprovanteStatus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class Utils {
    /**
     * Ids run 1 through 9 in the order VISA to ELO, the inverse of getBandeira; UNKNOWN or any
     * unlisted constant gives null, and a null flag throws NullPointerException at the switch.
     */
    public static String getBandeiraId(Bandeira flag) {
        String id = null;

        switch (flag) {
            case VISA:
                id = String.valueOf(1);
                break;
            case MASTERCARD:
                id = String.valueOf(2);
                break;
            case DINERS:
                id = String.valueOf(3);
                break;
            case AMERICAN_EXPRESS:
                id = String.valueOf(4);
                break;
            case HIPERCARD:
                id = String.valueOf(5);
                break;
            case JCB:
                id = String.valueOf(6);
                break;
            case SOROCRED:
                id = String.valueOf(7);
                break;
            case AURA:
                id = String.valueOf(8);
                break;
            case ELO:
                id = String.valueOf(9);
                break;
        }
        return id;
    }

    /**
     * Inverse of getBandeiraId for ints; anything outside 1–9, such as 0 or 10, gives UNKNOWN.
     */
    public static Bandeira getBandeira(int numero) {
        Bandeira bandeira = Bandeira.UNKNOWN;

        switch (numero) {
            case 1:
                bandeira = Bandeira.VISA;
                break;
            case 2:
                bandeira = Bandeira.MASTERCARD;
                break;
            case 3:
                bandeira = Bandeira.DINERS;
                break;
            case 4:
                bandeira = Bandeira.AMERICAN_EXPRESS;
                break;
            case 5:
                bandeira = Bandeira.HIPERCARD;
                break;
            case 6:
                bandeira = Bandeira.JCB;
                break;
            case 7:
                bandeira = Bandeira.SOROCRED;
                break;
            case 8:
                bandeira = Bandeira.AURA;
                break;
            case 9:
                bandeira = Bandeira.ELO;
                break;
        }
        
        return bandeira;
    }

    /**
     * Null input or input of four characters or fewer fails. HIPERCARD passes with no checksum,
     * and every other brand, UNKNOWN included, must pass Luhn. A non-digit character makes
     * Integer.valueOf throw NumberFormatException, which propagates to the caller.
     */
    private static boolean isNumeroCartaoValido(String cardnumber, Bandeira bandeira) {
        boolean flag = false;

        if (cardnumber != null && cardnumber.length() > 4) {
            if (bandeira == Bandeira.HIPERCARD) {
                flag = true;
            } else {
                String[] digitArray = new String[cardnumber.length()];

                for (int i = 0; i < cardnumber.length(); i++) {
                    digitArray[i] = "" + cardnumber.charAt(i);
                }

                // Luhn checksum, walking digit pairs from the right
                int len = digitArray.length, sum = 0;
                // Each step adds the right digit of a pair as-is plus its left neighbour doubled;
                // an odd length leaves index 0 for the else branch. For 4111111111111111, seven
                // pairs give 1+2=3 each and the leftmost pair gives 1+4*2=9, totalling 30, which
                // is divisible by 10 and so valid.
                for (int i = len - 1; i >= 0; i -= 2) {
                    if (i > 0) {
                        int digit = Integer.valueOf(digitArray[i - 1]).intValue()
                                * 2;
                        // A doubled digit is at most 18, so adding its two characters reduces it
                        // to 1–9, e.g. 16 becomes 7.
                        if (digit > 9) {
                            String digitText = "" + digit;
                            digit = Integer.valueOf(digitText.substring(0, 1)).intValue()
                                    + Integer.valueOf(digitText.substring(1)).intValue();
                        }
                        sum += Integer.valueOf(digitArray[i]).intValue()
                                + digit;
                    } else {
                        sum += Integer.valueOf(digitArray[0]).intValue();
                    }
                }
                if (sum % 10 == 0) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
        }
        return flag;
    }

    public static Bandeira getBandeiraPeloNumber(String number) {
        Bandeira flag = Bandeira.UNKNOWN;

        // Input shorter than five characters skips every check and stays UNKNOWN.
        if (number != null && number.length() >= 5) {
            String cardNumber = number;
            String cardNumberOne = cardNumber.substring(0, 1);
            String cardNumberTwo = cardNumber.substring(0, 2);
            String cardNumberThree = cardNumber.substring(0, 3);
            String cardNumberFour = cardNumber.substring(0, 4);

            if (isNumero(cardNumber)) {
                // Branches are tried in order, and the first matching prefix decides even when its
                // length test fails, e.g. a 15-digit number starting 52 stays UNKNOWN. Length-19
                // numbers starting 38 skip the DINERS branch, so 19-digit 384 numbers reach
                // HIPERCARD.
                if (cardNumberOne.equals("4")) {
                    if (cardNumber.length() == 13
                            || cardNumber.length() == 16) {
                        flag = Bandeira.VISA;
                    }
                } else if (cardNumberTwo.compareTo("51") >= 0
                        && cardNumberTwo.compareTo("55") <= 0) {
                    if (cardNumber.length() == 16) {
                        flag = Bandeira.MASTERCARD;
                    }
                } else if (cardNumberTwo.equals("34")
                        || cardNumberTwo.equals("37")) {
                    if (cardNumber.length() == 15) {
                        flag = Bandeira.AMERICAN_EXPRESS;
                    }
                } else if (cardNumberTwo.equals("36")
                        || (cardNumberTwo.equals("38") && cardNumber.length() != 19)
                        || (cardNumberThree.compareTo("300") >= 0 && cardNumberThree
                                .compareTo("305") <= 0)) {
                    if (cardNumber.length() == 14) {
                        flag = Bandeira.DINERS;
                    }
                } else if (cardNumberFour.compareTo("3528") >= 0
                        && cardNumberFour.compareTo("3589") <= 0) {
                    // Prefixes 3528–3589 never receive a brand; both length outcomes leave
                    // UNKNOWN.
                    if (cardNumber.length() == 14) {
                        flag = Bandeira.UNKNOWN;
                    }
                } else if (cardNumberThree.equals("606")) {
                    if (cardNumber.length() == 16) {
                        flag = Bandeira.HIPERCARD;
                    }
                } else if (cardNumberThree.equals("384")) {
                    if (cardNumber.length() == 19) {
                        flag = Bandeira.HIPERCARD;
                    }
                } else if (cardNumberThree.equals("507")) {
                    if (cardNumber.length() == 19) {
                        flag = Bandeira.AURA;
                    }
                } else if (cardNumberTwo.equals("63") || cardNumberTwo.equals("50")) {
                    // This test comes after the 507 branch, so a 507 prefix ends as AURA at 19
                    // digits or UNKNOWN, never ELO.
                    if (cardNumber.length() == 16) {
                        flag = Bandeira.ELO;
                    }
                } else {
                    flag = Bandeira.UNKNOWN;
                }
            }
            // The checksum runs even when no brand matched or isNumero failed. A non-digit
            // character, such as a sign or decimal point that Double accepted, throws here and is
            // caught, resetting the result to UNKNOWN.
            try {
                if (!isNumeroCartaoValido(cardNumber, flag)) {
                    flag = Bandeira.UNKNOWN;
                }
            } catch (NumberFormatException e) {
                flag = Bandeira.UNKNOWN;
            }

        }
        return flag;

    }

    /**
     * Prefix-only guess for partially typed numbers: it needs six characters, ignores total length
     * and skips Luhn, so '411111' already gives VISA.
     */
    public static Bandeira getBandeiraPeloNumberIncompleto(String number) {

        Bandeira flag = Bandeira.UNKNOWN;

        if (number != null && number.length() >= 6) {

            String cardNumber = number;
            String cardNumberOne = cardNumber.substring(0, 1);
            String cardNumberTwo = cardNumber.substring(0, 2);
            String cardNumberThree = cardNumber.substring(0, 3);
            String cardNumberFour = cardNumber.substring(0, 4);

            if (isNumero(cardNumber)) {
                if (cardNumberOne.equals("4")) {
                    flag = Bandeira.VISA;
                } else if (cardNumberTwo.compareTo("51") >= 0 && cardNumberTwo.compareTo("55") <= 0) {
                    flag = Bandeira.MASTERCARD;
                } else if (cardNumberTwo.equals("34") || cardNumberTwo.equals("37")) {
                    flag = Bandeira.AMERICAN_EXPRESS;
                } else if (cardNumberTwo.equals("36")
                        || (cardNumberTwo.equals("38") && cardNumber.length() != 19)
                        || (cardNumberThree.compareTo("300") >= 0 && cardNumberThree.compareTo("305") <= 0)) {
                    flag = Bandeira.DINERS;
                } else if (cardNumberFour.compareTo("3528") >= 0 && cardNumberFour.compareTo("3589") <= 0) {
                    flag = Bandeira.UNKNOWN;
                } else if (cardNumberThree.equals("606") || cardNumberThree.equals("384")) {
                    flag = Bandeira.HIPERCARD;
                } else if (cardNumberThree.equals("507")) {
                    flag = Bandeira.AURA;
                } else if (cardNumberTwo.equals("63") || cardNumberTwo.equals("50")) {
                    flag = Bandeira.ELO;
                } else {
                    flag = Bandeira.UNKNOWN;
                }
            }
        }
        return flag;
    }

    /**
     * True whenever Double.valueOf parses the string, which also accepts signs, decimals and
     * exponents; a failure prints the stack trace, and a null argument throws NullPointerException
     * uncaught.
     */
    public static boolean isNumero(String cpString) {
        boolean flag;
        try {
            Double.valueOf(cpString).doubleValue();
            flag = true;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Joins date and time with one space and parses them as dd/MM/yy HH:mm, e.g. '05/03/21' and
     * '14:30'; a ParseException yields null, not the current time.
     */
    public static Calendar getCalendar(String data, String hora) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(new SimpleDateFormat("dd/MM/yy HH:mm").parse(
                    data.concat(" ".concat(hora))));
        } catch (ParseException e) {
            e.printStackTrace();
            cal = null;
        }
        return cal;
    }

    /**
     * Expects date and time already in one string; a date alone, without ' HH:mm', fails to parse
     * and returns null.
     */
    public static Calendar getCalendar(String data) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(
                    new SimpleDateFormat("dd/MM/yy HH:mm").parse(data));
        } catch (ParseException e) {
            e.printStackTrace();
            cal = null;
        }
        return cal;
    }

    /**
     * getData and getHora produce the two halves that getCalendar(data, hora) parses back.
     */
    public static String getData(Calendar c) {
        return new SimpleDateFormat("dd/MM/yy").format(c.getTime());
    }

    public static String getHora(Calendar c) {
        return new SimpleDateFormat("HH:mm").format(c.getTime());
    }

    /**
     * Code 10 maps to DISPONIVEL and codes 17 and 21 map to CANCELADO; every other value,
     * including unknown codes, defaults to PAGO.
     */
    public static ComprovanteStatus getComprovanteStatus(int status) {
        switch (status) {
            case 10:
                return ComprovanteStatus.DISPONIVEL;
            case 17:
            case 21:
                return ComprovanteStatus.CANCELADO;
        }
        return ComprovanteStatus.PAGO;
    }

    /**
     * Display label per status; a null status throws NullPointerException at the switch, and null
     * is returned only for a constant not listed.
     */
    public static String getComprovanteStatusNome(ComprovanteStatus comprovanteStatus) {
        switch (comprovanteStatus) {
            case DISPONIVEL:
                return "Disponível";
            case CANCELADO:
                return "Cancelado";
            case PAGO:
                return "Pago";
        }

        return null;
    }
    
    /**
     * Returns 32 lowercase hex characters for the MD5 of the text's bytes in the platform default
     * charset, or null when MD5 is unavailable.
     */
    @Deprecated
	public static String getMD5(String text) {
		String result = null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			md.update(text.getBytes());
			byte[] b = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < b.length; i++) {
				// Masking with 0xFF turns a negative byte into 0–255, so %02x always prints
				// exactly two digits, e.g. -1 becomes ff.
				hexString.append(String.format("%02x", 0xFF & b[i]));
			}

			result = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}
    
    /**
     * Returns TelephonyManager's network operator code, the MCC followed by the MNC.
     */
    public static String getMccMnc(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperator();
    }
    
    /**
     * versionName from this app's own package info, or null if the package lookup throws.
     */
    public static String getAppVersion(Context context) {
		String version = null;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
    
    /**
     * Same lookup, returning the integer versionCode as a string.
     */
    public static String getAppVersionCode(Context context) {
		String version = null;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = String.valueOf(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

    /**
     * Parses with the same symbols that currencyFormatToDouble writes, so its output parses back;
     * ParseException is thrown when the start of the string doesn't match.
     */
    public static double numberParseToDouble(String str) throws ParseException {
        NumberFormat nf = createNumberFormat();
        return nf.parse(str).doubleValue();
    }

    /**
     * Formats a double as currency text rather than parsing one. Symbol placement and digit count
     * come from the default locale's currency pattern.
     */
    public static String currencyFormatToDouble(double value) {
        NumberFormat nf = createNumberFormat();
        return nf.format(value);
    }

    /**
     * Only the symbols are replaced: R$, '.' for grouping and ',' as the monetary decimal. The
     * cast requires the default currency instance to be a DecimalFormat.
     */
    private static NumberFormat createNumberFormat() {
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setCurrencySymbol("R$");
        dfs.setGroupingSeparator('.');
        dfs.setMonetaryDecimalSeparator(',');
        ((DecimalFormat) nf).setDecimalFormatSymbols(dfs);
        
        return nf;
    }
}
