/*
 * Decodes one data callback on the main thread and rebroadcasts it as a "receiveData" intent
 * limited to this app's package. The ARM_DISARM_LS byte array inside the "data" entry is always
 * logged. For sn 0 only, its first byte selects a command whose fields become extras. A 0x82 reply
 * that arrives while a loading dialog shows opens ControlActivity instead. Every callback ends in
 * a broadcast carrying device, result and sn. A failed sn 4 write also closes the loading dialog
 * and toasts.
 */
package com.fennoro.adapter;

import android.content.Intent;
import android.util.Log;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.fennoro.ControlActivity;
import com.fennoro.R;
import com.fennoro.util.AppUtil;
import com.fennoro.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

class ReceiveDataTask implements Runnable{
    final DeviceListener listener;
    final GizWifiErrorCode result;
    /**
     * The SDK's map; the parsed fields sit in a nested map under its "data" key.
     */
    final ConcurrentHashMap dataMap;
    /**
     * sn 0 is the only value whose payload is decoded. sn 4 is the value the arm-frame writes use.
     */
    final int sn;
    final GizWifiDevice device;

    ReceiveDataTask(DeviceListener deviceListener, GizWifiErrorCode result, ConcurrentHashMap dataMap, int sn, GizWifiDevice device){
        listener = deviceListener;
        this.result = result;
        this.dataMap = dataMap;
        this.sn = sn;
        this.device = device;
    }

