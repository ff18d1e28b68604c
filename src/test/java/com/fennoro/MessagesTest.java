/*
 * Tests the alarm message list on MainActivity's messages tab, and MessageAdapter's text and
 * colour for each message type. Push payloads are pipe-separated, beginning with a name, a type
 * and a sub-type, with a time in Unix seconds last. The list shows the newest message first. A
 * push that arrives while the list is shown refreshes it and leaves the unread count at 0, while
 * one arriving on the other tab counts as unread.
 */
package com.fennoro;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.fennoro.adapter.MessageAdapter;
import com.fennoro.database.AppPreferences;
import com.fennoro.database.DatabaseFacade;
import com.fennoro.database.MessageRecord;

import org.junit.Test;

/** Message list, MessageAdapter's rules. */
public class MessagesTest extends AppTest {

    /**
     * Forces a layout so the child at index exists, then returns its name text.
     */
    private static String row(RecyclerView list, int index) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(index).findViewById(R.id.text_name)).getText().toString();
    }

    @Test
    public void messageListShowsNewestFirstRefreshesOnPushAndClearsAfterConfirm() {
        signIn("ann@example.com", "secret");
        // For type 60 the row shows the sub-type after the colon: "Door|60|2" reads "Door:2"
        // followed by alarm_type5.
        push("1", "Door|60|2|0|1500033600");
        MainActivity main = start(MainActivity.class);
        // layout_2 switches MainActivity to the messages tab, which is fetched from the
        // LocalActivityManager by its id.
        main.findViewById(R.id.layout_2).performClick();
        MessageActivity messages = (MessageActivity) main.getLocalActivityManager().getActivity("MessageActivity");
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        assertEquals("Door:2" + text(R.string.alarm_type5), row(list, 0));

        // The new push goes on top, and the Door row moves to index 1.
        push("2", "Hall|131|3|0|1500033600");
        assertEquals("Hall:" + text(R.string.alarm_type4), row(list, 0));
        assertEquals("Door:2" + text(R.string.alarm_type5), row(list, 1));
        assertEquals(0, AppPreferences.getInstance().getUnreadMsgCount(app));

        messages.findViewById(R.id.text_clear).performClick();
        // Declining keeps both stored messages. Confirming deletes them, and idle lets that finish
        // before the count and the re-laid-out list are checked.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(2, DatabaseFacade.getMessages(app, "ann@example.com").size());
        messages.findViewById(R.id.text_clear).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(0, DatabaseFacade.getMessages(app, "ann@example.com").size());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(0, list.getChildCount());

        // On the layout_1 tab a push is not seen, so the unread count rises to 1.
        main.findViewById(R.id.layout_1).performClick();
        push("3", "Gate|131|3|0|1500033600");
        assertEquals(1, AppPreferences.getInstance().getUnreadMsgCount(app));
    }

    @Test
    public void rowTextAndColourFollowTheMessageType() {
        // Only a username is set: records carry activeUser "ann", and the adapter built from app
        // reads them back.
        AppPreferences.getInstance().setRecentLoginUsername(app, "ann");
        // Each row is {payload head, expected text, expected colour}. Types 61 and 62 are blue, 63
        // is red, and 131 is black except sub-type 3, which is red. An empty name shows
        // alarm_device.
        String[][] rows = {
                {"D|62|0", "D:" + text(R.string.alarm_type11), "" + Color.BLUE},
                {"D|62|1", "D:" + text(R.string.alarm_type10), "" + Color.BLUE},
                {"D|61|2", "D:2" + text(R.string.alarm_type9), "" + Color.BLUE},
                {"D|63|0", "D:" + text(R.string.alarm_type12), "" + Color.RED},
                {"D|131|0", "D:" + text(R.string.alarm_type1), "" + Color.BLACK},
                {"D|131|1", "D:" + text(R.string.alarm_type2), "" + Color.BLACK},
                {"D|131|2", "D:" + text(R.string.alarm_type3), "" + Color.BLACK},
                {"D|131|3", "D:" + text(R.string.alarm_type4), "" + Color.RED},
                {"D|60|2", "D:2" + text(R.string.alarm_type5), "" + Color.RED},
                {"|7|0", text(R.string.alarm_device) + ":" + text(R.string.alarm_type6), "" + Color.BLACK},
        };
        // Rows are added in reverse so that, with the newest shown first, adapter position i
        // matches rows[i].
        for (int i = rows.length - 1; i >= 0; i--) {
            MessageRecord record = new MessageRecord();
            // The "|0|" field and the time are appended so every record has the full payload.
            record.messageData = rows[i][0] + "|0|1500033600";
            record.activeUser = "ann";
            DatabaseFacade.addMessage(app, record);
        }
        MessageAdapter adapter = new MessageAdapter(app);
        // One holder is reused, and binding each position overwrites both the text and the colour.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        TextView name = holder.itemView.findViewById(R.id.text_name);
        for (int i = 0; i < rows.length; i++) {
            adapter.onBindViewHolder(holder, i);
            assertEquals(rows[i][1], name.getText().toString());
            assertEquals(Integer.parseInt(rows[i][2]), name.getCurrentTextColor());
            // The first ten characters of the time must equal the yyyy/MM/dd date of 1500033600
            // seconds, times 1000, in the default time zone.
            assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(1500033600000L)), ((TextView) holder.itemView.findViewById(R.id.text_time)).getText().toString().substring(0, 10));
        }
    }
}
