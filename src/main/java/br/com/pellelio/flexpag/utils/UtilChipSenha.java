/*
 * Builds the per-establishment folder FLEXPAG/<number> under external storage, creating it when
 * absent. It also builds the path of an .fpg file named imei_number inside a given folder, so
 * getDirFromSDCard supplies the dir that getFileFromSDCard expects.
 */
package br.com.pellelio.flexpag.utils;

import android.os.Environment;

import java.io.File;

public class UtilChipSenha {

	public static File getDirFromSDCard(String numeroEstabelecimento) {
		File sdcard = Environment.getExternalStorageDirectory()
				.getAbsoluteFile();
		File dir = new File(sdcard, "FLEXPAG" + File.separator
				+ numeroEstabelecimento);

		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir;
	}

	public static File getFileFromSDCard(String numeroEstabelecimento,
			String imei, File dir) {
		String filePath = dir.getAbsolutePath() + File.separator + imei + "_"
				+ numeroEstabelecimento + ".fpg";
		File file = new File(filePath);
		return file;
	}
}
