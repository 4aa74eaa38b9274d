// A small replacement for LitePal, written for this project: only the members the code calls, over
// android.database.sqlite. One table per entity class (those that extend LitePalSupport), made from its
// fields on first use; columns that a class gains later are added.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.crud.LitePalSupport;

public class LitePal {
    /**
     * Database name and version 1 are fixed here, whereas LitePal takes both from its litepal.xml
     * configuration.
     */
    static final String DB_NAME = "litepal.db";
    private static Context context;
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> ready = new HashSet<>();
    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();

    public static void initialize(Context ctx) {
        synchronized (LitePal.class) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            helper = null;
            ready.clear();
        }
    }

    public static FluentQuery where(String... conditions) { return new FluentQuery().where(conditions); }
    public static FluentQuery select(String... columns) { return new FluentQuery().select(columns); }
    public static FluentQuery order(String column) { return new FluentQuery().order(column); }
    public static FluentQuery limit(int value) { return new FluentQuery().limit(value); }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = new FluentQuery().where("id = ?", String.valueOf(id)).find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }
    public static <T> T find(Class<T> modelClass, int id) { return find(modelClass, (long) id); }

    public static <T> List<T> findAll(Class<T> modelClass) { return new FluentQuery().find(modelClass); }

    public static int count(Class<?> modelClass) { return new FluentQuery().count(modelClass); }

    public static int delete(Class<?> modelClass, long id) {
        return db(modelClass).delete(tableName(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }
    public static int delete(Class<?> modelClass, int id) { return delete(modelClass, (long) id); }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = db(modelClass);
        if (conditions == null || conditions.length == 0) return db.delete(tableName(modelClass), null, null);
        return db.delete(tableName(modelClass), conditions[0], args(conditions));
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return db(modelClass).update(tableName(modelClass), values, "id = ?", new String[]{String.valueOf(id)});
    }
    public static int update(Class<?> modelClass, ContentValues values, int id) { return update(modelClass, values, (long) id); }

    // ---- used by FluentQuery and LitePalSupport, not by the program ----

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length <= 1) return null;
        String[] a = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, a, 0, a.length);
        return a;
    }

    public static String tableName(Class<?> modelClass) { return modelClass.getSimpleName(); }

    /** The stored fields of an entity class and its superclasses below LitePalSupport. */
    static synchronized List<Field> fields(Class<?> modelClass) {
        List<Field> list = fieldCache.get(modelClass);
        if (list != null) return list;
        list = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.getName().contains("$")) continue;
                if (columnType(f.getType()) == null || f.getName().equalsIgnoreCase("id")) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        fieldCache.put(modelClass, list);
        return list;
    }

    /** The entity's own id field, if it declares one. */
    static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Any other field type gets null and is skipped by fields(), so byte[] fields and fields
     * holding other models or lists are neither stored nor read here, unlike LitePal, which keeps
     * byte[] as a blob and maps associations between models.
     */
    static String columnType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class
                || t == Date.class) return "integer";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "real";
        if (t == String.class || t == char.class || t == Character.class) return "text";
        return null;
    }

    public static SQLiteDatabase db(Class<?> modelClass) {
        synchronized (LitePal.class) {
            if (context == null) throw new IllegalStateException("LitePal.initialize(context) was not called");
            if (helper == null) {
                helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                    @Override public void onCreate(SQLiteDatabase db) { }
                    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
                };
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            if (modelClass != null && ready.add(modelClass)) ensureTable(db, modelClass);
            return db;
        }
    }

    /**
     * Tables are made lazily, one class at a time, on that class's first db() call, and later
     * schema changes only add missing columns. Removed or renamed fields keep their old columns,
     * and no version bump is needed. LitePal instead upgrades the whole schema when the
     * litepal.xml version rises, and drops columns of removed fields.
     */
    private static void ensureTable(SQLiteDatabase db, Class<?> modelClass) {
        String table = tableName(modelClass);
        Set<String> have = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (c.moveToNext()) have.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
        }
        if (have.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(table).append("\" (id integer primary key autoincrement");
            for (Field f : fields(modelClass)) sql.append(", \"").append(f.getName()).append("\" ").append(columnType(f.getType()));
            db.execSQL(sql.append(")").toString());
            return;
        }
        for (Field f : fields(modelClass)) {
            if (!have.contains(f.getName().toLowerCase()))
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + f.getName() + "\" " + columnType(f.getType()));
        }
    }

    public static ContentValues toValues(Object model) {
        ContentValues v = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                Object o = f.get(model);
                String name = "\"" + f.getName() + "\"";
                if (o == null) v.putNull(name);
                else if (o instanceof Boolean) v.put(name, (Boolean) o ? 1 : 0);
                else if (o instanceof Date) v.put(name, ((Date) o).getTime());
                else if (o instanceof Long) v.put(name, (Long) o);
                else if (o instanceof Number && !(o instanceof Float || o instanceof Double)) v.put(name, ((Number) o).intValue());
                else if (o instanceof Number) v.put(name, ((Number) o).doubleValue());
                else v.put(name, o.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return v;
    }

    static <T> T fromCursor(Class<T> modelClass, Cursor c) {
        try {
            java.lang.reflect.Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            T model = ctor.newInstance();
            Map<String, Field> byName = new HashMap<>();
            for (Field f : fields(modelClass)) byName.put(f.getName().toLowerCase(), f);
            for (int i = 0; i < c.getColumnCount(); i++) {
                String col = c.getColumnName(i).toLowerCase();
                if (col.equals("id")) {
                    long id = c.getLong(i);
                    ((LitePalSupport) model).assignBaseObjId(id);
                    setId(model, id);
                    continue;
                }
                Field f = byName.get(col);
                if (f == null || c.isNull(i)) continue;
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) f.set(model, c.getInt(i));
                else if (t == long.class || t == Long.class) f.set(model, c.getLong(i));
                else if (t == short.class || t == Short.class) f.set(model, c.getShort(i));
                else if (t == byte.class || t == Byte.class) f.set(model, (byte) c.getInt(i));
                else if (t == boolean.class || t == Boolean.class) f.set(model, c.getInt(i) != 0);
                else if (t == float.class || t == Float.class) f.set(model, c.getFloat(i));
                else if (t == double.class || t == Double.class) f.set(model, c.getDouble(i));
                else if (t == Date.class) f.set(model, new Date(c.getLong(i)));
                else if (t == char.class || t == Character.class) { String s = c.getString(i); if (!s.isEmpty()) f.set(model, s.charAt(0)); }
                else f.set(model, c.getString(i));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes a row id into the entity's own id field (Long, Integer or their primitives). */
    public static void setId(Object model, long id) {
        Field f = idField(model.getClass());
        if (f == null) return;
        try {
            Class<?> t = f.getType();
            if (t == long.class || t == Long.class) f.set(model, id);
            else if (t == int.class || t == Integer.class) f.set(model, (int) id);
            else if (t == String.class) f.set(model, String.valueOf(id));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
