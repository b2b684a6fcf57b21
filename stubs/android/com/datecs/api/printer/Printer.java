// Stand-in for the Datecs printer SDK's Printer: writes each print as UTF-8 text to the output stream
// (one line break per paper feed, tagged text as given, a barcode as its data, an image as a marker line).
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer {

	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;

	private final OutputStream mOut;

	public Printer(InputStream in, OutputStream out) throws IOException {
		mOut = out;
	}

	private void write(String s) throws IOException {
		mOut.write(s.getBytes("UTF-8"));
	}

	public void reset() throws IOException {
	}

	public void setAlign(int align) throws IOException {
	}

	public void setBarcode(int align, boolean small, int scale, int hri, int height) throws IOException {
	}

	public void printText(String s) throws IOException {
		write(s);
	}

	public void printTaggedText(String s) throws IOException {
		write(s);
	}

	public void feedPaper(int lines) throws IOException {
		write("\n");
	}

	public void printBarcode(int type, String data) throws IOException {
		write(data + "\n");
	}

	public void printImage(int[] argb, int width, int height, int align, boolean dither) throws IOException {
		write("[image " + width + "x" + height + "]\n");
	}

	public void flush() throws IOException {
		mOut.flush();
	}
}
