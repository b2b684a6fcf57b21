/*
 * Produces hex color strings: getColors draws random 24-bit values formatted as zero-padded
 * #RRGGBB, and getColorsPadrao picks from a fixed palette.
 */
package br.com.pellelio.flexpag.utils;

import java.util.Random;

public class UtilColors {

	public static String[] getColors(int qtdColors) {
		
		Random randomColor = new Random();
		
		String[] colors = new String[qtdColors];
		
		for (int i = 0; i < qtdColors; i++) {
			  colors[i] = String.format("#%06X", randomColor.nextInt(256 * 256 * 256));
		}
				
		return colors;
	}
	
	public static String getColorsPadrao(int index){
		String[] colors = new String[] {"#CC0000","#FF8800","#669900","#9933CC","#0099CC","#FF4444","#FFBB33","#99CC00","#AA66CC","#33B5E5", "#000080", "#FF4500", "#8B2500", "#8B4C39", "#8B4726"};
		// Index must be 0 to 14, since any other value throws ArrayIndexOutOfBoundsException.
		return colors[index];
	}
	
}
