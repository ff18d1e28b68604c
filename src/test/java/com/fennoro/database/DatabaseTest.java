/*
 * Runs FriendDao, MessageDao and DatabaseFacade against a real SQLite database from
 * DatabaseHelper. It checks which rows come back and in what order, what each write returns, and
 * the SQL that SqlBuilder builds.
 */
package com.fennoro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.fennoro.AppTest;
import com.sms.model.Device;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

/** Rules under the messages and the SMS devices: MessageDao, FriendDao, SqlBuilder. */
public class DatabaseTest extends AppTest {

    private SQLiteDatabase open() {
        return new DatabaseHelper(app, "WaleWifiDatabase.db", null, 3).getWritableDatabase();
    }

    /**
     * Every device gets the same number and password; only the owner differs, and the owner
     * decides whether queryAdmins returns the device.
     */
    private static Device device(String owner, String name) {
        Device device = new Device();
        device.setUsername(owner);
        device.setName(name);
        device.setNumber("5550100");
        device.setPassword("1234");
        return device;
    }

    @Test
    public void friendRowsComeBackOnlyForAdminAndChangeByTheirId() {
        FriendDao dao = new FriendDao(open());
        dao.insert(device("guest", "Other"));
        long id = dao.insert(device("admin", "Home"));
        // A null device inserts nothing and returns -1 instead of a row id.
        assertEquals(-1, dao.insert(null));
        List<Device> admins = dao.queryAdmins(app);
        assertEquals(1, admins.size());
        Device home = admins.get(0);
        assertEquals(id, home.getId());
        assertEquals("Home", home.getName());
        assertEquals("5550100", home.getNumber());

        home.setName("Shop");
        dao.update(home);
        assertEquals("Shop", dao.queryAdmins(app).get(0).getName());
        // deleteById returns the number of rows removed. An id five past the only row matches
        // nothing and gives 0.
        assertEquals(0, dao.deleteById(home.getId() + 5));
        assertEquals(1, dao.deleteById(home.getId()));
        assertTrue(dao.queryAdmins(app).isEmpty());
    }

    @Test
    public void messagesAreKeptPerUserAndComeBackNewestFirst() {
        // Ann's two rows are split by one of Bob's, so the result proves both the filter by user
        // and the newest-first order by id.
        for (String[] row : new String[][]{{"ann", "first"}, {"bob", "other"}, {"ann", "second"}}) {
            MessageRecord record = new MessageRecord();
            record.activeUser = row[0];
            record.messageData = row[1];
            DatabaseFacade.addMessage(app, record);
        }
        List<MessageRecord> ann = DatabaseFacade.getMessages(app, "ann");
        assertEquals(2, ann.size());
        assertEquals("second", ann.get(0).messageData);
        assertEquals("first", ann.get(1).messageData);
        assertTrue(ann.get(0).id > ann.get(1).id);
        assertEquals(-1, new MessageDao(open()).insert(null));

        DatabaseFacade.deleteMessages(app, "ann");
        assertTrue(DatabaseFacade.getMessages(app, "ann").isEmpty());
        assertEquals("other", DatabaseFacade.getMessages(app, "bob").get(0).messageData);
    }

    @Test
    public void createTableSqlListsColumnsAndRejectsAnEmptyMap() {
        HashMap<String, String> columns = new HashMap<>();
        columns.put("id", "integer");
        // One column gives a space before its name and no trailing separator.
        assertEquals("CREATE TABLE IF NOT EXISTS t ( id integer);", SqlBuilder.buildCreateTable("t", columns));
        // An empty map must throw StringIndexOutOfBoundsException, which the catch treats as a
        // pass; returning normally fails the test.
        try {
            SqlBuilder.buildCreateTable("t", new HashMap<String, String>());
            throw new AssertionError("empty map accepted");
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }
}
