/*
 * Date helpers for parsing and formatting with a caller-supplied SimpleDateFormat pattern,
 * differences between two Dates in several units, and the first or last day of a Date's month. The
 * difference methods take the earlier date first, and reversing the pair gives negative results.
 */
package br.com.pellelio.flexpag.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UtilDates {

	public static final String YYYY_MM_DD_IFEM = "yyyy-MM-dd"; 
	
	/**
	 * Returns null for null or empty arguments, and also when parsing fails after printing the
	 * stack trace.
	 */
	public static Date formataData(String data,String part) {
		if(data == null || data.equals("") || part == null || part.equals(""))
			return null;
		DateFormat formatter ; 
		Date date = null; 		
		try {
			formatter = new SimpleDateFormat(part); 	
				date = formatter.parse(data);   
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return date; 
	}

	public static String formatData(Date data,String part){
		if(data == null)
			return "";
		DateFormat formatter = new SimpleDateFormat(part);
		return formatter.format(data);
	}
	
	public static long getDifDia(Date dtMenor, Date dtMaior) {

		// Counts whole days by truncating division of the milliseconds, so 36 hours gives 1 and a
		// reversed pair gives a negative count. The hour, minute and second variants work the same
		// way.
		final long DIA_EM_MILISEGUNDOS = 1000 * 60 * 60 * 24;

		return (dtMaior.getTime() - dtMenor.getTime()) / DIA_EM_MILISEGUNDOS;

	}

	/**
	 * Compares calendar years only, so the last day of one year to the first day of the next
	 * counts as 1.
	 */
	public static long getDifAno(Date dtMenor, Date dtMaior) {

		return dtMaior.getYear() - dtMenor.getYear();

	}

	@SuppressWarnings("deprecation")
	public static long getDifMes(Date dtMenor, Date dtMaior) {

		// Example: from November (month 10) to February (month 1) of the following year gives 1 -
		// 10 + 12 = 3.
		return dtMaior.getMonth() - dtMenor.getMonth() + getDifAno(dtMenor, dtMaior) * 12;

	}

	public static long getDifHora(Date dtMenor, Date dtMaior) {

		final long HORA_EM_MILISEGUNDOS = 1000 * 60 * 60;

		return (dtMaior.getTime() - dtMenor.getTime()) / HORA_EM_MILISEGUNDOS;

	}

	public static long getDifMinuto(Date dtMenor, Date dtMaior) {

		final long MINUTO_EM_MILISEGUNDOS = 1000 * 60;

		return (dtMaior.getTime() - dtMenor.getTime()) / MINUTO_EM_MILISEGUNDOS;

	}

	public static long getDifSegundo(Date dtMenor, Date dtMaior) {

		final long SEGUNDO_EM_MILISEGUNDOS = 1000;

		return (dtMaior.getTime() - dtMenor.getTime()) / SEGUNDO_EM_MILISEGUNDOS;

	}

	public static long getDifMilisegundo(Date dtMenor, Date dtMaior) {

		return dtMaior.getTime() - dtMenor.getTime();

	}	
	
	@SuppressLint("SimpleDateFormat")
	public static Date getPrimeiroUltimoMes(Date data,boolean isPrimeiro){
		Calendar cal = new GregorianCalendar();
		cal.setTime(data);
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);
		
		try {
			if(isPrimeiro){
				int dia = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
				// The string carries a four-digit year, and SimpleDateFormat parses a yy field
				// given more than two digits literally, so the year is kept. The result is
				// midnight of that day in the default time zone.
				return new SimpleDateFormat("dd/MM/yy").parse(dia + "/" + mes + "/" + ano);
			}
			else{
				int dia = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				return new SimpleDateFormat("dd/MM/yy").parse(dia + "/" + mes + "/" + ano);
			}
		} catch (ParseException e) {
			// em caso de falha, retorna a data atual com hora zerada
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			return c.getTime();
		}
		
	}	
}
