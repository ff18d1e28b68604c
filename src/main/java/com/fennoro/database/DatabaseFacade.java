/*
 * Static entry points for the message and friend tables. Each call builds a DatabaseHelper for
 * "WaleWifiDatabase.db" at schema version 3, opens a writable database, hands it to a MessageDao
 * or FriendDao, closes it, and returns the DAO's result. Both the synchronized modifier and the
 * inner block lock DatabaseFacade.class, so only one of these calls runs at a time in the process.
 * No connection is held between calls, so callers need no open or close order.
 */
package com.fennoro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sms.model.Device;

import java.util.ArrayList;
import java.util.List;

public class DatabaseFacade {
    public static synchronized List<MessageRecord> getMessages(Context context, String activeUser) {
        synchronized (DatabaseFacade.class) {
            // The file name and version must match in every method here; a higher version would
            // make SQLiteOpenHelper run onUpgrade on the next open.
            DatabaseHelper databaseHelper
                    = new DatabaseHelper(context,
                    "WaleWifiDatabase.db", null, 3);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();

            MessageDao dao = new MessageDao(database);
            List<MessageRecord> result = dao.queryByUser(activeUser);

            // The records are already copied out of the cursor, so the database can be closed
            // before reversing.
            database.close();

            // Return the records in reverse query order
            List<MessageRecord> invertResult = new ArrayList<MessageRecord>();
            // Index i takes element size-1-i, so rows returned by the DAO as [a, b, c] come back
            // as [c, b, a]. An empty result gives an empty list.
            for (int i = 0; i < result.size(); i++) {
                invertResult.add(result.get(result.size() - 1 - i));
            }
            return invertResult;
        }
    }

    public static synchronized void addMessage(Context context, MessageRecord msgRecord) {
        synchronized (DatabaseFacade.class) {
            DatabaseHelper databaseHelper
                    = new DatabaseHelper(context,
                    "WaleWifiDatabase.db", null, 3);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();

            MessageDao dao = new MessageDao(database);
            dao.insert(msgRecord);

            database.close();
        }
    }

    public static synchronized void deleteMessages(Context context, String activeUser) {
        synchronized (DatabaseFacade.class) {
            DatabaseHelper databaseHelper
                    = new DatabaseHelper(context,
                    "WaleWifiDatabase.db", null, 3);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();

            MessageDao dao = new MessageDao(database);
            dao.deleteByUser(activeUser);

            database.close();
        }
    }

    public static synchronized List<Device> getFriends(Context context) {
        synchronized (DatabaseFacade.class) {
            DatabaseHelper databaseHelper
                    = new DatabaseHelper(context,
                    "WaleWifiDatabase.db", null, 3);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();

            FriendDao dao = new FriendDao(database);
            // Only rows whose username column is "admin" are returned, whatever else the table
            // holds.
            List<Device> result = dao.queryAdmins(context);

            database.close();

            return result;
        }
    }

    public static synchronized void addFriend(Context context, Device friend) {
        synchronized (DatabaseFacade.class) {
            DatabaseHelper databaseHelper
                    = new DatabaseHelper(context,
                    "WaleWifiDatabase.db", null, 3);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();

            FriendDao dao = new FriendDao(database);
            dao.insert(friend);

            database.close();
        }
    }

    public static synchronized void deleteFriend(Context context, Device device) {
        synchronized (DatabaseFacade.class) {
            DatabaseHelper databaseHelper
                    = new DatabaseHelper(context,
                    "WaleWifiDatabase.db", null, 3);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();

            FriendDao dao = new FriendDao(database);
            // The row is deleted by the device's id alone and other fields are ignored; an id with
            // no row deletes nothing.
            dao.deleteById(device.getId());

            database.close();
        }
    }

    public static synchronized void updateFriend(Context context, Device friend) {
        synchronized (DatabaseFacade.class) {
            DatabaseHelper databaseHelper
                    = new DatabaseHelper(context,
                    "WaleWifiDatabase.db", null, 3);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();

            FriendDao dao = new FriendDao(database);
            // FriendDao.update matches on friend.getId(), so the Device must carry an id as read
            // back by getFriends.
            dao.update(friend);

            database.close();
        }
    }
}
