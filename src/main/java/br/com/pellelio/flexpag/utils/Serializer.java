package br.com.pellelio.flexpag.utils;

import br.com.pellelio.api.models.classes.VendaChipSenha;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.List;

/**
 * Grava e le o arquivo de copia de seguranca das vendas chip e senha (serializacao Java).
 */
public class Serializer {

	public static void serialize(List<VendaChipSenha> vendas, File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(fos);
			out.writeObject(vendas);
		} finally {
			if (out != null) {
				out.close();
			} else {
				fos.close();
			}
		}
	}

	/**
	 * Returns null when the file cannot be read or holds no valid object. Only the classes that a
	 * list of sales is made of are read: the app's models and java.lang, java.util and java.math
	 * with the calendar's time zone and primitive arrays.
	 */
	public static Object deserialize(File file) {
		ObjectInputStream in = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			in = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName().replaceFirst("^\\[+L?", "");
					if (!name.matches("[BCDFIJSZ]|((java\\.(lang|util|math)|br\\.com\\.pellelio\\.api\\.models\\.classes)\\.[^.]+|(sun|libcore)\\.util\\.(calendar\\.)?ZoneInfo);?")) {
						throw new InvalidClassException(desc.getName(), "not part of a sales backup");
					}
					return super.resolveClass(desc);
				}
			};
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
