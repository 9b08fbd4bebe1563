package com.zalvevia.kaoqin.common.db;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills entities from JSON by reflection: each JSON key is the name of a field, public or private,
 * declared in the class or one of its superclasses. A key that is missing leaves the field as the
 * entity initialises it; a JSON null sets an object field to null. Static and final fields are
 * skipped. Any failure is printed and gives null.
 */
public class ParseJsonUtil {

	/**
	 * Supports String, Integer/int, Long/long, Double/double, Boolean/boolean, List<String> and
	 * String[] fields; other field types are left alone.
	 */
	public static <T> List<T> getList(JSONArray array, Class<T> className) {
		List<T> list = new ArrayList<T>();
		try {
			for (int i = 0; i < array.length(); i++) {
				// One element that fails to parse makes the whole call return null rather than a
				// shorter list.
				list.add(className.cast(getObject(array.getJSONObject(i), className, false)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	public static Object getObject(JSONObject object, Class<?> className) {
		try {
			return getObject(object, className, false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * For entities whose fields are all Strings: every value is taken as text, so a number 12
	 * becomes "12". Fields of other types are left alone.
	 */
	public static <T> List<T> getObjectListAllStringField(JSONArray array, Class<T> className) {
		List<T> list = new ArrayList<T>();
		try {
			for (int i = 0; i < array.length(); i++) {
				list.add(className.cast(getObject(array.getJSONObject(i), className, true)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	private static Object getObject(JSONObject object, Class<?> className, boolean onlyString) throws Exception {
		// newInstance needs an accessible no-argument constructor; without one the call fails and
		// the public methods return null.
		Object obj = className.newInstance();
		// Walks from the class up to, but not including, Object, so inherited fields are filled
		// too. A name declared in both a subclass and a superclass is set in each from the same
		// key.
		for (Class<?> c = className; c != null && c != Object.class; c = c.getSuperclass()) {
			Field[] fs = c.getDeclaredFields();
			for (int i = 0; i < fs.length; i++) {
				Field f = fs[i];
				int modifiers = f.getModifiers();
				String fieldName = f.getName();
				// Static and final fields are never written, and a key absent from the JSON leaves
				// the field's initial value.
				if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || !object.has(fieldName)) {
					continue;
				}
				Class<?> type = f.getType();
				if (onlyString && type != String.class) {
					continue;
				}
				// Allows private fields to be written.
				f.setAccessible(true);
				if (object.isNull(fieldName)) {
					// A primitive cannot hold null, so a JSON null keeps the primitive's initial
					// value.
					if (!type.isPrimitive()) {
						f.set(obj, null);
					}
					continue;
				}
				if (type == String.class) {
					f.set(obj, object.getString(fieldName));
				} else if (type == Integer.class || type == int.class) {
					// A value that cannot be read as a number throws, and the whole call then
					// returns null.
					f.set(obj, object.getInt(fieldName));
				} else if (type == Long.class || type == long.class) {
					f.set(obj, object.getLong(fieldName));
				} else if (type == Double.class || type == double.class) {
					f.set(obj, object.getDouble(fieldName));
				} else if (type == Boolean.class || type == boolean.class) {
					f.set(obj, object.getBoolean(fieldName));
				} else if (type == String[].class) {
					JSONArray values = object.getJSONArray(fieldName);
					String[] strings = new String[values.length()];
					for (int j = 0; j < values.length(); j++) {
						strings[j] = values.getString(j);
					}
					f.set(obj, strings);
				} else if (type.isAssignableFrom(ArrayList.class) && isStringList(f.getGenericType())) {
					JSONArray values = object.getJSONArray(fieldName);
					List<String> strings = new ArrayList<String>();
					for (int j = 0; j < values.length(); j++) {
						strings.add(values.getString(j));
					}
					f.set(obj, strings);
				}
			}
		}
		return obj;
	}

	private static boolean isStringList(Type type) {
		// A raw List has no type arguments, so it is not a ParameterizedType and is left alone.
		return type instanceof ParameterizedType
				&& ((ParameterizedType) type).getActualTypeArguments()[0] == String.class;
	}
}
