/*
 * Checks what MyReceiver does with incoming pushes. It stores the message, plays the alarm track,
 * raises the unread badge, and posts a notification only when no screen is shown. Other tests
 * cover a push-channel bind that fails and is retried while a user is logged in, and the alarm
 * text built for each type and sub-type. The overridden push collects every MediaPlayer created
 * during one push, so a test can see which sound played.
 */
package com.fennoro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennoro.base.BaseActivity;
import com.fennoro.base.BaseActivityGroup;
import com.fennoro.database.AppPreferences;
import com.fennoro.database.DatabaseFacade;
import com.fennoro.jpush.MyReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Alarm push, push bookkeeping, MyReceiver's rules. */
public class PushTest extends AppTest {
    /**
     * Holds shadows of the MediaPlayers created by the most recent push only.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Override
    protected void push(String title, String message) {
        players.clear();
        // The listener is registered before delivery so that players created inside super.push are
        // caught.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        super.push(title, message);
    }

    private int stored() {
        return DatabaseFacade.getMessages(app, "ann@example.com").size();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Counts every broadcast with this action sent on the app so far, so the counts only grow.
     */
    private long sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    /**
     * The retry test counts these RECEIVE_MESSAGE broadcasts as alias results.
     */
    private long aliasResults() {
        return sent("cn.jpush.android.intent.RECEIVE_MESSAGE");
    }

    @Test
    public void alarmPushIsStoredSoundsRaisesBadgeAndNotifiesWhileHidden() {
        signIn("ann@example.com", "secret");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();

        // With MainActivity resumed the push is stored and plays R.raw.track, and no notification
        // is posted.
        push("1", "Door|60|2");
        assertEquals(1, stored());
        assertEquals(R.raw.track, players.get(0).getSourceResId());
        // No drawing pass runs here, so onDraw is called by hand before the badge text is read.
        main.unreadBadge.onDraw(new Canvas());
        assertEquals("1", main.unreadBadge.getText().toString());
        assertEquals(0, notifications().size());

        // Once paused, "Door|131" with no sub-type is stored without a notification. "|131|3" is
        // notified under alarm_device, and the unread count stands at 2.
        controller.pause();
        push("2", "Door|131");
        assertEquals(2, stored());
        assertEquals(0, notifications().size());
        push("3", "|131|3");
        assertEquals(3, stored());
        assertEquals(2, AppPreferences.getInstance().getUnreadMsgCount(app));
        Notification notification = notifications().get(0);
        TextView title = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.title);
        assertEquals(text(R.string.alarm_device) + ":" + text(R.string.alarm_type4), title.getText().toString());
        // Both the notification and the NOTIFICATION_OPENED broadcast lead to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        new MyReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.TITLE", "2"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedChannelBindIsRetriedWhileLoggedInAndAliasResultsReachSettings() {
        // A uid is set with a token the cloud double never issued, so the channel bind fails and
        // is retried.
        AppPreferences.getInstance().setRecentLoginUid(app, "uid");
        AppPreferences.getInstance().setRecentLoginToken(app, "not-issued");
        Robolectric.buildActivity(MainActivity.class).create();
        // Results arrive at 500 ms, 1500 ms and then two more by 3500 ms with MessageActivity
        // started. After the uid is cleared, only one more arrives in 3000 ms.
        later(500);
        assertEquals(1, aliasResults());
        later(1000);
        assertEquals(2, aliasResults());
        start(MessageActivity.class);
        later(2000);
        assertEquals(4, aliasResults());
        AppPreferences.getInstance().setRecentLoginUid(app, "");
        later(3000);
        assertEquals(5, aliasResults());
        // Ten "Apptest" log lines must carry this alias.
        String alias = "Alias: " + cn.jpush.android.api.JPushInterface.getRegistrationID(app);
        assertEquals(10, ShadowLog.getLogsForTag("Apptest").stream().filter(l -> alias.equals(l.msg)).count());
    }

    @Test
    public void receiverFiltersMalformedPushesAndNotifiesOnlyWithNoScreenShown() {
        AppPreferences.getInstance().setRecentLoginUsername(app, "ann@example.com");
        // A non-numeric title "1a" is dropped, but a non-numeric type "Door|x|2" is still stored.
        // Only the valid 131 push sends receivePush, and it creates no player.
        push("1a", "Door|60|2");
        assertEquals(0, stored());
        push("2", "Door|x|2");
        assertEquals(1, stored());
        assertEquals(0, sent("receivePush"));
        push("3", "Door|131|1");
        assertEquals(1, sent("receivePush"));
        assertEquals(0, players.size());
        // These statics are set directly. With one active screen no notification is posted, and
        // with none, one is.
        BaseActivityGroup.paused = true;
        BaseActivity.activeCount = 1;
        push("4", "Door|131|1");
        assertEquals(0, notifications().size());
        BaseActivity.activeCount = 0;
        push("5", "Door|131|1");
        assertEquals(1, notifications().size());
    }

    @Test
    public void alarmTextFollowsTypeAndSubType() {
        // For type 131, sub-types 0 to 3 map to alarm_type1 to alarm_type4 and 4 gives "". Types
        // 60 and 61 put the sub-type before the text, 62 maps 0 and 1 to alarm_type11 and
        // alarm_type10, and 63 gives alarm_type6.
        MyReceiver receiver = new MyReceiver();
        assertEquals("D:" + text(R.string.alarm_type1), receiver.buildAlarmText("D", 131, 0));
        assertEquals("D:" + text(R.string.alarm_type2), receiver.buildAlarmText("D", 131, 1));
        assertEquals("D:" + text(R.string.alarm_type3), receiver.buildAlarmText("D", 131, 2));
        assertEquals("D:" + text(R.string.alarm_type4), receiver.buildAlarmText("D", 131, 3));
        assertEquals("", receiver.buildAlarmText("D", 131, 4));
        assertEquals("D:2" + text(R.string.alarm_type5), receiver.buildAlarmText("D", 60, 2));
        assertEquals("D:2" + text(R.string.alarm_type9), receiver.buildAlarmText("D", 61, 2));
        assertEquals("D:" + text(R.string.alarm_type11), receiver.buildAlarmText("D", 62, 0));
        assertEquals("D:" + text(R.string.alarm_type10), receiver.buildAlarmText("D", 62, 1));
        assertEquals("D:" + text(R.string.alarm_type6), receiver.buildAlarmText("D", 63, 0));
    }
}
