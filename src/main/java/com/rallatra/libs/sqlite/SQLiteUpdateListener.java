package com.rallatra.libs.sqlite;

/**
 * Callback before update data in row in table
 */
public interface SQLiteUpdateListener {
    /**
     * Performed before the updating table data
     * @param type update type
     * @param database db name
     * @param table table name
     * @param rowId row id
     */
    void onUpdate(Type type, String database, String table, long rowId);

    /**
     * Update data enum
     */
    enum Type {INSERT, DELETE, UPDATE}
}
