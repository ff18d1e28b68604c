/*
 * Reads and writes MessageRecord rows in "message_table" through an SQLiteDatabase supplied by the
 * caller. Records are grouped by their activeUser string: insert stores one, queryByUser fetches
 * all for a user, and deleteByUser removes them all. The schema comes from createTableSql, which
 * DatabaseHelper runs.
 */
package com.fennoro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageDao {
    private SQLiteDatabase database;

    public MessageDao(SQLiteDatabase db) {
        this.database = db;
    }

    public static String createTableSql() {
        HashMap<String, String> map = new HashMap<String, String>();
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        map.put("id", "integer PRIMARY KEY AUTOINCREMENT");
        map.put("messageData", "varchar");
        map.put("activeUser", "varchar");

        return SqlBuilder.buildCreateTable("message_table", map);
    }

    public long insert(MessageRecord msgRecord) {
        ContentValues values;
        if (msgRecord != null) {
            values = new ContentValues();

            values.put("messageData", msgRecord.messageData);
            values.put("activeUser", msgRecord.activeUser);
        } else
            return -1;

        try {
            // Only messageData and activeUser are written. The id SQLite assigns is returned, or
            // -1 for a null record or a constraint violation.
            return database.insertOrThrow("message_table", null, values);
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    public List<MessageRecord> queryByUser(String activeUser) {
        List<MessageRecord> result = new ArrayList<MessageRecord>();

        String sql = "SELECT * FROM message_table WHERE activeUser=?";

        // No ORDER BY is given, so row order is whatever SQLite returns;
        // DatabaseFacade.getMessages reverses it.
        Cursor cursor = database.rawQuery(sql, new String[]{activeUser});

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String msgData = cursor.getString(cursor.getColumnIndex("messageData"));
                cursor.getString(cursor.getColumnIndex("activeUser"));
                MessageRecord record = new MessageRecord();
                record.id = id;
                record.messageData = msgData;
                // The query matched activeUser exactly, so the parameter holds the same value as
                // the row's column.
                record.activeUser = activeUser;
                result.add(record);
            }
            cursor.close();
        }

        return result;
    }

    public int deleteByUser(String activeUser) {
        return database.delete("message_table", "activeUser=?",
                new String[]{activeUser});
    }
}
