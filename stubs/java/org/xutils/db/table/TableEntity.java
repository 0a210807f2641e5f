/* Stand-in for xUtils 3 (org.xutils): TableEntity, an entity class's table read from its @Table/@Column
   annotations, with the conversion between objects and rows. */
package org.xutils.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TableEntity<T> {
    private final Class<T> type;
    private final String name;
    private final Map<String, Field> columns = new LinkedHashMap<>();
    private final Map<String, String> properties = new LinkedHashMap<>();
    private String idName;

    public TableEntity(Class<T> type) throws DbException {
        Table table = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            if (table == null) {
                table = c.getAnnotation(Table.class);
            }
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || columns.containsKey(column.name())) {
                    continue;
                }
                field.setAccessible(true);
                columns.put(column.name(), field);
                properties.put(column.name(), column.property());
                if (column.isId()) {
                    idName = column.name();
                }
            }
        }
        if (table == null || idName == null) {
            throw new DbException(type.getName() + " has no @Table or no id @Column");
        }
        name = table.name();
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getIdName() {
        return idName;
    }

    public String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (");
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            String column = e.getKey();
            sql.append('"').append(column).append("\" ");
            if (column.equals(idName)) {
                sql.append("INTEGER PRIMARY KEY AUTOINCREMENT, ");
                continue;
            }
            Class<?> t = e.getValue().getType();
            // Every field that is not a String becomes INTEGER and is stored as a long, so a float
            // or double loses its fraction. xUtils maps these to REAL, and it also converts types
            // such as Date and byte[], which this stub cannot store.
            sql.append(t == String.class ? "TEXT" : "INTEGER");
            sql.append(' ').append(properties.get(column)).append(", ");
        }
        sql.setLength(sql.length() - 2);
        return sql.append(')').toString();
    }

    /** The row of an entity; the id goes in only when it is set (not 0). */
    public ContentValues toValues(Object entity) throws DbException {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                Object v = e.getValue().get(entity);
                if (e.getKey().equals(idName) && (v == null || ((Number) v).longValue() == 0)) {
                    continue;
                }
                if (v instanceof Boolean) {
                    v = (Boolean) v ? 1 : 0;
                }
                if (v == null) {
                    values.putNull(e.getKey());
                } else if (v instanceof String) {
                    values.put(e.getKey(), (String) v);
                } else {
                    values.put(e.getKey(), ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException ex) {
            throw new DbException(ex);
        }
        return values;
    }

    public long getId(Object entity) throws DbException {
        try {
            Object v = columns.get(idName).get(entity);
            return v == null ? 0 : ((Number) v).longValue();
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void setId(Object entity, long id) throws DbException {
        setField(columns.get(idName), entity, id);
    }

    /** A new entity from the cursor's current row; a missing or NULL column keeps the field's default. */
    public T fromCursor(Cursor cursor) throws DbException {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                int i = cursor.getColumnIndex(e.getKey());
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = e.getValue().getType();
                if (t == String.class) {
                    e.getValue().set(entity, cursor.getString(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    e.getValue().set(entity, cursor.getInt(i) != 0);
                } else {
                    // Only int, Integer, long and Long fields take this value. The field set
                    // rejects other number types, which xUtils converts.
                    setField(e.getValue(), entity, cursor.getLong(i));
                }
            }
            return entity;
        } catch (ReflectiveOperationException ex) {
            throw new DbException(ex);
        }
    }

    private static void setField(Field field, Object entity, long n) throws DbException {
        Class<?> t = field.getType();
        try {
            if (t == int.class || t == Integer.class) {
                field.set(entity, (int) n);
            } else {
                field.set(entity, n);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }
}
