/*
 * Static helpers that keep no state of their own: BCD byte decoding, dp-to-pixel conversion, time
 * formatting, showing the keyboard, launching another app, string checks, and bit shifting across
 * byte arrays.
 */
package com.fennoro.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 杂项工具，暂时存放所有APP用到的共用方法。
 */

public class AppUtil {
    /**
     * 将一个字节的十六进制表示按十进制数解析（BCD码转整数），如：0x12 -> 12
     */
    public static int byteToInt(byte b) {
        // Masking with 0xFF keeps high bytes positive, so (byte) 0x99 gives "99", which parses to
        // 99. A byte with a hex digit a–f, such as 0x1A, makes parseInt throw
        // NumberFormatException here.
        return Integer.parseInt(Integer.toHexString(b & 0xFF));
    }

    /**
     * 将两个字节按BCD码组合成整数，如：0x20、0x05 -> 2005；解析失败返回0
     */
    public static int combineBytes(byte b1, byte b2) {
        // The masks stop sign extension, so bytes above 0x7F read as their unsigned value.
        int highByte = b1 & 0xFF;
        int lowByte = b2 & 0xFF;

        try {
            String highDigits = Integer.toHexString(highByte);
            String lowDigits = Integer.toHexString(lowByte);
            // 补足0
            lowDigits = Integer.parseInt(lowDigits) < 10 ? "0" + lowDigits : lowDigits;
            return Integer.parseInt(highDigits + lowDigits);
        }catch(Exception e){
            return 0;
        }

    }

    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // The float result is truncated toward zero by the cast; for example, 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * timeMillis is in milliseconds since the epoch and is formatted in the default time zone.
     * context is not used.
     */
    public static String formatTime(Context context, long timeMillis) {
        String format = "yyyy/MM/dd HH:mm";
        // A new formatter is built on each call, in the default locale; HH is the 24-hour clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = new Date(timeMillis);
        } catch (Exception e) {

        }
        if (date != null) {
            return dateFormat.format(date);
        }
        return "";
    }

    /**
     * 用户延迟显示输入法
     * @param context
     * @param editText
     */
    public static void showKeyboardDelayed(final Context context, final EditText editText) {

        // The task runs once after 800 ms on the Timer's own thread, not the UI thread, and then
        // ends that thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if( inputManager != null)
                    inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 800);
    }

    /**
     * 判断当前语言是否是中文
     * @param context
     * @return
     */
    public static boolean isChineseLocale(Context context) {

        // getLanguage() returns codes such as "zh" or "en", so any Chinese locale returns true,
        // whatever its region.
        if (context.getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
            return true;
        }
        return false;
    }

    /**
     * 指定的包已安装时，启动 com.yoosee 的主界面
     */
    public static boolean launchPackageApp(Context context, String pkgName) {
        PackageInfo pInfo = null;
        try {
            // A missing package is caught and logged, and the method then returns false without
            // starting anything.
            pInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pInfo == null) {
            return false;
        }

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setComponent(new ComponentName("com.yoosee", "com.jwkj.activity.MainActivity"));
        context.startActivity(i);

        return true;
    }

    /**
     * 判断是否为数字
     * @param str
     * @return
     */
    public static boolean isNumeric(String str){
        // The empty check is needed because [0-9]* also matches an empty string. matches()
        // requires the whole string to be digits, so "12a", "-1" and "1.5" return false.
        if(str == null || "".equals(str))
            return false;
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    public static boolean containsOnlyChars(String target, char[] chars){
        // An empty target returns true, and a null target throws at target.length(). Each
        // character is compared with every entry of chars, so "abba" with {'a', 'b'} is true.
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            boolean matched = false;
            for (char ch : chars) {
                if (c == ch) {
                    matched = true;
                    break;
                }
            }

            if (!matched) {
                return false;
            }
        }

        return true;
    }

    /**
     * 逐轮将字节右移一位，移出的最低位补到下一字节的最高位
     */
    public static byte[] shiftRightBits(byte[] b, byte count) {

        // b must hold at least count bytes for the copy, and b itself is left unchanged. For count
        // 8, shiftIndex is 8/8 + 8 = 9 and buffer has 12 bytes, so writes at endIndex + 1 stay in
        // bounds.
        int shiftIndex = count / 8 + count;
        byte[] buffer = new byte[shiftIndex + 3];
        System.arraycopy(b, 0, buffer, 0, count);

        int endIndex = (byte) shiftIndex;

        // A count that is not a multiple of 8 adds one round and one byte; for example, count 5
        // gives endIndex 6.
        if (count % 8 > 0) {
            endIndex ++ ;
            endIndex = (byte) endIndex;
        }

        // Round i shifts the bytes from endIndex down to i. Each byte's low bit becomes the high
        // bit of the byte after it. Because bytes are taken from high index to low, that next byte
        // has already been shifted when the carry is OR-ed in.
        for (int i = 0; i <= endIndex; i++, i = (byte) i) {
            for (int j = endIndex; j >= i; j--, j = (byte) j) {

                byte low = (byte) (buffer[j] & 0x01);
                low = (byte) (low << 7);

                // 右移1位 ，并清除最高位（有符号时需要考虑移位后会填充1的情况）
                buffer[j] = (byte) (0x7F & (buffer[j] >> 1));
                buffer[j + 1] |= low;

            }
        }
        return buffer;
    }

    /**
     * 逐轮将字节左移一位，并用下一字节的最高位补到最低位，返回前 count 个字节
     */
    public static byte[] shiftLeftBits(byte[] b, byte count) {

        // b is shifted in place and must have at least endIndex + 2 bytes, since each step reads
        // b[j + 1]. For count 8, endIndex is 9, so b needs 11 bytes.
        int endIndex = (byte) (count / 8 + count);

        if (count % 8 > 0) {
            endIndex ++ ;
            endIndex = (byte) endIndex;
        }

        for (int i = 0; i <= endIndex; i++, i = (byte) i) {
            // Round i shifts the bytes from endIndex - i through endIndex, so the window grows by
            // one byte per round. Each byte takes the next byte's high bit, which is read before
            // that byte is shifted in the same round.
            for (int j = (byte) (endIndex - i); j <= endIndex; j++, j = (byte) j) {

                byte high = (byte) (b[j + 1] & 0x80);
                byte carryBit = (byte) ((high >> 7) & 0x01);


                b[j] <<= 1;
                b[j] &= 0xFE;
                b[j] |= carryBit;

            }
        }

        // Only the first count bytes are returned, as a new array; b keeps the shifted data.
        byte[] buffer = new byte[count];
        System.arraycopy(b, 0, buffer, 0, count);
        return buffer;
    }

    /**
     * 邮箱地址校验
     * @param email 邮箱地址
     * @return true为正确的邮箱，反之为false
     */
    public static boolean isEmail(String email)
    {
        String regex="\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";//复杂匹配
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(email);

        return m.matches();
    }
}
