/*
 * Feeds raw panel replies through report and reads back the broadcast each one produces. It checks
 * the extras: command and sn, the BCD clock, the reordered status fields, unsigned zone values,
 * unpacked names, and phone numbers as digit strings. It also checks the broadcast and toast for a
 * failed write.
 */
package com.fennoro.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fennoro.AppTest;
import com.fennoro.R;
import com.gizwits.gizwifisdk.api.GizWifiDevice;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** Rules under the device screens: ReceiveDataTask's decoding of the panel's replies into "receiveData" broadcasts. */
public class ReceiveDataTaskTest extends AppTest {

    private GizWifiDevice panel;

    /**
     * Every test relies on the panel being listed in a DeviceAdapter and its row being bound
     * before any reply is reported.
     */
    @Before
    public void listThePanel() {
        panel = boundPanel("did-1");
        DeviceAdapter adapter = new DeviceAdapter(app);
        adapter.setDevices(Collections.singletonList(panel));
        adapter.onBindViewHolder(adapter.onCreateViewHolder(null, 0), 0);
    }

    /**
     * Returns only the newest broadcast, so each call checks the intent that followed its own
     * reply.
     */
    private Intent sent(int... bytes) {
        report(panel, bytes);
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        return all.get(all.size() - 1);
    }

    @Test
    public void statusCarriesItsFieldsInTheAppsOrderAndABcdTime() {
        // Bytes 2 to 7 are the BCD values 20 25 12 31 23 59, which give 2025:12:31:23:59. Bytes 8
        // to 42 hold their own index, so the data string shows the reordering: 25 to 31 come
        // before 21 to 24, and 36 to 42 before 32 to 35. The last byte, 200, is read unsigned.
        int[] status = Arrays.copyOf(new int[] {0x82, 1, 0x20, 0x25, 0x12, 0x31, 0x23, 0x59}, 44);
        for (int i = 8; i < 43; i++) {
            status[i] = i;
        }
        status[43] = 200;
        Intent intent = sent(status);
        assertEquals(0x82, intent.getIntExtra("cmd", 0));
        // A reply reported with no write before it is broadcast with sn 0.
        assertEquals(0, intent.getIntExtra("sn", -1));
        assertEquals("2025:12:31:23:59", intent.getStringExtra("timeData"));
        assertEquals("1:8:9:10:11:12:13:14:15:16:17:18:19:20:25:26:27:28:29:30:31:21:22:23:24:"
            + "36:37:38:39:40:41:42:32:33:34:35:200", intent.getStringExtra("data"));
    }

    @Test
    public void clockIsReadAsBcd() {
        // Fields are not zero-padded: 0x02 gives 2 and 0x09 gives 9.
        assertEquals("2005:2:28:9:30", sent(0x90, 0x20, 0x05, 0x02, 0x28, 0x09, 0x30).getStringExtra("timeData"));
    }

    @Test
    public void zonesListTheirFortyEightValuesUnsigned() {
        // The values 200 to 247 are all above 127, so reading them as signed bytes would make them
        // negative.
        int[] zones = new int[49];
        zones[0] = 0x93;
        for (int i = 1; i < 49; i++) {
            zones[i] = 199 + i;
        }
        String expected = IntStream.rangeClosed(200, 247).mapToObj(String::valueOf).collect(Collectors.joining(":"));
        assertEquals(expected, sent(zones).getStringExtra("data"));
    }

    @Test
    public void nameIsUnpackedFromSevenBitsIntoUtf16() {
        Intent intent = sent(0x98, 3, 8, 11, 0, 18, 0, 6, 8, 1, 88, 0, 54, 0, 0);
        assertEquals(3, intent.getIntExtra("index", 0));
        assertEquals("Hall", intent.getStringExtra("name"));
    }

    @Test
    public void phonesAreDigitStringsOfTheirLengths() {
        for (int cmd : new int[] {0x99, 0x9a}) {
            // Index 2 and length 4 give the digits 1, 3, 8, 0; the trailing 9 lies past the length
            // and is dropped.
            Intent intent = sent(cmd, 2, 4, 1, 3, 8, 0, 9);
            assertEquals(2, intent.getIntExtra("index", 0));
            assertEquals("1380", intent.getStringExtra("phone"));
        }
        for (int cmd : new int[] {0x9e, 0x9f}) {
            // Type 1, then lengths 2 and 3 split the digits into 12 and 345; the trailing 6 is
            // dropped.
            Intent intent = sent(cmd, 1, 2, 3, 1, 2, 3, 4, 5, 6);
            assertEquals(1, intent.getIntExtra("type", 0));
            assertEquals("12", intent.getStringExtra("phone1"));
            assertEquals("345", intent.getStringExtra("phone2"));
        }
    }

    @Test
    public void aFailedWriteIsBroadcastAndOnlySn4Toasts() {
        // Unsubscribing makes the write fail. With sn 5 the failure is only broadcast with result
        // false, while sn 4 also toasts the failure text followed by the SDK error name.
        panel.setSubscribe(false);
        ConcurrentHashMap<String, Object> query = new ConcurrentHashMap<String, Object>();
        query.put("ARM_DISARM_LS", new byte[] {2, 1, 2, 3, 4, -128});
        panel.write(query, 5);
        idle();
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        assertFalse(all.get(all.size() - 1).getBooleanExtra("result", true));
        assertNull(toast());
        panel.write(query, 4);
        idle();
        assertEquals(text(R.string.operator_failed) + " GIZ_SDK_DEVICE_NOT_SUBSCRIBED", toast());
    }
}
