/*
 * Builds a CREATE TABLE IF NOT EXISTS statement from a table name and a map of column names to
 * type text.
 */
package com.fennoro.database;

import java.util.HashMap;
import java.util.Map;

public class SqlBuilder {
    public static String buildCreateTable(String tableName, HashMap<String, String> columns) {
        StringBuffer buffer = new StringBuffer("CREATE TABLE IF NOT EXISTS "
                + tableName + " (");

        for (Map.Entry<String, String> entry : columns.entrySet()) {
            buffer.append(" ").append(entry.getKey()).append(" ")
                    .append(entry.getValue()).append(",");
        }

        // Strips the trailing comma, so table "t" with {a: "int"} yields "CREATE TABLE IF NOT
        // EXISTS t ( a int);". An empty map has no comma, and deleteCharAt(-1) throws.
        int commaIndex = buffer.lastIndexOf(",");
        buffer.deleteCharAt(commaIndex);
        buffer.append(");");

        return buffer.toString();
    }
}
