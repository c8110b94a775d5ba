/*
 * Stand-in for xUtils 2's com.lidroid.xutils.DbUtils, which no registry serves.
 * Keeps objects in an SQLite database ("xUtils.db" in the app's databases folder): one table per
 * class (its name with '.' replaced by '_'), one column per instance field of type String, int,
 * long, boolean, float or double (boxed or not). A field named "id" or "_id" is the primary key:
 * saveOrUpdate replaces the row with the same key, or inserts a new row (filling in a numeric key).
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static DbUtils instance;

    private final SQLiteDatabase db;
    private final Set<String> checkedTables = new HashSet<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized DbUtils create(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
        }
        return instance;
    }

    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            ensureTable(type);
            Field idField = idField(type);
            ContentValues values = new ContentValues();
            for (Field f : columns(type)) {
                Object v = f.get(entity);
                if (f.equals(idField) && (v == null || isZeroNumber(v))) {
                    continue;
                }
                put(values, f.getName(), v);
            }
            long rowId = db.insertWithOnConflict(quote(table(type)), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) {
                throw new DbException("cannot save " + type.getName());
            }
            if (idField != null && isZeroNumber(idField.get(entity))) {
                if (idField.getType() == int.class || idField.getType() == Integer.class) {
                    idField.set(entity, (int) rowId);
                } else {
                    idField.set(entity, rowId);
                }
            }
        } catch (IllegalAccessException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        List<T> result = new ArrayList<>();
        try {
            if (!tableExists(table(entityType))) {
                return result;
            }
            Constructor<T> ctor = entityType.getDeclaredConstructor();
            ctor.setAccessible(true);
            List<Field> fields = columns(entityType);
            Cursor c = db.query(quote(table(entityType)), null, null, null, null, null, null);
            try {
                while (c.moveToNext()) {
                    T item = ctor.newInstance();
                    for (Field f : fields) {
                        int col = c.getColumnIndex(f.getName());
                        if (col >= 0 && !c.isNull(col)) {
                            f.set(item, read(c, col, f.getType()));
                        }
                    }
                    result.add(item);
                }
            } finally {
                c.close();
            }
            return result;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        try {
            if (tableExists(table(entityType))) {
                db.delete(quote(table(entityType)), null, null);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void ensureTable(Class<?> type) {
        String table = table(type);
        if (checkedTables.contains(table)) {
            return;
        }
        Field idField = idField(type);
        List<Field> fields = columns(type);
        if (!tableExists(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(table)).append(" (");
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                sql.append(i == 0 ? "" : ", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
                if (f.equals(idField)) {
                    sql.append(" PRIMARY KEY");
                }
            }
            db.execSQL(sql.append(')').toString());
        } else {
            // Columns for fields added to the class since the table was made.
            Set<String> existing = new HashSet<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
            try {
                while (c.moveToNext()) {
                    existing.add(c.getString(c.getColumnIndex("name")));
                }
            } finally {
                c.close();
            }
            for (Field f : fields) {
                if (!existing.contains(f.getName())) {
                    db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(f.getName()) + " " + sqlType(f.getType()));
                }
            }
        }
        checkedTables.add(table);
    }

    private boolean tableExists(String table) {
        Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            if (f.getName().equals("id") || f.getName().equals("_id")) {
                return f;
            }
        }
        return null;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || sqlType(f.getType()) == null || !names.add(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static boolean isZeroNumber(Object v) {
        return (v instanceof Integer || v instanceof Long) && ((Number) v).longValue() == 0;
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof String) {
            values.put(key, (String) v);
        } else if (v instanceof Boolean) {
            values.put(key, (Boolean) v ? 1 : 0);
        } else if (v instanceof Integer || v instanceof Long) {
            values.put(key, ((Number) v).longValue());
        } else {
            values.put(key, ((Number) v).doubleValue());
        }
    }

    private static Object read(Cursor c, int col, Class<?> t) {
        if (t == String.class) {
            return c.getString(col);
        }
        if (t == int.class || t == Integer.class) {
            return c.getInt(col);
        }
        if (t == long.class || t == Long.class) {
            return c.getLong(col);
        }
        if (t == boolean.class || t == Boolean.class) {
            return c.getInt(col) != 0;
        }
        if (t == float.class || t == Float.class) {
            return c.getFloat(col);
        }
        return c.getDouble(col);
    }
}
