/*
 * Pins AppUtil's pure helpers with worked values: BCD decoding of clock bytes, the digits-only
 * check, and the bit shifts that pack and unpack zone names.
 */
package com.fennoro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/** AppUtil rules: BCD clock, isNumeric (phones, pushes) and zone-name bit shifts. */
public class AppUtilTest {

    @Test
    public void bcdBytesReadAsDecimalAndHexDigitsFail() {
        // byteToInt reads a byte's two hex digits as a decimal number, so 0x12 gives 12. A digit
        // from A to F throws.
        assertEquals(12, AppUtil.byteToInt((byte) 0x12));
        assertEquals(5, AppUtil.byteToInt((byte) 0x05));
        assertEquals(99, AppUtil.byteToInt((byte) 0x99));
        assertThrows(NumberFormatException.class, () -> AppUtil.byteToInt((byte) 0x1A));
        // combineBytes puts the first byte's digits in front: 0x20 and 0x05 give 2005, and 0x05
        // and 0x12 give 512. A non-decimal digit gives 0 instead of throwing.
        assertEquals(2005, AppUtil.combineBytes((byte) 0x20, (byte) 0x05));
        assertEquals(2000, AppUtil.combineBytes((byte) 0x20, (byte) 0x00));
        assertEquals(512, AppUtil.combineBytes((byte) 0x05, (byte) 0x12));
        assertEquals(0, AppUtil.combineBytes((byte) 0x20, (byte) 0x0A));
        assertEquals(0, AppUtil.combineBytes((byte) 0x2B, (byte) 0x24));
    }

    @Test
    public void onlyAsciiDigitsAreNumeric() {
        assertTrue(AppUtil.isNumeric("0123456789"));
        // Null, empty, a sign, a decimal point, a space, a letter and non-ASCII digits all fail.
        for (String text : new String[]{null, "", "-1", "1.5", " 1", "12a", "\u0661\u0662"}) {
            assertFalse(text, AppUtil.isNumeric(text));
        }
    }

    @Test
    public void leftShiftUndoesRightShift() {
        // Counts from 1 to 16 cross byte boundaries. The packed bytes must differ from the input,
        // and shifting them back must restore it.
        for (int count : new int[]{1, 7, 8, 9, 16}) {
            byte[] name = new byte[count];
            for (int i = 0; i < count; i++) {
                name[i] = (byte) (0xC1 + 13 * i);
            }
            byte[] packed = AppUtil.shiftRightBits(name, (byte) count);
            assertFalse(Arrays.equals(name, Arrays.copyOf(packed, count)));
            assertArrayEquals(name, AppUtil.shiftLeftBits(packed, (byte) count));
        }
        assertArrayEquals(new byte[]{0x41}, AppUtil.shiftLeftBits(new byte[]{0x20, 0x40, 0, 0}, (byte) 1));
    }

    @Test
    public void shiftsStopFrom113Bytes() {
        byte[] name = new byte[128];
        name[0] = 2;
        // Up to 112 bytes, both shifts change the first byte, from 2 to 1 or from 2 to 4. From 113
        // bytes they leave it as it is.
        assertEquals(1, AppUtil.shiftRightBits(name, (byte) 112)[0]);
        assertEquals(4, AppUtil.shiftLeftBits(name.clone(), (byte) 112)[0]);
        assertEquals(2, AppUtil.shiftRightBits(name, (byte) 113)[0]);
        assertEquals(2, AppUtil.shiftLeftBits(name.clone(), (byte) 113)[0]);
    }
}
