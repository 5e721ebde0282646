// Stand-in for afinal's net.tsz.afinal.FinalDb: entities kept in a real SQLite file in the app's data dir,
// one table per class (@Table name or the class name), the declared non-static fields of supported types as
// columns, key = the @Id field or a field named id (an int key is given on save and written back).
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

public class FinalDb {

	private static FinalDb instance;
	private final SQLiteDatabase db;
	private final Map<Class<?>, Info> infos = new HashMap<Class<?>, Info>();

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized FinalDb create(Context context) {
		if (instance == null) {
			instance = new FinalDb(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public synchronized void save(Object entity) {
		Info info = info(entity.getClass());
		ContentValues values = values(info, entity);
		Object key = info.id == null ? null : get(info.id, entity);
		if (info.id != null && isInt(info.id.getType()) && (key == null || ((Number) key).longValue() == 0)) {
			values.remove(info.idColumn);
		}
		long row = db.insert(info.table, null, values);
		// After a successful insert, the new row id is written back into an int key field that was
		// 0 or null. afinal's plain save leaves the entity's id as it was; only its saveBindId
		// sets it.
		if (row != -1 && info.id != null && isInt(info.id.getType()) && !values.containsKey(info.idColumn)) {
			set(info.id, entity, row);
		}
	}

	public synchronized void update(Object entity) {
		Info info = info(entity.getClass());
		if (info.id == null) {
			return;
		}
		ContentValues values = values(info, entity);
		values.remove(info.idColumn);
		// null fields keep their stored value (Cottoms_Fragment updates cached attachments whose caseTypeid is unset)
		for (String column : new ArrayList<String>(values.keySet())) {
			if (values.get(column) == null) {
				values.remove(column);
			}
		}
		db.update(info.table, values, info.idColumn + "=?", new String[] { String.valueOf(get(info.id, entity)) });
	}

	public synchronized void delete(Object entity) {
		Info info = info(entity.getClass());
		if (info.id != null) {
			db.delete(info.table, info.idColumn + "=?", new String[] { String.valueOf(get(info.id, entity)) });
		}
	}

	public synchronized <T> T findById(Object id, Class<T> clazz) {
		Info info = info(clazz);
		if (info.id == null || id == null) {
			return null;
		}
		List<T> list = query(clazz, info.idColumn + "=?", new String[] { String.valueOf(id) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null, null);
	}

	/** The callers pass either a column to order by ("lasetime") or a condition ("type=12212"). */
	public synchronized <T> List<T> findAll(Class<T> clazz, String orderByOrWhere) {
		// A string that looks like a column list, each column with an optional asc or desc, is
		// used as ORDER BY, and any other string as a WHERE clause. afinal's findAll(Class,
		// String) always takes the string as an order-by.
		if (orderByOrWhere != null && orderByOrWhere.matches("(?i)\\s*\\w+(\\s+(asc|desc))?(\\s*,\\s*\\w+(\\s+(asc|desc))?)*\\s*")) {
			return query(clazz, null, null, orderByOrWhere);
		}
		return query(clazz, orderByOrWhere, null, null);
	}

	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return query(clazz, where, null, null);
	}

	private <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
		Info info = info(clazz);
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(info.table, null, where, args, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Map.Entry<String, Field> e : info.columns.entrySet()) {
					int i = c.getColumnIndex(e.getKey());
					if (i >= 0 && !c.isNull(i)) {
						Field f = e.getValue();
						Class<?> t = f.getType();
						if (t == String.class) {
							f.set(entity, c.getString(i));
						} else if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
							set(f, entity, c.getDouble(i));
						} else if (t == boolean.class || t == Boolean.class) {
							f.set(entity, c.getLong(i) != 0);
						} else if (t == Date.class) {
							f.set(entity, new Date(c.getLong(i)));
						} else {
							set(f, entity, c.getLong(i));
						}
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			Log.e("FinalDb", "read " + info.table, e);
		} finally {
			c.close();
		}
		return list;
	}

	private Info info(Class<?> clazz) {
		Info info = infos.get(clazz);
		if (info != null) {
			return info;
		}
		info = new Info();
		Table table = clazz.getAnnotation(Table.class);
		info.table = table != null && table.name().length() > 0 ? table.name() : clazz.getName().replace('.', '_').replace('$', '_');
		Field byName = null;
		for (Field f : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || columnType(f.getType()) == null) {
				continue;
			}
			f.setAccessible(true);
			Id id = f.getAnnotation(Id.class);
			if (id != null && info.id == null) {
				info.id = f;
				info.idColumn = id.column().length() > 0 ? id.column() : f.getName();
			} else if (byName == null && f.getName().equalsIgnoreCase("id")) {
				byName = f;
			}
		}
		if (info.id == null && byName != null) {
			info.id = byName;
			info.idColumn = byName.getName();
		}
		java.util.Set<String> names = new java.util.HashSet<String>();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + info.table + "\" (");
		if (info.id != null) {
			info.columns.put(info.idColumn, info.id);
			names.add(info.idColumn.toLowerCase());
			sql.append('"').append(info.idColumn).append(isInt(info.id.getType()) ? "\" INTEGER PRIMARY KEY AUTOINCREMENT" : "\" TEXT PRIMARY KEY");
		}
		for (Field f : clazz.getDeclaredFields()) {
			if (f == info.id || Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || columnType(f.getType()) == null
					|| !names.add(f.getName().toLowerCase())) {
				continue;
			}
			f.setAccessible(true);
			info.columns.put(f.getName(), f);
			sql.append(info.columns.size() > 1 ? ", \"" : "\"").append(f.getName()).append("\" ").append(columnType(f.getType()));
		}
		db.execSQL(sql.append(')').toString());
		infos.put(clazz, info);
		return info;
	}

	private ContentValues values(Info info, Object entity) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Field> e : info.columns.entrySet()) {
			String column = e.getKey();
			Object v = get(e.getValue(), entity);
			if (v == null) {
				values.putNull(column);
			} else if (v instanceof Boolean) {
				values.put(column, (Boolean) v ? 1 : 0);
			} else if (v instanceof Date) {
				values.put(column, ((Date) v).getTime());
			} else if (v instanceof Double || v instanceof Float) {
				values.put(column, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				values.put(column, ((Number) v).longValue());
			} else {
				values.put(column, v.toString());
			}
		}
		return values;
	}

	private static String columnType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return isInt(t) || t == boolean.class || t == Boolean.class || t == Date.class ? "INTEGER" : null;
	}

	private static boolean isInt(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class || t == Short.class;
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void set(Field f, Object entity, Number n) {
		try {
			Class<?> t = f.getType();
			if (t == int.class || t == Integer.class) {
				f.set(entity, n.intValue());
			} else if (t == long.class || t == Long.class) {
				f.set(entity, n.longValue());
			} else if (t == short.class || t == Short.class) {
				f.set(entity, n.shortValue());
			} else if (t == float.class || t == Float.class) {
				f.set(entity, n.floatValue());
			} else {
				f.set(entity, n.doubleValue());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static class Info {
		String table;
		Field id;
		String idColumn;
		Map<String, Field> columns = new java.util.LinkedHashMap<String, Field>();
	}
}
