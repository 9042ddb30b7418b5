/*
 * Stand-in for LitePal's DataSupport (org.litepal.crud, not served by any registry). Each model class
 * gets its own SQLite table, named after the class and created on first use, with one column per
 * declared int/long/short/float/double/boolean/char/String field (other fields are not stored).
 * Conditions are an SQL where clause followed by its '?' values, as in LitePal. updateAll writes
 * every stored field, also those at Java default values (which LitePal would leave out).
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
    private static SQLiteOpenHelper helper;
    private static Context helperContext;
    private static final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    /**
     * Always inserts a new row and never writes the new id back to the model, whereas LitePal's
     * save() updates the row of a model already saved and keeps its id.
     */
    public boolean save() {
        return database(getClass()).insert(getClass().getSimpleName(), null, values(this)) != -1;
    }

    public int updateAll(String... conditions) {
        return database(getClass()).update(getClass().getSimpleName(), values(this),
                clause(conditions), args(conditions));
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return database(modelClass).delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions) {
        // Models come back with any id field unset, because fields() leaves id out, while LitePal
        // fills it from the row.
        List<Field> fields = fields(modelClass);
        List<T> list = new ArrayList<T>();
        Cursor cursor = database(modelClass).query(modelClass.getSimpleName(), null,
                clause(conditions), args(conditions), null, null, "id");
        try {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (!cursor.isNull(column)) {
                        field.set(model, read(cursor, column, field.getType()));
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static Object read(Cursor cursor, int column, Class<?> type) {
        if (type == String.class) return cursor.getString(column);
        if (type == int.class) return cursor.getInt(column);
        if (type == long.class) return cursor.getLong(column);
        if (type == short.class) return cursor.getShort(column);
        if (type == float.class) return cursor.getFloat(column);
        if (type == double.class) return cursor.getDouble(column);
        if (type == boolean.class) return cursor.getInt(column) != 0;
        return cursor.getString(column).charAt(0);
    }

    private static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(model.getClass())) {
                Object value = field.get(model);
                if (value instanceof Boolean) {
                    value = (Boolean) value ? 1 : 0;
                }
                // The column's type turns the text back into a number where it declares one.
                values.put(field.getName(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static String columnType(Class<?> type) {
        if (type == float.class || type == double.class) return "real";
        if (type == String.class || type == char.class) return "text";
        return "integer";
    }

    /** The stored fields of a model: its own and its superclasses' up to DataSupport. */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.getName().equals("id")
                        && (field.getType().isPrimitive() || field.getType() == String.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static synchronized SQLiteDatabase database(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (helper == null || helperContext != context) {
            // The name and version are fixed here, whereas LitePal reads both from litepal.xml.
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            helperContext = context;
            createdTables.clear();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // An existing table is never altered, so a field added later has no column and writes to
        // it fail, whereas LitePal adds columns when the version in litepal.xml goes up.
        if (createdTables.add(modelClass)) {
            StringBuilder sql = new StringBuilder("create table if not exists ")
                    .append(modelClass.getSimpleName()).append(" (id integer primary key autoincrement");
            for (Field field : fields(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }
}