    @Override
    public void run() {
        // Logging runs for any sn. For example, bytes {0x82, 0x01} give "130-1-", because each
        // byte is masked to unsigned first.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            if (dataMap.get("data") != null) {
                ConcurrentHashMap<String, Object> map = (ConcurrentHashMap) dataMap.get("data");
                if (map.get("ARM_DISARM_LS") != null) {
                    // Reset per payload, so the log holds only the latest frame.
                    listener.receivedLog = "";
                    byte[] binArray = (byte[]) map.get("ARM_DISARM_LS");
                    for (byte temp : binArray) {
                        listener.receivedLog += (temp & 0xFF) + "-";
                    }
                    Log.e("my", listener.receivedLog + "  sn:" + sn);
                }
            }
        }

        // Created before parsing so every branch adds its extras to this one intent.
        Intent intent = new Intent();
        intent.setAction("receiveData");
        intent.setPackage(listener.adapter.context.getPackageName());
        intent.putExtra("device", device);
        // Decoding needs success and sn 0. Any other sn, or a missing data map or ARM_DISARM_LS
        // key, yields a broadcast with only device, result and sn.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            // 收到设备返回的解析后数据
            if (sn == 0) {
                if (dataMap.get("data") != null) {
                    ConcurrentHashMap<String, Object> map = (ConcurrentHashMap) dataMap.get("data");
                    if (map.get("ARM_DISARM_LS") != null) {
                        byte[] binArray = (byte[]) map.get("ARM_DISARM_LS");
                        // Masked to unsigned so that 0x80 compares as 128 rather than -128. A code
                        // with no case below adds no cmd extra.
                        int cmd = binArray[0] & 0xFF;
                        // timeData is filled only by 0x82 and 0x90; data only by 0x82, 0x93, 0x9c
                        // and 0x9d.
                        String timeData = "";
                        String data = "";
                        switch (cmd) {
                            // The password-error toast appears only when a loading dialog was
                            // open, and the dialog is closed with it; cmd is added either way.
                            case 0x80: {
                                // 设备密码错误
                                intent.putExtra("cmd", cmd);
                                if (listener.adapter.progressDialog != null) {
                                    listener.adapter.progressDialog.dismiss();
                                    listener.adapter.progressDialog = null;
                                    ToastUtil.showToastText(listener.adapter.context,
                                        listener.adapter.context.getResources().getString(R.string.error_device_password));
                                }
                            }
                            break;
                            // Only the command code is passed on.
                            case 0x81:
                                intent.putExtra("cmd", cmd);
                                break;
                            // Byte 1 is the state and bytes 2–7 the time fields. Bytes 8–42 are
                            // single values and byte 43 is gaojingState, so the frame needs at
                            // least 44 bytes or an index throws.
                            case 0x82: {
                                int state = binArray[1] & 0xFF;
                                int b8 = binArray[8] & 0xFF;
                                int b9 = binArray[9] & 0xFF;
                                int b10 = binArray[10] & 0xFF;
                                int b11 = binArray[11] & 0xFF;
                                int b12 = binArray[12] & 0xFF;
                                int b13 = binArray[13] & 0xFF;
                                int b14 = binArray[14] & 0xFF;
                                int b15 = binArray[15] & 0xFF;
                                int b16 = binArray[16] & 0xFF;
                                int b17 = binArray[17] & 0xFF;
                                int b18 = binArray[18] & 0xFF;
                                int b19 = binArray[19] & 0xFF;
                                int b20 = binArray[20] & 0xFF;
                                int b25 = binArray[25] & 0xFF;
                                int b26 = binArray[26] & 0xFF;
                                int b27 = binArray[27] & 0xFF;
                                int b28 = binArray[28] & 0xFF;
                                int b29 = binArray[29] & 0xFF;
                                int b30 = binArray[30] & 0xFF;
                                int b31 = binArray[31] & 0xFF;
                                int b21 = binArray[21] & 0xFF;
                                int b22 = binArray[22] & 0xFF;
                                int b23 = binArray[23] & 0xFF;
                                int b24 = binArray[24] & 0xFF;
                                int b36 = binArray[36] & 0xFF;
                                int b37 = binArray[37] & 0xFF;
                                int b38 = binArray[38] & 0xFF;
                                int b39 = binArray[39] & 0xFF;
                                int b40 = binArray[40] & 0xFF;
                                int b41 = binArray[41] & 0xFF;
                                int b42 = binArray[42] & 0xFF;
                                int b32 = binArray[32] & 0xFF;
                                int b33 = binArray[33] & 0xFF;
                                int b34 = binArray[34] & 0xFF;
                                int b35 = binArray[35] & 0xFF;

                                // The year comes from two bytes through AppUtil.combineBytes; the
                                // other time fields are single bytes read through
                                // AppUtil.byteToInt.
                                int year = AppUtil.combineBytes(binArray[2], binArray[3]);
                                int month = AppUtil.byteToInt(binArray[4]);
                                int day = AppUtil.byteToInt(binArray[5]);
                                int hour = AppUtil.byteToInt(binArray[6]);
                                int min = AppUtil.byteToInt(binArray[7]);

                                int gaojingState = binArray[43] & 0xFF;

                                // The numbers are joined without padding, so minute 7 appears as
                                // "7", not "07".
                                timeData = year + ":" + month + ":" + day + ":" + hour + ":" + min;
                                // The order is not ascending: state, bytes 8–20, 25–31, 21–24,
                                // 36–42, 32–35, then byte 43, which makes 37 fields. Anyone
                                // splitting on ":" sees this order, so keep it unchanged.
                                data = state + ":" + b8 + ":" + b9 + ":" + b10 + ":" + b11 + ":" +
                                    b12 + ":" + b13 + ":" + b14 + ":" + b15 + ":" +
                                    b16 + ":" + b17 + ":" + b18 + ":" + b19 + ":" +
                                    b20 + ":" + b25 + ":" + b26 + ":" + b27 + ":" +
                                    b28 + ":" + b29 + ":" + b30 + ":" + b31 + ":" +
                                    b21 + ":" + b22 + ":" + b23 + ":" + b24 + ":" +
                                    b36 + ":" + b37 + ":" + b38 + ":" + b39 + ":" +
                                    b40 + ":" + b41 + ":" + b42 + ":" + b32 + ":" +
                                    b33 + ":" + b34 + ":" + b35 + ":" + gaojingState;

                                // During a subscribe flow the first 0x82 opens ControlActivity
                                // with these fields and clears the dialog. The broadcast then
                                // carries no cmd.
                                if (listener.adapter.progressDialog != null && listener.adapter.progressDialog.isShowing()) {
                                    listener.adapter.progressDialog.dismiss();
                                    listener.adapter.progressDialog = null;
                                    Intent intent1 = new Intent(listener.adapter.context, ControlActivity.class);
                                    intent1.putExtra("device", device);
                                    intent1.putExtra("cmd", cmd);
                                    intent1.putExtra("state", state);
                                    intent1.putExtra("gaojingState", gaojingState);
                                    intent1.putExtra("timeData", timeData);
                                    intent1.putExtra("data", data);
                                    listener.adapter.context.startActivity(intent1);
                                } else {
                                    // Without a loading dialog the same fields go out in the
                                    // broadcast instead.
                                    intent.putExtra("cmd", cmd);
                                    intent.putExtra("timeData", timeData);
                                    intent.putExtra("data", data);
                                }
                            }
                            break;
                            // 0x83, 0x85–0x8c, 0x92 and 0xa0 all pass byte 1 as "state".
                            case 0x83: {
                                intent.putExtra("cmd", cmd);
                                int state = binArray[1] & 0xFF;
                                intent.putExtra("state", state);
                            }
                            break;
                            // 0x84 and 0x8d–0x8f pass byte 1 as "value" instead.
                            case 0x84: {
                                intent.putExtra("cmd", cmd);
                                int value = binArray[1] & 0xFF;
                                intent.putExtra("value", value);
                            }
                            break;
                            case 0x85: {
                                intent.putExtra("cmd", cmd);
                                int state = binArray[1] & 0xFF;
                                intent.putExtra("state", state);
                            }
                            break;
                            case 0x86: {
                                intent.putExtra("cmd", cmd);
                                int state = binArray[1] & 0xFF;
                                intent.putExtra("state", state);
                            }
                            break;
                            case 0x87: {
                                intent.putExtra("cmd", cmd);
                                int state = binArray[1] & 0xFF;
                                intent.putExtra("state", state);
                            }
                            break;
                            case 0x88: {
                                intent.putExtra("cmd", cmd);
                                int state = binArray[1] & 0xFF;
                                intent.putExtra("state", state);
                            }
                            break;
                            case 0x89: {
                                intent.putExtra("cmd", cmd);
                                int state = binArray[1] & 0xFF;
                                intent.putExtra("state", state);
                            }
                            break;
                            case 0x8a: {
                                intent.putExtra("cmd", cmd);
                                int state = binArray[1] & 0xFF;
                                intent.putExtra("state", state);
                            }
                            break;
                            case 0x8b: {
                                intent.putExtra("cmd", cmd);
                                int state = binArray[1] & 0xFF;
                                intent.putExtra("state", state);
                            }
                            break;
                            case 0x8c: {
                                intent.putExtra("cmd", cmd);
                                int state = binArray[1] & 0xFF;
                                intent.putExtra("state", state);
                            }
                            break;
                            case 0x8d: {
                                intent.putExtra("cmd", cmd);
                                int value = binArray[1] & 0xFF;
                                intent.putExtra("value", value);
                            }
                            break;
                            case 0x8e: {
                                intent.putExtra("cmd", cmd);
                                int value = binArray[1] & 0xFF;
                                intent.putExtra("value", value);
                            }
                            break;
                            case 0x8f: {
                                intent.putExtra("cmd", cmd);
                                int value = binArray[1] & 0xFF;
                                intent.putExtra("value", value);
                            }
                            break;
                            // The same unpadded time format as 0x82's timeData, read from bytes
                            // 1–6 because there is no state byte.
                            case 0x90: {
                                timeData = AppUtil.combineBytes(binArray[1], binArray[2]) + ":" + AppUtil.byteToInt(binArray[3])
                                    + ":" + AppUtil.byteToInt(binArray[4]) + ":" + AppUtil.byteToInt(binArray[5])
                                    + ":" + AppUtil.byteToInt(binArray[6]);
                                intent.putExtra("cmd", cmd);
                                intent.putExtra("timeData", timeData);
                            }
                            break;
                            // Only the command code is passed on.
                            case 0x91: {
                                intent.putExtra("cmd", cmd);
                            }
                            break;
                            case 0x92: {
                                int state = binArray[1] & 0xFF;
                                intent.putExtra("cmd", cmd);
                                intent.putExtra("state", state);
                            }
                            break;
                            case 0x93: {
                                // Joins the 48 bytes after the command with ":" and no trailing
                                // separator; the frame needs 49 bytes. Values 5,0,… give "5:0:…".
                                for (int i = 0; i < 12 * 4; i++) {
                                    if (i != 12 * 4 - 1) {
                                        data += (binArray[i + 1] & 0xFF) + ":";
                                    } else {
                                        data += binArray[i + 1] & 0xFF;
                                    }
                                }
                                intent.putExtra("cmd", cmd);
                                intent.putExtra("data", data);
                            }
                            break;
                            case 0x94: {
                                // Byte 1 is an index and byte 2 a state.
                                int index = binArray[1] & 0xFF;
                                int state = binArray[2] & 0xFF;
                                intent.putExtra("cmd", cmd);
                                intent.putExtra("index", index);
                                intent.putExtra("state", state);
                            }
                            break;
                            case 0x95: {
                                // Byte 1 is an index and byte 2 a type.
                                int index = binArray[1] & 0xFF;
                                int type = binArray[2] & 0xFF;
                                intent.putExtra("cmd", cmd);
                                intent.putExtra("index", index);
                                intent.putExtra("type", type);
                            }
                            break;
                            case 0x96: {
                                // Byte 1 is an index; bytes 2–5 are joined with ":".
                                int index = binArray[1] & 0xFF;
                                String dataStr = (binArray[2] & 0xFF) + ":" +
                                    (binArray[3] & 0xFF) + ":" +
                                    (binArray[4] & 0xFF) + ":" +
                                    (binArray[5] & 0xFF);
                                intent.putExtra("cmd", cmd);
                                intent.putExtra("index", index);
                                intent.putExtra("data", dataStr);
                            }
                            break;
                            case 0x97: {
                                // Four single-byte fields, each masked to unsigned.
                                int index = binArray[1] & 0xFF;
                                int tantouIndex = binArray[2] & 0xFF;
                                int state = binArray[3] & 0xFF;
                                int tantouResult = binArray[4] & 0xFF;
                                intent.putExtra("cmd", cmd);
                                intent.putExtra("index", index);
                                intent.putExtra("tantouIndex", tantouIndex);
                                intent.putExtra("state", state);
                                intent.putExtra("tantouResult", tantouResult);
                            }
                            break;
                            case 0x98: {
                                // Byte 3 gives the name length n, and bytes 4 to 3+n are copied.
                                // Byte 2 is passed to AppUtil.shiftLeftBits before decoding, so n
                                // larger than the frame allows throws.
                                int index = binArray[1] & 0xFF;
                                int codeType = binArray[2] & 0xFF;
                                int nameLen = binArray[3] & 0xFF;
                                byte[] nameByte = new byte[nameLen];
                                for (int i = 0; i < nameLen; i++) {
                                    nameByte[i] = binArray[i + 4];
                                }
                                nameByte = AppUtil.shiftLeftBits(nameByte, (byte) codeType);
                                String nameStr = "";
                                try {
                                    // If the charset name is not supported, the stack trace is
                                    // printed and the name stays empty.
                                    nameStr = new String(nameByte, "unicode");
                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }
                                intent.putExtra("cmd", cmd);
                                intent.putExtra("index", index);
                                intent.putExtra("name", nameStr);
                            }
                            break;
                            case 0x99: {
                                // Appends each phone byte's signed value, unlike the masked fields
                                // elsewhere. Bytes {1,3,8} give "138".
                                int index = binArray[1] & 0xFF;
                                int phoneLen = binArray[2] & 0xFF;
                                String phoneStr = "";
                                for (int i = 0; i < phoneLen; i++) {
                                    phoneStr = phoneStr + binArray[i + 3];
                                }
                                intent.putExtra("cmd", cmd);
                                intent.putExtra("index", index);
                                intent.putExtra("phone", phoneStr);
                            }
                            break;
                            case 0x9a: {
                                // Same layout and handling as 0x99.
                                int index = binArray[1] & 0xFF;
                                int phoneLen = binArray[2] & 0xFF;
                                String phoneStr = "";
                                for (int i = 0; i < phoneLen; i++) {
                                    phoneStr = phoneStr + binArray[i + 3];
                                }
                                intent.putExtra("cmd", cmd);
                                intent.putExtra("index", index);
                                intent.putExtra("phone", phoneStr);
                            }
                            break;
                            case 0x9b: {
                                // Byte 1 is a type and byte 2 a state.
                                int type = binArray[1] & 0xFF;
                                int state = binArray[2] & 0xFF;
                                intent.putExtra("cmd", cmd);
                                intent.putExtra("type", type);
                                intent.putExtra("state", state);
                            }
                            break;
                            case 0x9c: {
                                // Bytes 1–11 joined with ":"; the frame needs at least 12 bytes.
                                intent.putExtra("cmd", cmd);
                                data = (binArray[1] & 0xFF) + ":" +
                                    (binArray[2] & 0xFF) + ":" +
                                    (binArray[3] & 0xFF) + ":" +
                                    (binArray[4] & 0xFF) + ":" +
                                    (binArray[5] & 0xFF) + ":" +
                                    (binArray[6] & 0xFF) + ":" +
                                    (binArray[7] & 0xFF) + ":" +
                                    (binArray[8] & 0xFF) + ":" +
                                    (binArray[9] & 0xFF) + ":" +
                                    (binArray[10] & 0xFF) + ":" +
                                    (binArray[11] & 0xFF);
                                intent.putExtra("data", data);
                            }
                            break;
                            case 0x9d: {
                                // Same eleven-field layout as 0x9c.
                                intent.putExtra("cmd", cmd);
                                data = (binArray[1] & 0xFF) + ":" +
                                    (binArray[2] & 0xFF) + ":" +
                                    (binArray[3] & 0xFF) + ":" +
                                    (binArray[4] & 0xFF) + ":" +
                                    (binArray[5] & 0xFF) + ":" +
                                    (binArray[6] & 0xFF) + ":" +
                                    (binArray[7] & 0xFF) + ":" +
                                    (binArray[8] & 0xFF) + ":" +
                                    (binArray[9] & 0xFF) + ":" +
                                    (binArray[10] & 0xFF) + ":" +
                                    (binArray[11] & 0xFF);
                                intent.putExtra("data", data);
                            }
                            break;

                            case 0x9e: {
                                // Two digit runs of len1 and len2 bytes; the second starts right
                                // after the first, at 4 + len1. With len1 2, len2 1 and bytes
                                // 1,0,9, phone1 is "10" and phone2 is "9".
                                int type = binArray[1] & 0xFF;
                                int len1 = binArray[2] & 0xFF;
                                int len2 = binArray[3] & 0xFF;
                                String numStr1 = "";
                                String numStr2 = "";
                                for (int i = 0; i < len1; i++) {
                                    numStr1 += binArray[i + 4] & 0xFF;
                                }
                                for (int i = 0; i < len2; i++) {
                                    numStr2 += binArray[i + 4 + len1] & 0xFF;
                                }
                                intent.putExtra("cmd", cmd);
                                intent.putExtra("type", type);
                                intent.putExtra("phone1", numStr1);
                                intent.putExtra("phone2", numStr2);
                            }
                            break;
                            case 0x9f: {
                                // Same layout and handling as 0x9e.
                                int type = binArray[1] & 0xFF;
                                int len1 = binArray[2] & 0xFF;
                                int len2 = binArray[3] & 0xFF;
                                String numStr1 = "";
                                String numStr2 = "";
                                for (int i = 0; i < len1; i++) {
                                    numStr1 += binArray[i + 4] & 0xFF;
                                }
                                for (int i = 0; i < len2; i++) {
                                    numStr2 += binArray[i + 4 + len1] & 0xFF;
                                }
                                intent.putExtra("cmd", cmd);
                                intent.putExtra("type", type);
                                intent.putExtra("phone1", numStr1);
                                intent.putExtra("phone2", numStr2);
                            }
                            break;
                            case 0xa0: {
                                intent.putExtra("cmd", cmd);
                                int state = binArray[1] & 0xFF;
                                intent.putExtra("state", state);
                            }
                            break;
                        }
                    }
                }
            }
            // Added on every success, decoded or not.
            intent.putExtra("result", true);
            intent.putExtra("sn", sn);
        } else {
            // Failures are broadcast as well, with result false.
            intent.putExtra("result", false);
            intent.putExtra("sn", sn);
            // Only a failed sn 4 write closes the loading dialog and toasts; other failures are
            // only broadcast.
            if (sn == 4) {
                if (listener.adapter.progressDialog != null) {
                    listener.adapter.progressDialog.dismiss();
                    listener.adapter.progressDialog = null;
                }
                ToastUtil.showToastText(listener.adapter.context, listener.adapter.context.getResources().getString(R.string.operator_failed)
                    + " " + String.valueOf(result));
            }
        }
        // Always sent, so listeners learn the result and sn even when nothing was decoded.
        listener.adapter.context.sendBroadcast(intent);

    }
}
