/*
 * Maps Device objects to rows of the "friend" table over an SQLiteDatabase that the caller opens
 * and closes. createTableSql supplies the schema that DatabaseHelper runs. insert, update and
 * deleteById write rows, and queryAdmins reads them back into new Device objects. Ids come from
 * SQLite on insert and are then used to match rows on update and delete.
 */
package com.fennoro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.sms.model.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendDao {
    private SQLiteDatabase database;

    public FriendDao(SQLiteDatabase db) {
        this.database = db;
    }

    public static String createTableSql() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", "integer PRIMARY KEY");
        map.put("username", "varchar");
        map.put("name", "varchar");
        map.put("phone", "varchar");
        map.put("password", "varchar");

        // HashMap iteration order decides the column order in the generated statement, so it need
        // not follow the put calls. The cursor reads below look columns up by name, so they do not
        // depend on that order.
        return SqlBuilder.buildCreateTable("friend", map);
    }

    public long insert(Device device) {
        ContentValues values;
        if (device != null) {
            values = new ContentValues();

            // No id is put, so SQLite assigns one for the integer primary key column.
            values.put("name", device.getName());
            values.put("username", device.getUsername());
            values.put("phone", device.getNumber());
            values.put("password", device.getPassword());
        } else
            return -1;

        try {
            // Returns the new row id, or -1 for a null device or a constraint violation; the
            // violation is printed rather than thrown.
            return database.insertOrThrow("friend", null, values);
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Selects rows whose username is "admin" and copies all five columns into a new Device per
     * row. No match gives an empty list.
     */
    public List<Device> queryAdmins(Context context) {
        List<Device> result = new ArrayList<Device>();

        String sql = "SELECT * FROM friend WHERE username=?";

        Cursor cursor = database.rawQuery(sql,
                new String[]{"admin"});

        if (cursor != null) {
            while (cursor.moveToNext()) {

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String phone = cursor.getString(cursor.getColumnIndex("phone"));
                String password = cursor.getString(cursor.getColumnIndex("password"));

                Device device = new Device();
                device.setId(id);
                device.setUsername(username);
                device.setName(name);
                device.setNumber(phone);
                device.setPassword(password);

                result.add(device);
            }
            cursor.close();
        }

        return result;
    }

    public int deleteById(int id) {
        // Returns the number of rows removed, which is 0 when no row has that id.
        return database.delete("friend", "id=?",
                new String[]{String.valueOf(id)});
    }

    public void update(Device device) {
        ContentValues values = new ContentValues();

        values.put("name", device.getName());
        values.put("username", device.getUsername());
        values.put("phone", device.getNumber());
        values.put("password", device.getPassword());

        try {
            // Rows are matched by id; if none matches nothing changes, and constraint violations
            // are logged and dropped.
            database.update("friend", values,
                    "id=?", new String[]{String.valueOf(device.getId())});
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
        }
    }
}
