/*
 * Reads values from the current row of a Cursor by column name. It can also fill a new instance of
 * a given class through reflection, copying each matching column into that class's int and String
 * fields.
 */
package com.zalvevia.kaoqin.main.util;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class CursorUtil {

	public static String getString(Cursor c, String keyword) {
		// getColumnIndex gives -1 for an unknown column, so callers must pass a column that
		// exists.
		return c.getString(c.getColumnIndex(keyword));
	}

	public static int getInt(Cursor c, String keyword) {
		return c.getInt(c.getColumnIndex(keyword));
	}

	public static Object getObject(Cursor c, Class<?> className) {
		Object obj = null;
		try {
			// The class needs an accessible no-argument constructor. Any failure here or in the
			// loop makes the method return null.
			obj = className.newInstance();
			Field[] fs = className.getDeclaredFields();
			for (int i = 0; i < fs.length; i++) {
				Field f = fs[i];
				f.setAccessible(true);
				Type type = f.getGenericType();

				String fieldName = f.getName();
				if (StringUtil.isHas(c.getColumnNames(), fieldName)) {
					// Only fields declared exactly as int or String are filled, and all other
					// fields keep their defaults.
					if (type.equals(int.class)) {
						int value = getInt(c, fieldName);
						f.set(obj, value);
					} else if (type.equals(String.class)) {
						String value = getString(c, fieldName);
						f.set(obj, value);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
}
