/* Stand-in for xUtils 3 (org.xutils): Selector, a query on one entity's table (where, orderBy, findFirst, findAll). */
package org.xutils.db;

import android.database.Cursor;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

public final class Selector<T> {
    private final DbManager db;
    private final TableEntity<T> table;
    private WhereBuilder where;
    private final StringBuilder orderBy = new StringBuilder();

    public Selector(DbManager db, TableEntity<T> table) {
        this.db = db;
        this.table = table;
    }

    public Selector<T> where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector<T> orderBy(String columnName, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? " ORDER BY \"" : ", \"").append(columnName)
                .append(desc ? "\" DESC" : "\" ASC");
        return this;
    }

    public T findFirst() throws DbException {
        List<T> list = find(" LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> findAll() throws DbException {
        return find("");
    }

    private List<T> find(String limit) throws DbException {
        String sql = "SELECT * FROM \"" + table.getName() + "\"";
        String[] args = new String[0];
        if (where != null) {
            sql += " WHERE " + where.getSql();
            args = where.getArgs();
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.getDatabase().rawQuery(sql + orderBy + limit, args)) {
            while (cursor.moveToNext()) {
                result.add(table.fromCursor(cursor));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        return result;
    }
}
