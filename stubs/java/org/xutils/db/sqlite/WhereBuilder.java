/* Stand-in for xUtils 3 (org.xutils): WhereBuilder, one "column op value" condition with its value bound. */
package org.xutils.db.sqlite;

public class WhereBuilder {
    /**
     * Only one condition and one value are held; xUtils's and, or and expr chaining is absent.
     */
    private final String sql;
    private final Object arg;

    private WhereBuilder(String sql, Object arg) {
        this.sql = sql;
        this.arg = arg;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        if (value == null) {
            return new WhereBuilder("\"" + columnName + "\" IS " + ("=".equals(op) ? "" : "NOT ") + "NULL", null);
        }
        if (value instanceof Boolean) {
            value = (Boolean) value ? 1 : 0;
        }
        return new WhereBuilder("\"" + columnName + "\" " + op + " ?", value);
    }

    /** The condition, with one "?" per bound value. */
    public String getSql() {
        return sql;
    }

    /** The bound values, in order, as SQLite's text arguments (column affinity makes them numbers again). */
    public String[] getArgs() {
        return arg == null ? new String[0] : new String[]{String.valueOf(arg)};
    }
}
