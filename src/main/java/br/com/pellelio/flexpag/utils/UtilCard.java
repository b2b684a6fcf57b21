/*
 * Static helpers for the card payment screens. getFlagID classifies a card number into a Bandeira
 * by prefix and length, and isValidCreditCard combines that result with a Luhn checksum. The
 * bitmap and name methods turn a Bandeira into a drawable or a label. The expiry and CVV checks
 * validate the other form fields, getMask builds a display string, and isBandeiraActive reads the
 * current user's plan through the FlexUser singleton.
 */
package br.com.pellelio.flexpag.utils;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Plano;
import br.com.pellelio.api.models.classes.TaxasBandeira;
import br.com.pellelio.flexpag.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public abstract class UtilCard {

	public static final int PARCELA_1X = 1;
	public static final int PARCELA_2X = 2;
	public static final int PARCELA_3X = 3;
	public static final int PARCELA_4X = 4;
	public static final int PARCELA_5X = 5;
	public static final int PARCELA_6X = 6;
	public static final int PARCELA_7X = 7;
	public static final int PARCELA_8X = 8;
	public static final int PARCELA_9X = 9;
	public static final int PARCELA_10X = 10;
	public static final int PARCELA_11X = 11;
	public static final int PARCELA_12X = 12;
	/**
	 * Index i holds i+1 installments and matches the label at the same index of PARCELAS, so both
	 * arrays must keep the same length and order.
	 */
	public static final int[] PARCELAS_VALOR = new int[]{PARCELA_1X,PARCELA_2X,PARCELA_3X,PARCELA_4X,PARCELA_5X,PARCELA_6X,PARCELA_7X,PARCELA_8X,PARCELA_9X,PARCELA_10X,PARCELA_11X,PARCELA_12X};
	public static final String[] PARCELAS = new String[]{"1x ","2x ","3x ","4x ", "5x ", "6x ", "7x ","8x ", "9x ", "10x ", "11x ","12x "};
	
	/**
	 * Numbers of five or more characters that getFlagID classifies as HIPERCARD are accepted
	 * without the checksum. Any other number of that length goes through the Luhn sum, and null or
	 * four characters or fewer return false.
	 */
	public static boolean isValidCreditCard(String numero) {
		if (numero != null && numero.length() > 4) {
			if (getFlagID(numero) == Bandeira.HIPERCARD) {
				return true;
			} else {			
				int tamanho = numero.length();
				String[] string = new String[tamanho];
				for (int i = 0; i < numero.length(); i++) {
					string[i] = "" + numero.charAt(i);
				}
	
				int checksum = 0;
				// Walks from the rightmost digit in steps of two, adding each undoubled digit plus
				// its left neighbour doubled; when the length is odd the loop ends at index 0,
				// which is added undoubled. Example: 4111111111111111 gives seven pairs of 1+2
				// plus 1+8 for the leading 4, a total of 30, so it passes.
				for (int i = string.length - 1; i >= 0; i -= 2) {
					if (i > 0) {
						// Every character must be a digit, otherwise Integer.valueOf throws
						// NumberFormatException out of this method.
						int k = Integer.valueOf(string[i - 1]) * 2;
	
						// A doubled digit above 9 is replaced by the sum of its two digits, so
						// 7*2=14 counts as 5.
						if (k > 9) {
							String string2 = "" + k;
	
							k = Integer.valueOf(string2.substring(0, 1))
									+ Integer.valueOf(string2.substring(1));
						}
	
						checksum += (Integer.valueOf(string[i]) + k);
					} else {
						checksum += Integer.valueOf(string[0]);
					}
				}
	
				if ((checksum % 10) == 0) {
					return true;
				}
	
				return false;
			}
		}
		return false;
	}

	/**
	 * Branches are tried in order and only the first whose prefix matches decides the result. If
	 * that branch's length test fails, the result stays UNKNOWN rather than falling through to
	 * later brands. compareTo on digit strings of equal length orders them numerically, so "50" to
	 * "55" works as a numeric range.
	 */
	public static Bandeira getFlagID(String number) {
		Bandeira bandeira = Bandeira.UNKNOWN;

		if (number != null && number.length() >= 5) {
			String digit1 = number.substring(0, 1);
			String digit2 = number.substring(0, 2);
			String digit3 = number.substring(0, 3);
			String digit4 = number.substring(0, 4);

			// Input that isNumber rejects stays UNKNOWN.
			if (isNumber(number)) {
				if (digit1.equals("4")) {
					if (number.length() == 13 || number.length() == 16) {
						bandeira = Bandeira.VISA; // VISA
					}
				} else if ((digit2.compareTo("50") >= 0)
						&& (digit2.compareTo("55") <= 0)
						&& !digit3.equals("506")) {
					if (number.length() == 16) {
						bandeira = Bandeira.MASTERCARD; // MASTERCARD
					}
				} else if (digit2.equals("34") || digit2.equals("37")) {
					if (number.length() == 15) {
						bandeira = Bandeira.AMERICAN_EXPRESS; // AMERICAN_EXPRESS
					}
				} else if (digit2.equals("36")
						|| (digit2.equals("38") && (number.length() != 19))
						|| ((digit3.compareTo("300") >= 0) && (digit3
								.compareTo("305") <= 0))) {
					if (number.length() == 14) {
						bandeira = Bandeira.DINERS; // Diners Club International
					}
				} else if ((digit4.compareTo("3528") >= 0)
						&& (digit4.compareTo("3589") <= 0)) {
					if (number.length() == 14) {
						bandeira = Bandeira.UNKNOWN; // JCB
					}
				} else if (digit3.equals("606")) {
					if (number.length() == 16) {
						bandeira = Bandeira.HIPERCARD; // HIPERCARD
					}
				} else if (digit3.equals("384")) {
					if (number.length() == 19) {
						bandeira = Bandeira.HIPERCARD; // HIPERCARD
					}
				} else if (digit3.equals("507")) {
					if (number.length() == 19) {
						bandeira = Bandeira.AURA; // AURA
					}
				} else if (digit2.equals("63") || digit3.equals("506")) {
					// Prefix 506 reaches this branch only because the Mastercard test above
					// excludes it, so 5067 followed by twelve more digits becomes ELO.
					if (number.length() == 16) {
						bandeira = Bandeira.ELO; // ELO
					}
				}
			}
		}

		return bandeira;
	}

	/**
	 * Relies on Double.valueOf, so besides plain digits it also accepts forms with a decimal point
	 * or an exponent. A failure prints the stack trace and returns false.
	 */
	public static boolean isNumber(String string) {
		try {
			double number = Double.valueOf(string);
			return true;
		} catch (NumberFormatException exception) {
			exception.printStackTrace();
			return false;
		}
	}
	
	public static int getFlagBitmap(Bandeira bandeira){
		switch (bandeira) {
		case ELO:
			return R.drawable.card_elo;
		case HIPERCARD:
			return R.drawable.card_hiper;
		case AMERICAN_EXPRESS:
			return R.drawable.card_american_express;
		case MASTERCARD:
			return R.drawable.card_master;
		case DINERS:
			return R.drawable.card_diners;
		case JCB:
			return R.drawable.card_venda_jcb;
		case AURA:
			return R.drawable.card_venda_aura;
		case SOROCRED:
			return R.drawable.card_venda_sorocred;
		case VISA:
			return  R.drawable.card_visa;
		default:
			// UNKNOWN and any value without its own case get this fallback drawable.
			return R.drawable.ic_cadeado_gold;
		}
	}
	
	/**
	 * Matches the text against each Bandeira's toString and also maps the alias AMEX to
	 * AMERICAN_EXPRESS. Text that matches nothing falls back to UNKNOWN and therefore to the
	 * default drawable.
	 */
	public static int getFlagBitmap(String bandeira){
		Bandeira bandeira2 = Bandeira.UNKNOWN;
		for (Bandeira ban : Bandeira.values()) {
			if (bandeira.equals(ban.toString())) {
				bandeira2 = ban;
			}
			else if(bandeira.equals("AMEX") && ban == Bandeira.AMERICAN_EXPRESS){
				bandeira2 = Bandeira.AMERICAN_EXPRESS;
			}
		}
		return getFlagBitmap(bandeira2);
	}
	
	/**
	 * Expects MM/YY. isCurrentYear runs first and returns false when there is no separator, so by
	 * short-circuit isValidMonth never sees a string without one. The regex then rejects shapes
	 * such as 1/30 that parse but lack two-digit fields.
	 */
	public static boolean isValidGoodThru(String goodThru){
		if(!isCurrentYear(goodThru) || !isValidMonth(goodThru)){
			return false;
		}

       return Pattern.matches("[0-1][0-9]/[0-9]{2}", goodThru);
	}

	private static boolean isValidMonth(String goodThru) {
		try {
			// File.separator is "/" on Android, the slash between month and year.
			int month = Integer.parseInt(goodThru.substring(0, goodThru.indexOf(File.separator)));
			if(month < 1 || month > 12){
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	private static boolean isCurrentYear(String goodThru) {
		int month;
		int year;
		try {
			if(!goodThru.contains(File.separator)){
				return false;
			}
			
			month = Integer.parseInt(goodThru.substring(0, goodThru.indexOf(File.separator)));
			year = Integer.parseInt(goodThru.substring(goodThru.indexOf(File.separator)+1));
		} catch (NumberFormatException e) {
			return false;
		}

        // The two-digit year is read as 20YY.
        int ano = year + 2000;
        // Calendar.MONTH comeca em zero; o mes do cartao comeca em um
        int mes = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // A card stays valid through its expiry month. When its year equals the current year it
        // passes in the current month or a later one, and any later year passes whatever the
        // month.
        if ((ano > currentYear) || ((ano == currentYear) && (month >= mes))) {          
        	return true;
        }
        
        return false;
		
	}
	
	public static boolean isValidCVV(String cvv,Bandeira flag){
		
		// American Express needs exactly four digits, and every other brand, UNKNOWN included,
		// needs exactly three.
		return (Pattern.matches("[0-9]{3}", cvv) && flag != Bandeira.AMERICAN_EXPRESS) 
				|| (Pattern.matches("[0-9]{4}", cvv)&&flag == Bandeira.AMERICAN_EXPRESS);
	}
	
	public static String getNomeBandeira(Bandeira bandeira){
		switch (bandeira) {
		case ELO:
			return "ELO";
		case HIPERCARD:
			return "HIPERCARD";
		case AMERICAN_EXPRESS:
			return "AMERICAN EXPRESS";
		case MASTERCARD:
			return "MASTERCARD";
		case DINERS:
			return "DINERS";
		case JCB:
			return "JCB";
		case AURA:
			return "AURA";
		case SOROCRED:
			return "SOROCRED";
		case VISA:
			return  "VISA";
		default:
			// UNKNOWN and any brand without a case get DESCONHECIDO.
			return "DESCONHECIDO";
		}
	}
	
	public static String getMask(String numero){
		// Input of 14 or more characters shows the first and last four, so 4111111111111111
		// becomes 4111 **** **** 1111. Null or shorter input gives an empty string.
		return numero!=null&&numero.length() > 13 ? numero.substring(0, 4) + " **** **** " + numero.substring(numero.length()-4) : "";
	}
	
	/**
	 * With no plan the brand counts as inactive, and with a plan but no fee list every brand
	 * counts as active. Otherwise the flag of the last fee entry for this brand wins, and a brand
	 * with no entry is inactive.
	 */
	public static boolean isBandeiraActive(Bandeira flag) {
		FlexUser flexUser = FlexUser.getInstance();
		Plano plano = flexUser.getPlano();
		boolean bandeiraAtiva = false;
		if (plano != null) {
			List<TaxasBandeira> taxas = plano.getTaxasPorBandeira();
			if (taxas != null) {
				for (TaxasBandeira t : taxas) {
					if (t.getBandeira() == flag) {
						bandeiraAtiva = t.isBandeiraAtiva();
					}
				}
			} else {
				bandeiraAtiva = true;
			}
		}

		return bandeiraAtiva;
	}
}
