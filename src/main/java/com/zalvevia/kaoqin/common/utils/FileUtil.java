package com.zalvevia.kaoqin.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtil {

	/**
	 * Serializes the object to dir + name; dir ends with "/" and is created if it does not exist.
	 * Failures are only printed.
	 */
	public static void saveObjectToFile(Object object, String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		ObjectOutputStream out = null;
		try {
			// The object graph must be Serializable. Otherwise the error is only printed and a
			// partly written file can remain.
			out = new ObjectOutputStream(new FileOutputStream(new File(folder, name)));
			out.writeObject(object);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The object saved at path, or null when the file is missing or cannot be read.
	 */
	public static Object loadObjectFromFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// The caller casts the result, and the class must still match the one that was saved,
			// or reading fails and null is returned.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	// 去掉文件扩展名,例如"123.png"得到"123"
	public static String trimExtension(String fileName) {
		int index = fileName.lastIndexOf('.');
		// index > 0 keeps a name that starts with a dot, such as ".nomedia", whole. "a.b.png"
		// gives "a.b".
		if (index > 0) {
			return fileName.substring(0, index);
		}
		return fileName;
	}
}
